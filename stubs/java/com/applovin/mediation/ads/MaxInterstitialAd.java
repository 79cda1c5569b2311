/*
 * Plain stand-in for the ad SDK's interstitial, which no registry here serves; the SDK is not
 * rebuilt. An ad loads unless a test sets fill to false, can be shown once per load, and when
 * shown it is at once closed, as if by the user.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

public class MaxInterstitialAd implements MaxAd {
    /** Only a test sets this; false makes every load fail as if no ad were there. */
    public static boolean fill = true;
    private final String adUnitId;
    private MaxAdListener listener;
    private boolean ready;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        ready = fill;
        if (ready) {
            listener.onAdLoaded(this);
        } else {
            listener.onAdLoadFailed(adUnitId, new MaxError() {
            });
        }
    }

    public void showAd() {
        if (!ready) {
            listener.onAdDisplayFailed(this, new MaxError() {
            });
            return;
        }
        ready = false;
        listener.onAdDisplayed(this);
        listener.onAdHidden(this);
    }
}
