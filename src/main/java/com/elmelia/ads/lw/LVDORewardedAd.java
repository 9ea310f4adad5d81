/*
 * Public rewarded-ad wrapper. Instance calls go to an InternalRewardedAd built in the constructor
 * with the listener and a reference back to this wrapper. Static calls go to InternalRewardedAd's
 * static methods. Package-private members give other classes in the package access to reward
 * details, ad expiry, the mediation manager, skip-partner setting and internal prefetching.
 */
package com.elmelia.ads.lw;

import android.content.Context;

import java.util.List;

public class LVDORewardedAd {
    private static final String TAG = "LVDORewardedAd";
    private final InternalRewardedAd internalRewardedAd;

    /* public Rewarded ads' methods */
    @Deprecated
    public LVDORewardedAd(Context context, String placementId, RewardedAdListener listener) {
        // The placementId argument is ignored; this only delegates to the two-argument
        // constructor.
        this(context, listener);
    }

    public LVDORewardedAd(Context context, RewardedAdListener listener) {
        ElmeliaLogger.enable(context);
        // Passing this gives the internal ad a reference to its public wrapper.
        internalRewardedAd = new InternalRewardedAd(context, listener,this);
    }

    public void destroyView() {
        internalRewardedAd.destroyView();
    }

    public boolean isReady() {
        return internalRewardedAd.isReady();
    }

    public void loadAd(LVDOAdRequest adRequest) {
        internalRewardedAd.loadAd(adRequest);
    }

    public void pause() {
        internalRewardedAd.pause();
    }

    public void resume() {
        internalRewardedAd.resume();
    }

    public String getWinningPartnerName() {
        return internalRewardedAd.getWinningPartnerName();
    }

    public static void clearPrefetchCache() {
        InternalRewardedAd.clearPrefetchCache();
    }

    /**
     * Deprecated and empty, so calling it does nothing; package code prefetches through
     * internalPrefetch.
     */
    @Deprecated
    public static void prefetch(Context context, String adUnitId, LVDOAdRequest adRequest) {
    }

    static void setSkipPartnerName(String partner) {
        InternalRewardedAd.setSkipPartnerName(partner);
    }

    static void internalPrefetch(Context context, LVDOAdRequest lwAdRequest, PrefetchCallback callback) {
        InternalRewardedAd.internalPrefetch(context, lwAdRequest, callback);
    }

    /**
     * The four strings pass through unchanged, and the declared IllegalArgumentException comes
     * from internalRewardedAd.showRewardAd.
     */
    public void showRewardAd(String tag, String rewardLevel, String rewardItem, String rewardAmount)
            throws IllegalArgumentException {
        internalRewardedAd.showRewardAd(tag, rewardLevel, rewardItem, rewardAmount);
    }

    List<String> getRewardDetails() {
        return internalRewardedAd.getRewardDetails();
    }

    long getAdExpiry() {
        return internalRewardedAd.getAdExpiry();
    }

    void setAdExpiry() {
        internalRewardedAd.setAdExpiry();
    }

    MediationManager getMediationManager() {
        return internalRewardedAd.getMediationManager();
    }

    void setMediationManager(MediationManager manager) {
        internalRewardedAd.setMediationManager(manager);
    }
}
