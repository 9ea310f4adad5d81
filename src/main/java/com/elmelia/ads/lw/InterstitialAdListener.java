package com.elmelia.ads.lw;

/**
 * Callbacks for an interstitial, mirroring MediationInterstitialListener: each names the
 * LVDOInterstitialAd, and a failure also carries an LVDO error code.
 */
public interface InterstitialAdListener {
    void onInterstitialLoaded(LVDOInterstitialAd interstitialAd);

    void onInterstitialFailed(LVDOInterstitialAd interstitialAd, LVDOConstants.LVDOErrorCode errorCode);

    void onInterstitialShown(LVDOInterstitialAd interstitialAd);

    void onInterstitialClicked(LVDOInterstitialAd interstitialAd);

    void onInterstitialDismissed(LVDOInterstitialAd interstitialAd);
}
