/*
 * Adapts Amazon's mobile ads SDK to the Mediator base class, covering interstitial, rewarded video
 * (served as an Amazon InterstitialAd), preroll video and a 300x250 layout used for native slots.
 * init prefetches rewarded and interstitial ads into static fields, so a later loadInterstitialAd
 * or loadRewardedAd call can reuse a ready ad instead of requesting a new one. Each load or show
 * method first registers the app key with AdRegistration and then passes SDK callbacks on to
 * whichever mediation listener the base class holds. The preroll flow needs loadPreRollAd to run
 * before showPreRollAd, pause, resume and clear.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.InterstitialAd;

import java.util.List;

public class AmazonMediator extends Mediator {

    /**
     * In test mode this key replaces every configured SDK key, both in init and in both setSdkKey
     * overloads.
     */
    private static final String TEST_AMAZON_KEY = "YOUR_AMAZON_TEST_APP_KEY";

    /**
     * Floors arrive in dollars as floats and Amazon takes microdollars as a long, so a floor of
     * 1.25 becomes (long) (1.25 * 1000000) = 1250000.
     */
    private static final long MICRODOLLARS_PER_DOLLAR = 1000000;

    /**
     * Static so that ads prefetched in init remain available to whatever mediator instance later
     * calls loadInterstitialAd or loadRewardedAd; each load either reuses the ready ad or replaces
     * it with a new one.
     */
    private static InterstitialAd interstitialAd;
    private static InterstitialAd rewardedAd;
    /**
     * Per instance and set only by loadPreRollAd; showPreRollAd, pause, resume and clear all act
     * on it.
     */
    private AmazonPrerollAd prerollAd;

    static final String TAG = "AmazonMediator";

    /**
     * Testing and logging are switched on for the whole AdRegistration as soon as any instance is
     * built while test mode is enabled.
     */
    public AmazonMediator(Partner partner, Context context) {
        super(partner, context);
        if(isTestModeEnabled()) {
            AdRegistration.enableTesting(true);
            AdRegistration.enableLogging(true);
        }
    }

    /**
     * Returns "" rather than null when there is no partner or type, so isAdReadyToShow can call
     * equals on the result directly.
     */
    private String getAdType(){
        if(mPartner != null && mPartner.getType() != null){
            return mPartner.getType();
        }
        return "";
    }

    /**
     * Fire-and-forget load whose only listener is the dummy one; the ad is picked up later when
     * loadInterstitialAd finds it ready.
     */
    private void nativePrefetchInterstitial(Context context, String sdkKey, float floor) {
        ElmeliaLogger.d(TAG, "nativePrefetch interstitial. sdk_key: " + sdkKey + " floor: " + floor);

        setSdkKey(sdkKey);

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setListener(new AmazonDummyListener());
        AdTargetingOptions adOptions = new AdTargetingOptions();
        // Unlike the load methods, the prefetch paths always set a floor, so a zero floor is sent
        // as 0 microdollars.
        adOptions.setFloorPrice((long) (floor * MICRODOLLARS_PER_DOLLAR));
        interstitialAd.loadAd(adOptions);
    }

    /**
     * interstitialKey is null when no interstitial partner exists; otherwise the interstitial
     * prefetch waits for this ad's listener.
     */
    private void nativePrefetchRewarded(Context context, String sdkKey, float floor, final String interstitialKey, final float interstitialFloor) {
        ElmeliaLogger.d(TAG, "nativePrefetch rewarded. sdk_key: " + sdkKey + " floor: " + floor);
        setSdkKey(sdkKey);
        rewardedAd = new InterstitialAd(context);
        rewardedAd.setListener(new AmazonDummyListener() {
            @Override
            void onDone() {
                // Starting the interstitial prefetch from onDone runs the two prefetches one after
                // the other, so the app key it registers does not change while the rewarded load
                // is in flight. A throw from that prefetch is logged and not passed back into the
                // SDK callback.
                if (interstitialKey != null) {
                    try {
                        nativePrefetchInterstitial(context, interstitialKey, interstitialFloor);
                    } catch (Throwable e) {
                        ElmeliaLogger.e(TAG, "nativePrefetchInterstitial failed", e);
                    }
                }
            }
        });

        AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.setFloorPrice((long) (floor * MICRODOLLARS_PER_DOLLAR));
        rewardedAd.loadAd(adOptions);
    }

    /**
     * Unlike the String overload, in test mode this writes the test key into the partner itself,
     * so later getSdkKey calls, such as in the load log lines, return the test key.
     */
    private void setSdkKey(Partner partner){
        if(isTestModeEnabled())
            partner.setSdkKey(TEST_AMAZON_KEY);
        AdRegistration.setAppKey(partner.getSdkKey());
    }

    @Override
    protected boolean isConcurrentRequestAllowed(String type) {
        return false;
    }

    @Override
    protected void clear() {
        if(prerollAd != null){
            prerollAd.cleanUp();
        }
    }


    @Override
    protected void init(Context context, List<Partner> partnerList) {
        if(partnerList == null || partnerList.size() == 0){
            return;
        }
        String rewardSdkKey = null;
        String interstitialSdkKey = null;
        float rewardFloor = 0;
        float interstitialFloor = 0;
        // When several partners share a type, the last one in the list sets that type's key and
        // floor.
        for (Partner partner : partnerList){
            if(partner.getType().equals("rewardvideo")){
                rewardSdkKey = partner.getSdkKey();
                rewardFloor = partner.getFloor();
            } else if(partner.getType().equals("interstitial")){
                interstitialSdkKey = partner.getSdkKey();
                interstitialFloor = partner.getFloor();
            }
        }

        // Test mode makes both keys non-null, so the first branch below is taken and both
        // prefetches run even if the list has only one of the two types.
        if(isTestModeEnabled()){
            rewardSdkKey = TEST_AMAZON_KEY;
            interstitialSdkKey = TEST_AMAZON_KEY;
        }

        // When both types are configured, the rewarded ad is prefetched first and the interstitial
        // is chained after it; an interstitial alone is prefetched directly.
        if(rewardSdkKey != null && interstitialSdkKey != null){
            nativePrefetchRewarded(context, rewardSdkKey, rewardFloor, interstitialSdkKey, interstitialFloor);
        } else if(rewardSdkKey != null){
            nativePrefetchRewarded(context, rewardSdkKey, rewardFloor, null, 0);
        } else if(interstitialSdkKey != null){
            nativePrefetchInterstitial(context, interstitialSdkKey, interstitialFloor);
        }
    }

    @Override
    protected boolean isAdReadyToShow() {
        if(getAdType().equals("interstitial")){
            return interstitialAd != null && interstitialAd.isReady()  && !interstitialAd.isShowing();
        }else if(getAdType().equals("rewardvideo")){
            return rewardedAd != null && rewardedAd.isReady() && !rewardedAd.isShowing();
        }else {
            return super.isAdReadyToShow();
        }
    }

    @Override
    protected void loadInterstitialAd() {
        setSdkKey(mPartner);

        final AdListener adsListener = new AdListener() {
            @Override
            public void onAdCollapsed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdCollapsed.");
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdDismissed.");
                if(mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialDismissed(AmazonMediator.this, null);
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdExpanded. ");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if(mInterstitialListener != null){
                    mInterstitialListener.onInterstitialFailed(AmazonMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ElmeliaLogger.d(TAG, "loadInterstitialAd. onAdLoaded. ");
                if(mInterstitialListener != null){
                    mInterstitialListener.onInterstitialLoaded(AmazonMediator.this, ad);
                }
            }
        };

        // On reuse, the new listener replaces the dummy one so that later dismiss events reach
        // mInterstitialListener.
        if(isAdReadyToShow()){
            ElmeliaLogger.d(TAG, "loadInterstitialAd (found in cache) sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
            interstitialAd.setListener(adsListener);
            // Calls the listener directly, so onInterstitialLoaded fires before this method
            // returns and receives a null ad.
            adsListener.onAdLoaded(null, null);
            return;
        }
        interstitialAd = new InterstitialAd(mContext);
        ElmeliaLogger.d(TAG, "loadInterstitialAd. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
        interstitialAd.setListener(adsListener);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        // A floor of zero or less leaves the targeting options without a floor price.
        if(mPartner.getFloor() > 0) {
            adOptions.setFloorPrice((long) (mPartner.getFloor() * MICRODOLLARS_PER_DOLLAR));
        }
        interstitialAd.loadAd(adOptions);
    }

    @Override
    protected void loadPreRollAd() {
        // AmazonPrerollAd is built from an Activity, so any other context fails at once with
        // INTERNAL_ERROR and no ad is created.
        if(!(mContext instanceof Activity)){
            if(mPrerollVideoListener != null){
                mPrerollVideoListener.onPrerollAdFailed(AmazonMediator.this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        prerollAd = new AmazonPrerollAd((Activity) mContext);

        // Sets the skip delay to 7 * 1000 = 7000 and shows the mute button before loading.
        prerollAd.setSkipIn(7 * 1000);
        prerollAd.showMuteButton(true);

        // Load the ad for the Preroll Video
        prerollAd.loadAd(new AdListener() {
            /**
             * onAdLoaded is triggered once the preroll video has loaded.
             */
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                if(mPrerollVideoListener != null){
                    mPrerollVideoListener.onPrerollAdLoaded(AmazonMediator.this, prerollAd.getExternalAdView());
                }
            }

            /**
             * onAdFailedToLoad is triggered when the ad is failed to load.
             */
            @Override
            public void onAdFailedToLoad(Ad ad, AdError error) {
                if(mPrerollVideoListener != null){
                    mPrerollVideoListener.onPrerollAdFailed(AmazonMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

            /**
             * This event is called when an ad is expanded.
             */
            @Override
            public void onAdExpanded(Ad ad) {}

            /**
             * This event is called when an ad is collapsed.
             */
            @Override
            public void onAdCollapsed(Ad ad) {}

            /**
             * Called when the preroll ad is dismissed; reported as completed.
             */
            @Override
            public void onAdDismissed(Ad ad) {
                // The SDK's dismiss event is the only completion signal used here, so a dismissal
                // is reported as a completed preroll.
                if(mPrerollVideoListener != null){
                    mPrerollVideoListener.onPrerollAdCompleted(AmazonMediator.this, prerollAd.getExternalAdView());
                }
            }
        });
    }

    @Override
    protected void loadRewardedAd() {
        setSdkKey(mPartner);

        final AdListener adsListener = new AdListener() {
            @Override
            public void onAdCollapsed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdCollapsed.");
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onRewardedVideoCompleted. onAdDismissed.");
                if(mMediationRewardVideoListener != null) {
                    // No separate reward event is wired, so every dismissal counts as a completed
                    // video, and it is reported before the dismissal so the reward is granted
                    // first.
                    mMediationRewardVideoListener.onRewardedVideoCompleted(AmazonMediator.this, null);
                    mMediationRewardVideoListener.onRewardedVideoDismissed(AmazonMediator.this, null);
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdExpanded. ");
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if(mMediationRewardVideoListener != null){
                    mMediationRewardVideoListener.onRewardedVideoFailed(AmazonMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ElmeliaLogger.d(TAG, "loadRewardedAd. onAdLoaded. ");
                if(mMediationRewardVideoListener != null){
                    mMediationRewardVideoListener.onRewardedVideoLoaded(AmazonMediator.this, ad);
                }
            }
        };

        if (isAdReadyToShow()) {
            ElmeliaLogger.d(TAG, "loadRewardedAd (found in cache) sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
            rewardedAd.setListener(adsListener);
            adsListener.onAdLoaded(null, null);
            return;
        }

        // A new ad replaces the static one, so a prefetched ad that was not ready is dropped.
        rewardedAd = new InterstitialAd(mContext);
        ElmeliaLogger.d(TAG, "loadRewardedAd. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
        rewardedAd.setListener(adsListener);
        AdTargetingOptions adOptions = new AdTargetingOptions();
        if(mPartner.getFloor() > 0) {
            adOptions.setFloorPrice((long) (mPartner.getFloor() * MICRODOLLARS_PER_DOLLAR));
        }
        rewardedAd.loadAd(adOptions);
    }

    @Override
    protected void pause() {
        // Both pause and resume are no-ops until loadPreRollAd has created the preroll ad.
        if(prerollAd != null){
            prerollAd.pause();
        }
    }

    @Override
    protected void resume() {
        if(prerollAd != null){
            prerollAd.resume();
        }
    }

    @Override
    protected void showBannerAd() {
        // Do nothing
    }

    @Override
    protected void showInterstitialAd() {
        // Only readiness is checked here, not isShowing. onInterstitialShown is reported right
        // after showAd returns, and if no ad is ready the listener gets AD_EXPIRED.
        if(interstitialAd != null && interstitialAd.isReady()) {
            interstitialAd.showAd();
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialShown(AmazonMediator.this, null);
            }
        } else{
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(AmazonMediator.this, null, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
            }
        }
    }

    @Override
    protected void showNativeAd() {
        // Registers the key, builds a 300x250 layout sized from the module's mrec dimension
        // resources and loads it; the layout reaches the caller only through onBannerAdLoaded.
        setSdkKey(mPartner);
        final AdLayout adLayout = new AdLayout(mContext, AdSize.SIZE_300x250);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(mContext.getResources().getDimensionPixelSize(com.elmelia.ads.lw.amazon.R.dimen.mrec_ad_width),
                mContext.getResources().getDimensionPixelSize(com.elmelia.ads.lw.amazon.R.dimen.mrec_ad_height));
        adLayout.setLayoutParams(layoutParams);
        adLayout.setListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad, AdProperties adProperties) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdLoaded. ");
                // The layout is shown and handed over only when a banner listener is set; with no
                // listener the loaded ad is neither shown nor delivered.
                if(mBannerListener != null){
                    adLayout.showAd();
                    mBannerListener.onBannerAdLoaded(AmazonMediator.this, adLayout);
                }
            }

            @Override
            public void onAdFailedToLoad(Ad ad, AdError adError) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdFailedToLoad. adError: " + adError.getMessage());
                if(mBannerListener != null){
                    mBannerListener.onBannerAdFailed(AmazonMediator.this, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdExpanded(Ad ad) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdExpanded");
            }

            @Override
            public void onAdCollapsed(Ad ad) {
                ElmeliaLogger.d(TAG, "showBannerAd. onAdCollapsed");
            }

            @Override
            public void onAdDismissed(Ad ad) {
                ElmeliaLogger.d(TAG, "onAdDismissed");
            }
        });

        AdTargetingOptions adOptions = new AdTargetingOptions();
        // As in the load methods, a floor of zero or less sends no floor price.
        if(mPartner.getFloor() > 0) {
            adOptions.setFloorPrice((long) (mPartner.getFloor() * MICRODOLLARS_PER_DOLLAR));
        }
        ElmeliaLogger.d(TAG, "showNative. sdk_key: " + mPartner.getSdkKey() + " floor: " + mPartner.getFloor());
        adLayout.loadAd(adOptions);
    }

    @Override
    protected void showPushdownAd() {
        // Do nothing
    }

    @Override
    protected void showPreRollAd(PreRollVideoAd preRollVideoAd) {
        // Depends on loadPreRollAd having set prerollAd. The container is emptied before the
        // Amazon view is added so that it holds only this ad. With a null container the ad is
        // still shown and reported.
        if(preRollVideoAd != null) {
            preRollVideoAd.removeAllViews();
            preRollVideoAd.addView(prerollAd.getExternalAdView());
        }
        prerollAd.showAd();
        if(mPrerollVideoListener != null) {
            mPrerollVideoListener.onPrerollAdShown(AmazonMediator.this, prerollAd.getExternalAdView());
        }
    }

    @Override
    protected void showRewardedAd() {
        // Same pattern as showInterstitialAd: shown is reported right after showAd, and a missing
        // or unready ad is reported as AD_EXPIRED through onRewardedVideoShownError.
        if(rewardedAd != null && rewardedAd.isReady()) {
            rewardedAd.showAd();
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShown(AmazonMediator.this, null);
            }
        } else{
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShownError(AmazonMediator.this, null, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
            }
        }
    }

    /**
     * Used by the prefetch path, which has a raw key and no partner; in test mode it registers the
     * test key without changing any partner.
     */
    private void setSdkKey(final String sdkKey) {
        AdRegistration.setAppKey(isTestModeEnabled() ? TEST_AMAZON_KEY : sdkKey);
    }

}
