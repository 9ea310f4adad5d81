package com.elmelia.ads.lw;

/**
 * Callbacks for interstitial ads. The Object is whatever ad the network hands back, or null.
 */
public interface MediationInterstitialListener {
    void onInterstitialLoaded(Mediator mediatorAdapter, Object ad);

    void onInterstitialFailed(Mediator mediatorAdapter, Object ad, LVDOConstants.LVDOErrorCode errorCode);

    void onInterstitialShown(Mediator mediatorAdapter, Object ad);

    void onInterstitialClicked(Mediator mediatorAdapter, Object ad);

    void onInterstitialDismissed(Mediator mediatorAdapter, Object ad);
}
