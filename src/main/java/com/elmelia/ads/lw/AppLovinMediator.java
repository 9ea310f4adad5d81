/*
 * Connects the AppLovin SDK to the Mediator base class, loading and showing native, interstitial
 * and rewarded ads. The SDK-initialized flag, the loaded ads, the interstitial dialog, the
 * rewarded object and the last placement ids are static, so an ad loaded through one instance can
 * be handed to a later load call on another instance instead of being requested again.
 * Interstitial and rewarded loads first sort the related partners and pick the first, then either
 * replay the cached ad to a fresh listener or request a new one by zone id. The show methods then
 * consume what setInterstitialAd, setRewardedAd and setNativeAd stored.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdService;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinPostbackListener;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * AppLovin SDK Mediator
 */
public class AppLovinMediator extends Mediator {
    private static final String TAG = "AppLovinMediator";
    /**
     * Shared by every instance; both the constructor and init check it, so
     * AppLovinSdk.initializeSdk is called from this class at most once per process.
     */
    private static boolean isInitialized = false;
    /**
     * Zone ids used by the last interstitial and rewarded requests; getPartner matches them
     * against partner placements so a replayed cached ad is credited to the partner that requested
     * it.
     */
    private static String interstitialPlacementId, rewardedPlacementId;
    private static AppLovinIncentivizedInterstitial mAppLovinIncentivizedInterstitial;
    private static AppLovinNativeAd mNativeAd;
    private static AppLovinAd mAppLovinRewardedAd, mAppLovinInterstitialAd;
    private static AppLovinInterstitialAdDialog mInterstitialAdDialog;
    /**
     * Sorted copy of the current partner plus its related partners, filled by the load methods and
     * searched by getPartner; addAll appends, so each load on the same instance adds entries
     * again.
     */
    private List<Partner> originalPartners = new ArrayList<>(3);
    private AppLovinInterstitialAdListener appLovinInterstitialAdListener;
    private ApplovinRewardAdListener mApplovinRewardAdListener;
    private AppLovinAdService mAppLovinAdService;

    /**
     * mPartner must already be set by the super constructor, because getAppLovinSdk reads its SDK
     * key to obtain the SDK instance used for the user id and the ad service.
     */
    public AppLovinMediator(Partner partner, Context context) {
        super(partner, context);
        if (!isInitialized) {
            isInitialized = true;
            AppLovinSdk.initializeSdk(context);
        }
        ElmeliaLogger.d(TAG, "ID : " + mPartner.getSdkKey() + " PL : " + mPartner.getAdPlacement());
        setUserId(getAppLovinSdk(context));
        mAppLovinAdService = getAppLovinSdk(context).getAdService();
    }

    /**
     * Attached to the media and icon views of a cached native view so taps on a reused view still
     * report the click and open the target.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            launchTarget();
        }
    };

    // Call back for auto dismiss feature
    void destroyRewardedAd() {
        // Clearing the static reference makes isAdReadyToShow report a rewarded ad as not ready
        // and sends the next rewarded load down the fresh-request path.
        mAppLovinIncentivizedInterstitial = null;
    }

    // Call back for auto dismiss feature
    void dismissRewardedAd() {
        try {
            if (mAppLovinIncentivizedInterstitial != null) {
                mAppLovinIncentivizedInterstitial.dismiss();
                // Reached only when dismiss returns normally; if it throws, the reference is kept
                // and the error is only logged.
                destroyRewardedAd();
            }
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "failed to auto dismiss rewarded ad: " + e);
        }
    }

    @Override
    protected void fireMediatorImpressionEvent() {
        // The impression URL of the last loaded native ad is sent as an asynchronous postback;
        // success and failure are only logged, and nothing is sent before a native ad has been
        // stored.
        if (mNativeAd != null) {
            ElmeliaLogger.d(TAG, "Fire Ad Not Null");
            String impressionTrackingUrl = mNativeAd.getImpressionTrackingUrl();
            getAppLovinSdk(mContext).getPostbackService().dispatchPostbackAsync(impressionTrackingUrl, new AppLovinPostbackListener() {
                @Override
                public void onPostbackFailure(String url, int errorCode) {
                    ElmeliaLogger.e(TAG, "onPostbackFailure with url : " + url + " error code: " + errorCode);
                }

                @Override
                public void onPostbackSuccess(String url) {
                    ElmeliaLogger.d(TAG, "onPostbackSuccess url : " + url);
                }
            });
        } else {
            ElmeliaLogger.d(TAG, "No Fire Ad Null");
        }
    }

    AppLovinNativeAd getNativeAd() {
        return mNativeAd;
    }

    @Override
    protected void init(Context context, List<Partner> partners) {
        // Devices below Lollipop (API 21) are skipped with a log. When the constructor has already
        // initialized the SDK, the inner block does not run, leaving the user id and ad service
        // set there in place.
        if (android.os.Build.VERSION.SDK_INT < minSDKIntVersion()) {
            ElmeliaLogger.e(TAG, "Skipping init on partner: " + mPartner.getPartnerName() + " min sdk not met: " + minSDKIntVersion()
                    + " device: " + android.os.Build.VERSION.SDK_INT);
        } else {
            if (!isInitialized) {
                isInitialized = true;
                AppLovinSdk.initializeSdk(context);
                ElmeliaLogger.d(TAG, "mediator init. ID : " + mPartner.getSdkKey() + " PL : " + mPartner.getAdPlacement());
                setUserId(getAppLovinSdk(context));
                mAppLovinAdService = getAppLovinSdk(context).getAdService();
            }
        }
    }

    @Override
    protected boolean isGDPRReady() {
        return true;
    }

    @Override
    protected int minSDKIntVersion() {
        return Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected boolean isConcurrentRequestAllowed(String adType) {
        // "inview" requests may always run concurrently; every other type defers to the base rule.
        return adType.equals("inview") || super.isConcurrentRequestAllowed(adType);
    }

    // returns the list of placement ids
    private List<String> getPlacements() {
        /* Placement ids are saved in the ad placement of the mPartner object.
           It can contain one placementId,
                          or multiple placementIds delimited by comma(',') or whitespace.
        */
        String placementIds = mPartner.getAdPlacement();

        // A placement that looks like a JSON array or contains "ad_placement" is not treated as
        // zone ids, so null is returned and loads fall back to a request without a zone.
        if (placementIds != null && (placementIds.startsWith("[") || placementIds.contains("ad_placement"))) {
            return null;
        }

        if (!TextUtils.isEmpty(placementIds)) {
            // Example: "zoneA, zoneB  zoneC" gives [zoneA, zoneB, zoneC]. Only a leading
            // delimiter, as in ",zoneA", yields an empty element, always first, because split
            // drops trailing empty strings; a single remove("") therefore clears it.
            List<String> placements = new ArrayList<>(Arrays.asList(placementIds.split("[\\s,]+"))); // delimters: whitespace, commas
            placements.remove(""); // Remove empty strings from the list.
            // A string made only of delimiters, such as " , ", splits to nothing, so null is
            // returned.
            if (!placements.isEmpty()) {
                return placements;
            }
        }
        return null;
    }

    // returns the first one in the list of placement ids
    private String getSinglePlacementId() {
        // Only the first zone id is used for requests; "zoneA,zoneB" requests zoneA.
        List<String> placements = getPlacements();
        return placements != null && !placements.isEmpty() ? placements.get(0) : null;
    }

    @Override
    protected void clear() {

    }

    @Override
    protected void showNativeAd() {
        // Privacy flags are applied before any native request.
        setPrivacySettings(mContext);

        ApplovinNativeAdListener nativeAdLoadListener = new ApplovinNativeAdListener(this, mPartner, mBannerListener, getAppLovinSdk(mContext), mContext);
        try {
            // Views are cached by partner name and reused only when built with the same Context,
            // since a view belongs to the context that inflated it; a mismatch evicts the entry
            // and a new ad is requested.
            View cachedBanner = LVDOBannerPartnerHelper.get(mPartner.getPartnerName());
            if (cachedBanner != null) {
                if (cachedBanner.getContext() != null && cachedBanner.getContext().equals(mContext)) {
                    ElmeliaLogger.d(TAG, "BannerCache. found banner view in cache: " + cachedBanner +
                            " for key: " + mPartner.getPartnerName());
                    if (mBannerListener != null) {
                        setOnClickListeners(cachedBanner);
                        mBannerListener.onBannerAdLoaded(this, cachedBanner);
                        ElmeliaLogger.d(TAG, "banner onAdLoaded()");
                    }
                    // A cache hit returns without a network request, even when no banner listener
                    // is set.
                    return;
                } else  {
                    ElmeliaLogger.w(TAG, "BannerCache. found banner view in cache, but different original context. " +
                            " view context: " + cachedBanner.getContext() + " current: " + mContext +
                            " for key: " + mPartner.getPartnerName());
                    LVDOBannerPartnerHelper.remove(mPartner.getPartnerName());
                }
            }
        } catch (Throwable e) {
            // Any failure while reading the cache falls through to a normal native request.
            ElmeliaLogger.e(TAG, "cached native ad failed: " + e);
        }

        // Request a native ad.
        getAppLovinSdk(mContext).getNativeAdService().loadNextAd(nativeAdLoadListener);
    }

    private void setOnClickListeners(View adView) {
        try {
            // If an id is missing, findViewById returns null and the resulting exception is
            // logged; a failure on the media view also leaves the icon without a listener.
            adView.findViewById(com.elmelia.ads.lw.applovin.R.id.mediaView).setOnClickListener(onClickListener);
            adView.findViewById(com.elmelia.ads.lw.applovin.R.id.adIcon).setOnClickListener(onClickListener);
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "", e);
        }
    }

    private void launchTarget() {
        // The banner listener is told of the click before the ad opens its click target; with no
        // stored native ad, a tap does nothing.
        if (mNativeAd != null) {
            if (mBannerListener != null) mBannerListener.onBannerAdClicked(this, getView());
            mNativeAd.launchClickTarget(mContext);
        }
    }

    @Override // Load an interstitial ad
    protected void loadInterstitialAd() {
        // startTime marks the start of this load.
        startTime = System.currentTimeMillis();

        setPrivacySettings(mContext);

        // Sort related partners and take the first one
        getRelatedPartners().add(mPartner);
        // Example: mPartner A with related [B] becomes [B, A]; if the comparator orders it [A, B],
        // mPartner stays A, related becomes [B], and originalPartners keeps both for getPartner.
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);
        originalPartners.addAll(getRelatedPartners());
        mPartner = getRelatedPartners().removeFirst();
        for (Partner p : originalPartners) {
            ElmeliaLogger.d(TAG, "load instance: " + p.getPartnerName() + " " + p.getType() + "  placement: " + p.getAdPlacement() +
                    "  partner id: " + p.getPartnerId() + "  ad network id: " + p.getAdNetworkId());
        }

        loadInterstitialInstances();
    }

    void loadInterstitialInstances() {
        // A new listener per load binds this instance's partner and interstitial listener to the
        // results.
        appLovinInterstitialAdListener = new AppLovinInterstitialAdListener(this, mPartner, mInterstitialListener);

        // Both a dialog and an unshown ad must exist from an earlier load, possibly made by
        // another instance, for the cached path to be taken.
        if (mInterstitialAdDialog != null && mAppLovinInterstitialAd != null) {
            ElmeliaLogger.d(TAG, "loadInterstitialInstances found cached");
            // Switches mPartner to the partner whose placement equals the cached ad's zone id, or
            // keeps the current one when none matches.
            mPartner = getPartner(interstitialPlacementId);

            // The shared dialog is re-pointed at this instance's listener so display, click and
            // playback events reach the current caller.
            mInterstitialAdDialog.setAdDisplayListener(appLovinInterstitialAdListener);
            mInterstitialAdDialog.setAdClickListener(appLovinInterstitialAdListener);
            mInterstitialAdDialog.setAdVideoPlaybackListener(appLovinInterstitialAdListener);
            // The cached ad is reported to the listener at once, as if it had just been received.
            appLovinInterstitialAdListener.adReceived(mAppLovinInterstitialAd);
        } else {
            ElmeliaLogger.d(TAG, "loadInterstitialInstances none cached");

            mInterstitialAdDialog = AppLovinInterstitialAd.create(getAppLovinSdk(mContext), mContext);
            mInterstitialAdDialog.setAdDisplayListener(appLovinInterstitialAdListener);
            mInterstitialAdDialog.setAdClickListener(appLovinInterstitialAdListener);
            mInterstitialAdDialog.setAdVideoPlaybackListener(appLovinInterstitialAdListener);
            interstitialPlacementId = getSinglePlacementId();
            // Without a zone id the ad service loads a generic interstitial-size ad; otherwise it
            // loads from that zone.
            if (interstitialPlacementId == null) {
                mAppLovinAdService.loadNextAd(AppLovinAdSize.INTERSTITIAL, appLovinInterstitialAdListener);
            } else {
                ElmeliaLogger.d(TAG, "loadInterstitialInstances interstitialPlacementId: " + interstitialPlacementId);
                mAppLovinAdService.loadNextAdForZoneId(interstitialPlacementId, appLovinInterstitialAdListener);
            }
        }
    }

    @Override // Load a rewarded ad
    protected void loadRewardedAd() {
        startTime = System.currentTimeMillis();

        setPrivacySettings(mContext);

        // Sort related partners and take the first one
        getRelatedPartners().add(mPartner);
        Collections.sort(getRelatedPartners(), Mediator.partnerComparator);
        originalPartners.addAll(getRelatedPartners());
        mPartner = getRelatedPartners().removeFirst();
        for (Partner p : originalPartners) {
            ElmeliaLogger.d(TAG, "load instance: " + p.getPartnerName() + " " + p.getType() + "  placement: " + p.getAdPlacement() +
                    "  partner id: " + p.getPartnerId() + "  ad network id: " + p.getAdNetworkId());
        }

        loadRewardedInstances();
    }

    void loadRewardedInstances() {
        mApplovinRewardAdListener = new ApplovinRewardAdListener(this, mPartner, mMediationRewardVideoListener);

        // Reused only when both the rewarded object and its loaded ad remain from an earlier load.
        if (mAppLovinIncentivizedInterstitial != null && mAppLovinRewardedAd != null) {
            mPartner = getPartner(rewardedPlacementId);
            mApplovinRewardAdListener.adReceived(mAppLovinRewardedAd);
        } else {
            rewardedPlacementId = getSinglePlacementId();
            if (rewardedPlacementId == null) {
                mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(getAppLovinSdk(mContext));
            } else {
                mAppLovinIncentivizedInterstitial = AppLovinIncentivizedInterstitial.create(rewardedPlacementId, getAppLovinSdk(mContext));
            }

            // The preload result arrives through the listener passed here.
            mAppLovinIncentivizedInterstitial.preload(mApplovinRewardAdListener);
        }
    }

    private Partner getPartner(String placementId) {
        if (originalPartners != null && placementId != null) {
            for (Partner p : originalPartners) {
                // Appending "" turns a null placement into the text "null", so equals never fails;
                // a placement such as "z1,z2" does not equal the stored "z1", so the current
                // partner is returned.
                if (placementId.equals(p.getAdPlacement() + "")) {
                    return p;
                }
            }
        }

        return mPartner;
    }

    void setInterstitialAd(AppLovinAd ad) {
        // Static, so the ad outlives this instance and can be replayed by the next interstitial
        // load.
        AppLovinMediator.mAppLovinInterstitialAd = ad;
    }

    void setNativeAd(AppLovinNativeAd nativeAd) {
        mNativeAd = nativeAd;
        // The view is cached under the partner name for showNativeAd to reuse, before the listener
        // is told of the load.
        LVDOBannerPartnerHelper.put(mPartner.getPartnerName(), getView());
        if (mBannerListener != null) mBannerListener.onBannerAdLoaded(this, getView());
    }

    void setRewardedAd(AppLovinAd ad) {
        AppLovinMediator.mAppLovinRewardedAd = ad;
    }

    @Override
    protected void showBannerAd() {

    }

    @Override
    protected void showPushdownAd() {

    }

    @Override // Display an interstitial
    protected void showInterstitialAd() {
        ElmeliaLogger.d(TAG, "showInterstitialAd. mInterstitialAdDialog: " + mInterstitialAdDialog +
                " mAppLovinInterstitialAd: " + mAppLovinInterstitialAd);
        if (mInterstitialAdDialog != null && mAppLovinInterstitialAd != null) {
            mInterstitialAdDialog.showAndRender(mAppLovinInterstitialAd);
            // Clearing the ad after showing makes the ad not ready and forces a fresh request next
            // time, while the dialog itself is kept for reuse.
            mAppLovinInterstitialAd = null;
        } else {
            // The failure is reported through the listener made by the last interstitial load.
            appLovinInterstitialAdListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override // Show a rewarded ad
    protected void showRewardedAd() {
        // Readiness for show depends only on the rewarded object existing, not on a loaded ad.
        if (mAppLovinIncentivizedInterstitial != null) {
            mAppLovinIncentivizedInterstitial.show(mContext, mApplovinRewardAdListener, mApplovinRewardAdListener, mApplovinRewardAdListener, mApplovinRewardAdListener);
        } else {
            mApplovinRewardAdListener.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    protected boolean isAutoCloseSupported() {
        // Auto close is offered only for rewarded video, the type that dismissRewardedAd handles.
        if (getAdType().equals("rewardvideo")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void pause() {
    }

    @Override
    protected void resume() {
    }



    private String getAdType(){
        // Returns an empty string when the partner or its type is null, so the type comparisons
        // below never meet null.
        return mPartner != null && mPartner.getType() != null ? mPartner.getType() : "";
    }

    private boolean isRewarded() {
        return getAdType().equals("rewardvideo");
    }

    private boolean isInterstitial() {
        return getAdType().equals("interstitial");
    }

    private AppLovinSdk getAppLovinSdk(Context context) {
        // New settings are built on every call; test mode turns on both test ads and verbose
        // logging.
        AppLovinSdkSettings appLovinSdkSettings = new AppLovinSdkSettings();
        appLovinSdkSettings.setTestAdsEnabled(isTestModeEnabled());
        appLovinSdkSettings.setVerboseLogging(isTestModeEnabled());
        return AppLovinSdk.getInstance(mPartner.getSdkKey(), appLovinSdkSettings, context);
    }

    private void setUserId(AppLovinSdk sdk) {
        try {
            // The identifier is set only when a non-empty user id exists; any error is logged and
            // the SDK keeps its previous identifier.
            if (!TextUtils.isEmpty(Chocolate.getUserId(mContext))) {
                sdk.setUserIdentifier(Chocolate.getUserId(mContext));
            }
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "", e);
        }
    }

    @Override // Checks whether an interstitial or rewarded ad is ready to be displayed
    protected boolean isAdReadyToShow() {
        if (isInterstitial()) {
            return mInterstitialAdDialog != null && mAppLovinInterstitialAd != null;
        } else if (isRewarded()) {
            return mAppLovinIncentivizedInterstitial != null;
        } else {
            // Ad types other than interstitial and rewarded use the base readiness check.
            return super.isAdReadyToShow();
        }
    }

    private void setPrivacySettings(Context context) {
        // Consent is set to false only for users subject to GDPR; otherwise the consent setting is
        // left untouched.
        if (Chocolate.isSubjectToGDPR(mContext)) {
            AppLovinPrivacySettings.setHasUserConsent(false, context);
        }

        // The age restriction is changed only when the request carries a COPPA value: "true" in
        // any letter case marks the user as age-restricted, and any other value clears it.
        if (null != mLvdoAdRequest && null != mLvdoAdRequest.getCOPPAConfig()) {
            if (mLvdoAdRequest.getCOPPAConfig().equalsIgnoreCase("true")) {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(true, context);
            } else {
                AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);
            }
        }
    }

}
