/*
 * Public banner-ad wrapper. Each instance method forwards to an InternalBannerAd created in the
 * constructor with the caller's listener. The static methods act on shared state, routed to
 * LVDOBannerPartnerHelper for the prefetch cache and to InternalBannerAd for the concurrent
 * request count.
 */
package com.elmelia.ads.lw;

import android.content.Context;

public class LVDOBannerAd {

    @Deprecated
    public static void clearPrefetchCache() {
        LVDOBannerPartnerHelper.clear();
    }

    @Deprecated
    public static int getNumPrefetchedAds() {
        // The prefetched-ad count is the partner count kept by LVDOBannerPartnerHelper.
        return LVDOBannerPartnerHelper.getNumPartners();
    }

    private final InternalBannerAd internalBannerAd;
    public LVDOBannerAd(Context context, LVDOBannerAdListener listener) {
        // Logging is switched on from the context before the internal ad is created.
        ElmeliaLogger.enable(context);
        internalBannerAd = new InternalBannerAd(context, listener);
    }

    public void destroyView() {
        internalBannerAd.destroyView();
    }

    public String getWinningAuctionId() {
        return internalBannerAd.getWinningAuctionId();
    }

    public String getWinningPartnerName() {
        return internalBannerAd.getWinningPartnerName();
    }

    public boolean isReady() {
        return internalBannerAd.isReady();
    }

    public void loadAd(LVDOAdRequest adRequest) {
        internalBannerAd.loadAd(adRequest);
    }

    public void onPause() {
        internalBannerAd.pause();
    }

    public void onResume() {
        internalBannerAd.resume();
    }

    /**
     * Static, so it changes the count held by InternalBannerAd rather than anything in this
     * instance's internalBannerAd.
     */
    static void decrementConcurrentRequestCount() {
        InternalBannerAd.decrementConcurrentRequestCount();
    }

    void setPrefetch(boolean isPrefetchAd) {
        internalBannerAd.setPrefetch(isPrefetchAd);
    }

}
