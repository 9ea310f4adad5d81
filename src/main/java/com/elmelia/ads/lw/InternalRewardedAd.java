package com.elmelia.ads.lw;

import android.content.Context;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;

/**
 * LVDORewardedAd's workings: a load runs one rewardvideo auction, or takes the winner a prefetch
 * kept. Show, pause, resume and destroy go to the winner; a completed ad sends the reward URL
 * filled with the details showRewardAd was given.
 */
class InternalRewardedAd extends InternalAd implements MediationRewardVideoListener {
    private static final String TAG = "InternalRewardedAd";
    private static final String[] TYPES = {"rewardvideo"};
    private static MediationManager sPrefetched;
    private static String sSkipPartnerName;

    private final Context context;
    private final RewardedAdListener listener;
    private final LVDORewardedAd rewardedAd;
    private List<String> rewardDetails;

    InternalRewardedAd(Context context, RewardedAdListener listener, LVDORewardedAd rewardedAd) {
        this.context = context;
        this.listener = listener;
        this.rewardedAd = rewardedAd;
    }

    static void clearPrefetchCache() {
        sPrefetched = null;
    }

    static void setSkipPartnerName(String partner) {
        sSkipPartnerName = partner;
    }

    static void internalPrefetch(Context context, LVDOAdRequest lwAdRequest, final PrefetchCallback callback) {
        final MediationManager manager = new MediationManager(context, TYPES);
        manager.setClient(new PrefetchCallback() {
            @Override
            public void onPrefetchComplete(boolean ready) {
                if (ready) sPrefetched = manager;
                if (callback != null) callback.onPrefetchComplete(ready);
            }
        });
        manager.start(lwAdRequest, null, null, sSkipPartnerName, true);
    }

    void loadAd(LVDOAdRequest adRequest) {
        MediationManager prefetched = sPrefetched;
        sPrefetched = null;
        load(prefetched, context, TYPES, adRequest, null, sSkipPartnerName, false);
    }

    /**
     * The reward is rewardAmount (a whole number) of rewardItem, both required; tag and
     * rewardLevel are only logged. The user id is the one set with Chocolate.setUserId.
     */
    void showRewardAd(String tag, String rewardLevel, String rewardItem, String rewardAmount) {
        if (TextUtils.isEmpty(rewardItem) || TextUtils.isEmpty(rewardAmount) || !TextUtils.isDigitsOnly(rewardAmount)) {
            throw new IllegalArgumentException("reward item and a whole reward amount are required");
        }
        if (!isReady()) {
            listener.onRewardedVideoShownError(rewardedAd, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
            return;
        }
        ElmeliaLogger.d(TAG, "showRewardAd tag: " + tag + " level: " + rewardLevel);
        Mediator winner = mediationManager.getWinner();
        String userId = Chocolate.getUserId(context);
        rewardDetails = Arrays.asList(userId == null ? "" : userId, rewardItem, rewardAmount,
                winner.getAuctionSecret(), winner.getAuctionId());
        winner.showRewardedAd();
    }

    List<String> getRewardDetails() {
        return rewardDetails;
    }

    @Override
    public void onRewardedVideoLoaded(Mediator mediator, Object ad) {
        listener.onRewardedVideoLoaded(rewardedAd);
    }

    @Override
    public void onRewardedVideoFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        listener.onRewardedVideoFailed(rewardedAd, errorCode);
    }

    @Override
    public void onRewardedVideoShown(Mediator mediator, Object ad) {
        listener.onRewardedVideoShown(rewardedAd);
    }

    @Override
    public void onRewardedVideoShownError(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        listener.onRewardedVideoShownError(rewardedAd, errorCode);
    }

    /**
     * Only an ad this facade showed earns its reward (a network may hand a reward to a listener
     * of an earlier load).
     */
    @Override
    public void onRewardedVideoCompleted(Mediator mediator, Object ad) {
        if (rewardDetails == null) return;
        new TrackingUrlSender(context).send(mediator.getRewardAdTrackingUrl(getRewardDetails(), true));
        listener.onRewardedVideoCompleted(rewardedAd);
    }

    @Override
    public void onRewardedVideoDismissed(Mediator mediator, Object ad) {
        listener.onRewardedVideoDismissed(rewardedAd);
    }
}
