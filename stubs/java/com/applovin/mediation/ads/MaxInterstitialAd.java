/*
 * Plain stand-in for the ad SDK's interstitial, which no registry here serves; the SDK is not
 * rebuilt. An ad always loads, and when shown it is at once closed, as if by the user.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd implements MaxAd {
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        listener.onAdLoaded(this);
    }

    public void showAd() {
        listener.onAdDisplayed(this);
        listener.onAdHidden(this);
    }
}
