/* Plain stand-in for the ad SDK's MaxAd, which no registry here serves; the SDK is not rebuilt. */
package com.applovin.mediation;

public interface MaxAd {
}
