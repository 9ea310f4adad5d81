package com.elmelia.ads.lw;

import android.content.Context;
import android.view.View;

/**
 * LVDOBannerAd's workings: a load runs one auction among the banner, inview and inviewp partners
 * (in prefetch mode when set, so the networks keep their views for later loads).
 */
class InternalBannerAd extends InternalAd implements MediationBannerListener {
    private static final String TAG = "InternalBannerAd";
    private static final String[] TYPES = {"banner", "inview", "inviewp"};
    /** Banner auctions running in the process: up at each load, down when its auction ends. */
    private static int sConcurrentRequests;

    private final Context context;
    private final LVDOBannerAdListener listener;
    private boolean isPrefetch;

    InternalBannerAd(Context context, LVDOBannerAdListener listener) {
        this.context = context;
        this.listener = listener;
    }

    static void decrementConcurrentRequestCount() {
        if (sConcurrentRequests > 0) sConcurrentRequests--;
    }

    void loadAd(LVDOAdRequest adRequest) {
        sConcurrentRequests++;
        ElmeliaLogger.d(TAG, "loadAd. concurrent banner requests: " + sConcurrentRequests);
        load(null, context, TYPES, adRequest, LVDOAdSize.IAB_MRECT, null, isPrefetch);
    }

    void setPrefetch(boolean isPrefetchAd) {
        isPrefetch = isPrefetchAd;
    }

    String getWinningAuctionId() {
        Mediator winner = mediationManager == null ? null : mediationManager.getWinner();
        return winner == null ? null : winner.getAuctionId();
    }

    @Override
    public void onBannerAdLoaded(Mediator mediator, View view) {
        LVDOBannerAd.decrementConcurrentRequestCount();
        mediator.fireMediatorImpressionEvent();
        listener.onBannerAdLoaded(view);
    }

    /**
     * With no mediator this is the auction's end (nothing filled); else the winner failing later.
     */
    @Override
    public void onBannerAdFailed(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode) {
        if (mediator == null) LVDOBannerAd.decrementConcurrentRequestCount();
        listener.onBannerAdFailed(view, errorCode);
    }

    @Override
    public void onBannerAdClicked(Mediator mediator, View view) {
        listener.onBannerAdClicked(view);
    }

    @Override
    public void onBannerAdClosed(Mediator mediator, View view) {
        listener.onBannerAdClosed(view);
    }
}
