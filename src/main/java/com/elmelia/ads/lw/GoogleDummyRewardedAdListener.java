package com.elmelia.ads.lw;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

// Used only for prefetching at the beginning!
class GoogleDummyRewardedAdListener implements RewardedVideoAdListener {
    /**
     * Every callback only writes a debug log. Rewards, failures and closes from a prefetched
     * rewarded ad are never passed on, so no user is rewarded through this listener.
     */
    private static final String TAG = "GoogleMediatorRAL";

    /**
     * Called when video play has completed.
     */
    public void onRewardedVideoCompleted() {
        ElmeliaLogger.d(TAG, "nativePrefech() onRewardedVideoCompleted()");
    }

    /**
     * Called when video starts to play.
     */
    public void onRewardedVideoStarted() {
        ElmeliaLogger.d(TAG, "nativePrefech() onRewardedVideoStarted()");
    }

    /**
     * Called when a {@link com.google.android.gms.ads.reward.RewardedVideoAd} has opened.
     */
    public void onRewardedVideoAdOpened() {
        ElmeliaLogger.d(TAG, "nativePrefech() onRewardedVideoAdOpened()");
    }

    /**
     * Called when the user should be rewarded.
     */
    public void onRewarded(RewardItem rewardItem) {
        // rewardItem is ignored; neither its type nor its amount is used.
        ElmeliaLogger.d(TAG, "nativePrefech() onRewarded()");
    }

    /**
     * Called when a {@link com.google.android.gms.ads.reward.RewardedVideoAd} in the open state has
     * been closed.
     */
    public void onRewardedVideoAdClosed() {
        ElmeliaLogger.d(TAG, "nativePrefech() onRewardedVideoAdClosed()");
    }

    /**
     * Called when a {@link com.google.android.gms.ads.reward.RewardedVideoAd} request failed.
     */
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // errorCode is dropped; only the callback name is logged.
        ElmeliaLogger.d(TAG, "nativePrefech() onRewardedVideoAdFailedToLoad()");
    }

    /**
     * Called when a {@link com.google.android.gms.ads.reward.RewardedVideoAd} leaves the application.
     */
    public void onRewardedVideoAdLeftApplication() {
        ElmeliaLogger.d(TAG, "nativePrefech() onRewardedVideoAdLeftApplication()");
    }

    /**
     * Called when a {@link com.google.android.gms.ads.reward.RewardedVideoAd} has loaded.
     */
    public void onRewardedVideoAdLoaded() {
        ElmeliaLogger.d(TAG, "nativePrefech() onRewardedVideoAdLoaded()");
    }
}
