package com.elmelia.ads.lw;

/**
 * Callbacks for rewarded video ads. The Object is whatever ad the network hands back, or null.
 */
public interface MediationRewardVideoListener {
    void onRewardedVideoLoaded(Mediator mediatorAdapter, Object ad);

    void onRewardedVideoFailed(Mediator mediatorAdapter, Object ad, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoShown(Mediator mediatorAdapter, Object ad);

    void onRewardedVideoShownError(Mediator mediatorAdapter, Object ad, LVDOConstants.LVDOErrorCode errorCode);

    void onRewardedVideoCompleted(Mediator mediatorAdapter, Object ad);

    void onRewardedVideoDismissed(Mediator mediatorAdapter, Object ad);
}
