package com.elmelia.ads.lw;

/**
 * Callbacks for a rewarded ad, mirroring MediationRewardVideoListener: each names the
 * LVDORewardedAd, and failures also carry an LVDO error code.
 */
public interface RewardedAdListener {
    void onRewardedVideoLoaded(LVDORewardedAd rewardedAd);

    void onRewardedVideoFailed(LVDORewardedAd rewardedAd, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoShown(LVDORewardedAd rewardedAd);

    void onRewardedVideoShownError(LVDORewardedAd rewardedAd, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoCompleted(LVDORewardedAd rewardedAd);

    void onRewardedVideoDismissed(LVDORewardedAd rewardedAd);
}
