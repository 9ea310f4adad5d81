/*
 * Holds its MediationManager itself and hears the auction through an inner listener that drops the
 * mediator and ad and names this object instead. isReady(), showAd() and getWinningPartnerName()
 * read the manager of the latest load.
 */
package com.elmelia.ads.lw;

import android.content.Context;

/**
 * Public facade for interstitials: each load runs one interstitial auction; showAd() and
 * destroyView() go to the winner.
 */
public class LVDOInterstitialAd {
    private final Context context;
    private final InterstitialAdListener listener;
    /**
     * Replaced by each loadAd(); null until the first, which makes isReady() false and
     * getWinningPartnerName() null.
     */
    private MediationManager mediationManager;

    private final MediationInterstitialListener mediationListener = new MediationInterstitialListener() {
        @Override
        public void onInterstitialLoaded(Mediator mediator, Object ad) {
            listener.onInterstitialLoaded(LVDOInterstitialAd.this);
        }

        @Override
        public void onInterstitialFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
            listener.onInterstitialFailed(LVDOInterstitialAd.this, errorCode);
        }

        @Override
        public void onInterstitialShown(Mediator mediator, Object ad) {
            listener.onInterstitialShown(LVDOInterstitialAd.this);
        }

        @Override
        public void onInterstitialClicked(Mediator mediator, Object ad) {
            listener.onInterstitialClicked(LVDOInterstitialAd.this);
        }

        @Override
        public void onInterstitialDismissed(Mediator mediator, Object ad) {
            listener.onInterstitialDismissed(LVDOInterstitialAd.this);
        }
    };

    public LVDOInterstitialAd(Context context, InterstitialAdListener listener) {
        ElmeliaLogger.enable(context);
        this.context = context;
        this.listener = listener;
    }

    public void loadAd(LVDOAdRequest adRequest) {
        // A fresh auction each load, with no ad size and no prefetch, so the 6 s limit applies.
        mediationManager = new MediationManager(context, "interstitial");
        mediationManager.setClient(mediationListener);
        mediationManager.start(adRequest, null, null, null, false);
    }

    public boolean isReady() {
        return mediationManager != null && mediationManager.isReady();
    }

    public void showAd() {
        if (isReady()) {
            mediationManager.getWinner().showInterstitialAd();
        } else {
            // AD_EXPIRED also reports a show with no load yet or no winner.
            listener.onInterstitialFailed(this, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
        }
    }

    public String getWinningPartnerName() {
        return mediationManager == null ? null : mediationManager.getWinningPartnerName();
    }

    public void destroyView() {
        // Clears the winner's ad and drops the client, so no later event of this auction reaches
        // the listener.
        if (mediationManager != null) mediationManager.destroy();
    }
}
