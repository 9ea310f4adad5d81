package com.elmelia.ads.lw;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import java.util.Map;

/**
 * One instance per instance load of AppLovinMediator: passed to preload, then to show as the
 * reward, playback, display and click listener.
 */
class ApplovinRewardAdListener extends BaseAdListener implements AppLovinAdLoadListener,
        AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener, AppLovinAdDisplayListener,
        AppLovinAdClickListener {
    private static final String TAG = "AppLovinMediator";
    /**
     * Set on the first close so the delayed auto close does nothing afterwards.
     */
    private boolean isDismissed;

    ApplovinRewardAdListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        ElmeliaLogger.d(TAG, "rewarded adReceived: " + mPartner.getPartnerName());
        ((AppLovinMediator) mMediator).setRewardedAd(ad);
        onRewardedVideoLoaded(mMediator, ad);
    }

    // The unfilled instance is dropped first, so it neither counts as ready nor pairs with an
    // older rewarded ad on the next attempt. Then the same failover as the interstitial.
    @Override
    public void failedToReceiveAd(int errorCode) {
        ElmeliaLogger.d(TAG, "rewarded failedToReceiveAd: " + errorCode + " " + mPartner.getPartnerName());
        AppLovinMediator mediator = (AppLovinMediator) mMediator;
        mediator.destroyRewardedAd();
        try {
            if (mediator.getRelatedPartners().size() > 0) {
                mediator.sendNoFillTracker(mediator.mContext, mediator, mediator.mPartner,
                        (int) (System.currentTimeMillis() - mediator.startTime));
                mediator.mPartner = mediator.getRelatedPartners().removeFirst();
                ElmeliaLogger.i(TAG, "failedToReceiveAd() make another attempt for " + mediator.mPartner.getAdPlacement());
                mediator.loadRewardedInstances();
            } else {
                onRewardedVideoFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
        } catch (Exception e) {
            ElmeliaLogger.e(TAG, "", e);
            onRewardedVideoFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void userRewardVerified(AppLovinAd ad, Map<String, String> response) {
        ElmeliaLogger.d(TAG, "userRewardVerified: " + response);
        onRewardedVideoCompleted(mMediator, ad);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        onRewardedVideoShown(mMediator, ad);
        if (mMediator.isAutoClose()) {
            // 15 s after the ad opens, an ad still open is dismissed and reported closed.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isDismissed) {
                        ((AppLovinMediator) mMediator).dismissRewardedAd();
                        adHidden(null);
                    }
                }
            }, 15 * 1000);
        }
    }

    // A shown ad is used up: the instance is dropped so the next load preloads a new one.
    @Override
    public void adHidden(AppLovinAd ad) {
        if (isDismissed) return;
        isDismissed = true;
        ((AppLovinMediator) mMediator).destroyRewardedAd();
        onRewardedVideoDismissed(mMediator, ad);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        ElmeliaLogger.d(TAG, "rewarded adClicked");
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        ElmeliaLogger.d(TAG, "rewarded videoPlaybackBegan");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        ElmeliaLogger.d(TAG, "rewarded videoPlaybackEnded: " + percentViewed + "% fully watched: " + fullyWatched);
    }
}
