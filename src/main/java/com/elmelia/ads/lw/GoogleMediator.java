/*
 * Drives Google Mobile Ads interstitial and rewarded video through two static ad slots shared by
 * every instance. init prefetches into them with dummy listeners; a later load either takes over a
 * slot's loaded ad by swapping in its own listener, or starts a fresh request. Anonymous listeners
 * turn SDK callbacks into the mediation listeners' loaded, failed, shown, completed and dismissed
 * events. Preroll runs through a GoogleVideoController that is built in load and placed into the
 * PreRollVideoAd on show, so show must follow a successful load.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

/**
 * Google mediator for interstitial, rewarded video and preroll ads. Banner, pushdown and native
 * shows do nothing.
 */
public class GoogleMediator extends Mediator {

    private static final String TAG = "GoogleMediator";

    /**
     * Static so an ad prefetched in init can be handed to a later instance's load. There is one
     * slot per format, and each new load overwrites it.
     */
    private static InterstitialAd interstitialAd;
    private static RewardedVideoAd rewardedVideoAd;
    /**
     * Per instance, unlike the ads; null until loadPreRollAd runs with an Activity context.
     */
    private GoogleVideoController videoController;

    public GoogleMediator(Partner partner, Context context) {
        super(partner, context);
    }

    /**
     * Prefetches one interstitial and one rewarded video with the dummy listeners, unless a loaded
     * one is already cached. If several partners share a type, the last one's ad unit wins.
     */
    @Override
    protected void init(Context context, List<Partner> partners) {
        // Partners of any other type are skipped.
        String interstitialAdUnitId = null, rewardedAdUnitId = null;
        for (Partner p : partners) {
            if (p.getType().equals("interstitial")) {
                interstitialAdUnitId = p.getAdUnitId();
            } else if (p.getType().equals("rewardvideo")) {
                rewardedAdUnitId = p.getAdUnitId();
            }
        }
        // True when the slot is empty or holds an ad that is not loaded, so a loaded cached ad is
        // kept, while a failed or still-loading one is replaced by a new request.
        if (interstitialAdUnitId != null && !(interstitialAd != null && interstitialAd.isLoaded())) {
            ElmeliaLogger.d(TAG, "init. interstitial prefetch: " + interstitialAdUnitId);
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(interstitialAdUnitId);
            interstitialAd.setAdListener(new GoogleDummyInterstitialAdListener());
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (rewardedAdUnitId != null && !(rewardedVideoAd != null && rewardedVideoAd.isLoaded())) {
            ElmeliaLogger.d(TAG, "init. rewarded prefetch: " + rewardedAdUnitId);
            rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
            rewardedVideoAd.setRewardedVideoAdListener(new GoogleDummyRewardedAdListener());
            rewardedVideoAd.loadAd(rewardedAdUnitId, new AdRequest.Builder().build());
        }
    }

    @Override
    protected void loadInterstitialAd() {
        // Built before the cache check so both paths report through the same callbacks; no ad
        // object is passed, so the mediation listener receives null as the ad.
        AdListener listener = new AdListener() {
            @Override
            public void onAdLoaded() {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(GoogleMediator.this, null);
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdFailedToLoad: " + errorCode);
                if (mInterstitialListener != null) {
                    // Every SDK error code maps to no fill; the code is only logged.
                    mInterstitialListener.onInterstitialFailed(GoogleMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdOpened() {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialShown(GoogleMediator.this, null);
                }
            }

            @Override
            public void onAdClosed() {
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialDismissed(GoogleMediator.this, null);
                }
            }
        };

        // Cache hit: the prefetched ad moves onto this load's listener and is reported at once.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            ElmeliaLogger.d(TAG, "loadInterstitialAd (found in cache)");
            // The listener is swapped before loaded is reported, so the dummy receives none of
            // this ad's later open or close events, and the mediation listener hears loaded before
            // this method returns.
            interstitialAd.setAdListener(listener);
            listener.onAdLoaded();
            return;
        }
        ElmeliaLogger.d(TAG, "loadInterstitialAd: " + mPartner.getAdUnitId());
        // An unloaded ad in the slot, a prefetch still loading included, is replaced by a new
        // object carrying this load's listener.
        interstitialAd = new InterstitialAd(mContext);
        interstitialAd.setAdUnitId(mPartner.getAdUnitId());
        interstitialAd.setAdListener(listener);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected void loadRewardedAd() {
        RewardedVideoAdListener listener = new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(GoogleMediator.this, null);
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onRewardedVideoAdFailedToLoad: " + errorCode);
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoFailed(GoogleMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoShown(GoogleMediator.this, null);
                }
            }

            // SDK start and completion are ignored; the mediation completion is sent from
            // onRewarded, so earning the reward, not the end of playback, counts as completed.
            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoCompleted() {
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (mMediationRewardVideoListener != null) {
                    // The RewardItem is passed as the ad argument, while every other event here
                    // passes null.
                    mMediationRewardVideoListener.onRewardedVideoCompleted(GoogleMediator.this, rewardItem);
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoDismissed(GoogleMediator.this, null);
                }
            }
        };

        // Same takeover as the interstitial path: a loaded prefetched rewarded ad gets this
        // listener and is reported loaded before the method returns.
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            ElmeliaLogger.d(TAG, "loadRewardedAd (found in cache)");
            rewardedVideoAd.setRewardedVideoAdListener(listener);
            listener.onRewardedVideoAdLoaded();
            return;
        }
        ElmeliaLogger.d(TAG, "loadRewardedAd: " + mPartner.getAdUnitId());
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mContext);
        rewardedVideoAd.setRewardedVideoAdListener(listener);
        rewardedVideoAd.loadAd(mPartner.getAdUnitId(), new AdRequest.Builder().build());
    }

    @Override
    protected void loadPreRollAd() {
        // GoogleVideoController needs an Activity. Any other context fails right away.
        if (!(mContext instanceof Activity)) {
            if (mPrerollVideoListener != null) {
                mPrerollVideoListener.onPrerollAdFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        // The partner's ad unit is the ad tag; the controller requests it at once.
        videoController = new GoogleVideoController(mContext, mPartner.getAdUnitId());
        // GooglePrerollAdListener wraps mPrerollVideoListener through BaseAdListener's preroll
        // constructor, so preroll events go nowhere if that listener is null.
        videoController.setAdListener(new GooglePrerollAdListener(this, mPartner, mPrerollVideoListener));
    }

    @Override
    protected void showPreRollAd(PreRollVideoAd preRollVideoAd) {
        // The controller reports shown and completed itself.
        if (preRollVideoAd != null) {
            preRollVideoAd.removeAllViews();
            preRollVideoAd.addView(videoController);
        }
        // videoController is null if load was never called or stopped for lack of an Activity, so
        // this call needs a successful loadPreRollAd first.
        videoController.startToPlayAd();
    }

    @Override
    protected void showInterstitialAd() {
        // Shows whatever sits in the shared slot, which another instance may have loaded.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else if (mInterstitialListener != null) {
            mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void showRewardedAd() {
        if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
            rewardedVideoAd.show();
        } else if (mMediationRewardVideoListener != null) {
            // A missing ad reports shown error rather than failed, so the app can tell a failed
            // show from a failed load.
            mMediationRewardVideoListener.onRewardedVideoShownError(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected void showPushdownAd() {
        // No pushdown ad associated with Google
    }

    @Override
    protected void showBannerAd() {
        // No Banner ad associated with Google
    }

    @Override
    protected void showNativeAd() {
        // No Native ad associated with Google
    }

    /**
     * The controller pauses and resumes its ad on window focus; the static ads outlive any
     * single mediator instance.
     */
    @Override
    protected void pause() {
    }

    @Override
    protected void resume() {
    }

    /**
     * Releases nothing: the static ads stay in their slots for the next instance, and
     * videoController is left as it is.
     */
    @Override
    protected void clear() {
    }
}
