/*
 * Adapter that serves AdColony interstitial and rewarded video through the shared `Mediator`
 * contract; banner and native requests are answered at once with `INVALID_REQUEST`. Two static
 * fields act as a cache shared by every instance: `init` prefetches into them, the load methods
 * reuse an unexpired cached ad or request a new one, and the listener writes each fill back
 * through `setInterstitialAdInstance`. The show methods then play from the cache.
 * `setAdColonyConfigDetails` runs before each request to configure the SDK with the user id, GDPR
 * options and targeting. A load must come before a show, because the show failure paths use the
 * listener that the load creates.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyUserMetadata;
import com.adcolony.sdk.AdColonyZone;

import java.util.List;

public class AdColonyMediator extends Mediator {

    private static final String TAG = "AdColonyMediator";
    /**
     * Static, so an ad fetched by one mediator instance, or by the prefetch in `init`, can be
     * shown by another. Each is replaced on every fill of its kind.
     */
    private static AdColonyInterstitial sAdColonyInterstitial, sAdColonyRewarded;
    /**
     * Replaced on every load call; it decides whether callbacks go to the interstitial or the
     * rewarded listener.
     */
    private AdColonyInterstitialAdListener mAdColonyInterstitialAdListener;
    /**
     * Assigned only when targeting data is found, and otherwise keeps its last value. While null,
     * requests go out without ad options.
     */
    private AdColonyAdOptions adOptions;

    public AdColonyMediator(Partner partner, Context context) {
        super(partner, context);
        try {
            // Test mode is applied SDK-wide through the static `AdColony.setAppOptions`, so it
            // affects all later AdColony requests.
            if (isTestModeEnabled()) {
                AdColonyAppOptions opts = new AdColonyAppOptions();
                AdColony.setAppOptions(opts.setTestModeEnabled(true));
            }
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "failed to set test mode: " + e);
        }
    }



    // returns the partner's ad type, or an empty string if none is set
    private String getAdType() {
        // Returns an empty string rather than null, so the `equals` checks in `isAdReadyToShow`
        // and `isAutoCloseSupported` cannot fail on a missing type or partner.
        if (mPartner != null && mPartner.getType() != null) {
            return mPartner.getType();
        }
        return "";
    }

    // checks the native cache for an unexpired full screen ad (interstitial or rewarded)
    private boolean hasFullScreenAd(boolean isRewardAd) {
        if (isRewardAd) {
            ElmeliaLogger.d(TAG, "rewarded native cache: " +
                    (sAdColonyRewarded != null && !sAdColonyRewarded.isExpired()) +
                    " ad: " + sAdColonyRewarded);
            if (sAdColonyRewarded != null && !sAdColonyRewarded.isExpired()) {
                return true;
            }
        } else {
            ElmeliaLogger.d(TAG, "interstitial native cache: " +
                    (sAdColonyInterstitial != null && !sAdColonyInterstitial.isExpired()) +
                    " ad: " + sAdColonyInterstitial);
            if (sAdColonyInterstitial != null && !sAdColonyInterstitial.isExpired()) {
                return true;
            }
        }
        return false;
    }

    // prefetches a native interstitial ad into the cache
    private void nativeInterstitialPrefetch(final Context context,
                                            final String adUnitId,
                                            final String zoneId) {
        // Configures the SDK with this unit and zone before requesting. A fill overwrites the
        // cached interstitial; no fill leaves the old value in place.
        setAdColonyConfigDetails(context, adUnitId, zoneId);
        AdColony.requestInterstitial(zoneId, new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                ElmeliaLogger.d(TAG, "init. interstitial native prefetch filled.");
                sAdColonyInterstitial = ad;
            }

            @Override
            public void onRequestNotFilled(AdColonyZone zone) {
                ElmeliaLogger.d(TAG, "init. interstitial native prefetch not filled");
            }
        });
    }

    /**
     * Parses an age string. Null, empty or unparsable text gives 0; for example, " 25 " gives 25
     * and "abc" gives 0. A 0 is treated as "no age" by the caller.
     */
    private int parseIntFrom(String str) {
        if (TextUtils.isEmpty(str)) {
            return 0;
        }
        try {
            return Integer.parseInt(str.trim());
        } catch (Throwable th) {
            ElmeliaLogger.e(TAG, "Cannot parse int: " + th);
        }
        return 0;
    }


    private void requestFullScreenAd(boolean isReward) {
        if (isReward) {
            // Registered before the cache check, so rewards from a cached ad also reach this
            // load's listener and not the dummy set during prefetch.
            AdColony.setRewardListener(mAdColonyInterstitialAdListener.interstitialListener);
            if (hasFullScreenAd(isReward)) {
                ElmeliaLogger.d(TAG, "requestFullScreenAd. found reward ad in native cache");
                // Points the cached ad at this load's listener and calls `onRequestFilled`
                // directly, so a cache hit follows the same path as a network fill. That call
                // re-stores the ad and reports the load.
                sAdColonyRewarded.setListener(mAdColonyInterstitialAdListener.interstitialListener);
                mAdColonyInterstitialAdListener.interstitialListener.onRequestFilled(sAdColonyRewarded);
                return;
            }
        } else {
            if (hasFullScreenAd(isReward)) {
                ElmeliaLogger.d(TAG, "requestFullScreenAd. found interstitial ad in native cache");
                sAdColonyInterstitial.setListener(mAdColonyInterstitialAdListener.interstitialListener);
                mAdColonyInterstitialAdListener.interstitialListener.onRequestFilled(sAdColonyInterstitial);
                return;
            }
        }

        // request a full screen ad
        if (adOptions != null) {
            AdColony.requestInterstitial(mPartner.getZoneId(), mAdColonyInterstitialAdListener.interstitialListener, adOptions);
        } else {
            AdColony.requestInterstitial(mPartner.getZoneId(), mAdColonyInterstitialAdListener.interstitialListener);
        }
        ElmeliaLogger.d(TAG, "requestFullScreenAd() requesting AdColony" +
                " type: " + mPartner.getType() +
                " adUnitId: " + mPartner.getAdUnitId() +
                " zoneId: " + mPartner.getZoneId());

    }


    private void setAdColonyConfigDetails(Context context, String adUnitId, String zoneId) {

        AdColonyAppOptions appOptions = new AdColonyAppOptions();

        try {
            // A user id is set only when it is non-empty; a failure to read it is logged and
            // configuration goes on.
            if (!TextUtils.isEmpty(Chocolate.getUserId(context))) {
                appOptions.setUserID(Chocolate.getUserId(context));

            }
        } catch (Throwable th) {
            ElmeliaLogger.e(TAG, "", th);
        }

        try {
            // For users subject to GDPR, the three AdColony options are set before `configure`, so
            // they take effect in the same call.
            if (Chocolate.isSubjectToGDPR(context)) {
                appOptions.setOption("forget_device", true);
                appOptions.setOption("disable_processing", true);
                appOptions.setOption("disable_storage", true);
            }
            // Prefers an Activity context and otherwise falls back to the inherited `application`
            // field. If neither is available, `configure` is skipped.
            if (context instanceof Activity) {
                AdColony.configure((Activity) context, appOptions, adUnitId, zoneId);
            } else if (application != null) {
                AdColony.configure(application, appOptions, adUnitId, zoneId);
            }
        } catch (Throwable th) {
            ElmeliaLogger.e(TAG, "AdColony.configure() failed: " + th);
        }

        // Builds user metadata from the ad request. `adOptions` is created only if at least one of
        // age, gender or marital status is present.
        if (mLvdoAdRequest != null) {
            boolean adColonyTargetingEnabled = false;
            // Set up user metadata to pre-fill fields in ad
            AdColonyUserMetadata metadata = new AdColonyUserMetadata();

            if (parseIntFrom(mLvdoAdRequest.getAge()) > 0) {
                adColonyTargetingEnabled = true;
                metadata.setUserAge(parseIntFrom(mLvdoAdRequest.getAge()));
            }
            if (mLvdoAdRequest.getGender() != null) {
                adColonyTargetingEnabled = true;
                // Any gender other than FEMALE, including any other enum value, is sent as "male".
                metadata.setUserGender(mLvdoAdRequest.getGender() == LVDOAdRequest.LVDOGender.FEMALE ? "female" : "male");
            }
            if (mLvdoAdRequest.getMaritalStatus() != null) {
                adColonyTargetingEnabled = true;
                // Any status other than MARRIED is sent as "single".
                metadata.setUserMaritalStatus(mLvdoAdRequest.getMaritalStatus() == LVDOAdRequest.LVDOMartialStatus.MARRIED ? "married" : "single");
            }

            if (adColonyTargetingEnabled) {
                adOptions = new AdColonyAdOptions().setUserMetadata(metadata);
            }

        }
    }

    /**
     * Called by the listener's auto-close timer: it cancels the cached rewarded ad and logs any
     * failure instead of throwing on the UI thread.
     */
    void dismissRewardedAd() {
        try {
            if (sAdColonyRewarded != null) {
                sAdColonyRewarded.cancel();
            }
        } catch (Throwable th) {
            ElmeliaLogger.e(TAG, "failed to auto dismiss rewarded ad: " + th);
        }
    }

    @Override
    protected void init(final Context context, List<Partner> partners) {
        // iterate through partners list and setup
        // prefetch calls for native AdColony: one rewarded and one interstitial ads
        String interstitialAdUnitId = null, interstitialZoneId = null;
        String rewardedAdUnitId = null, rewardedZoneId = null;

        // Only "interstitial" and "rewardvideo" partners are used, and when several share a type,
        // the last one in the list wins.
        for (Partner p : partners) {
            if (p.getType().equals("interstitial")) {
                interstitialAdUnitId = p.getAdUnitId();
                interstitialZoneId = p.getZoneId();
            } else if (p.getType().equals("rewardvideo")) {
                rewardedAdUnitId = p.getAdUnitId();
                rewardedZoneId = p.getZoneId();
            }
        }

        // let's prefetch native ads here
        if (interstitialAdUnitId != null && interstitialZoneId != null &&
                rewardedAdUnitId != null && rewardedZoneId != null) {
            // If an unexpired rewarded ad is already cached, both prefetches are skipped,
            // including the interstitial one.
            if (!hasFullScreenAd(true)) {
                setAdColonyConfigDetails(context, rewardedAdUnitId, rewardedZoneId);
                // A placeholder reward listener is installed during prefetch;
                // `requestFullScreenAd` swaps in the real one at load time.
                AdColony.setRewardListener(new AdColonyDummyRewardListener());
                final String finalInterstitialAdUnitId = interstitialAdUnitId;
                final String finalInterstitialZoneId = interstitialZoneId;
                AdColony.requestInterstitial(rewardedZoneId, new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad) {
                        ElmeliaLogger.d(TAG, "init. rewarded native prefetch filled.");
                        sAdColonyRewarded = ad;
                        // and for interstitial
                        nativeInterstitialPrefetch(context, finalInterstitialAdUnitId, finalInterstitialZoneId);
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        ElmeliaLogger.d(TAG, "init. rewarded native prefetch not filled.");
                        // and for interstitial
                        nativeInterstitialPrefetch(context, finalInterstitialAdUnitId, finalInterstitialZoneId);
                    }
                });
            }
        } else if (interstitialAdUnitId != null && interstitialZoneId != null) {
            if (!hasFullScreenAd(false)) {
                nativeInterstitialPrefetch(context, interstitialAdUnitId, interstitialZoneId);
            }
        } else if (rewardedAdUnitId != null && rewardedZoneId != null) {
            if (!hasFullScreenAd(true)) {
                setAdColonyConfigDetails(context, rewardedAdUnitId, rewardedZoneId);
                AdColony.setRewardListener(new AdColonyDummyRewardListener());
                AdColony.requestInterstitial(rewardedZoneId, new AdColonyInterstitialListener() {
                    @Override
                    public void onRequestFilled(AdColonyInterstitial ad) {
                        ElmeliaLogger.d(TAG, "init. rewarded native prefetch filled.");
                        sAdColonyRewarded = ad;
                    }

                    @Override
                    public void onRequestNotFilled(AdColonyZone zone) {
                        ElmeliaLogger.d(TAG, "init. rewarded native prefetch not filled.");
                    }
                });
            }
        }
    }

    //returns true or false depending on whether ad is ready to show

    @Override
    protected boolean isAdReadyToShow() {
        // Readiness comes only from the static cache for the two full-screen types; any other type
        // falls back to the base class.
        if (getAdType().equals("interstitial")) {
            return hasFullScreenAd(false);
        } else if (getAdType().equals("rewardvideo")) {
            return hasFullScreenAd(true);
        }
        return super.isAdReadyToShow();
    }

    @Override
    protected boolean isGDPRReady() {
        // Always reports ready, since GDPR options are applied inside `setAdColonyConfigDetails`
        // before each request.
        return true;
    }


    //Loads rewarded ad from Adcolony
    @Override
    protected void loadRewardedAd() {
        ElmeliaLogger.d(TAG, "load Rewarded Ad..");
        // Configure first, then create the listener in rewarded mode before `requestFullScreenAd`
        // reads it.
        setAdColonyConfigDetails(mContext, mPartner.getAdUnitId(), mPartner.getZoneId());
        mAdColonyInterstitialAdListener = new AdColonyInterstitialAdListener(this, mPartner, mMediationRewardVideoListener);
        requestFullScreenAd(true);
    }
//Loads interstitial ad from Adcolony

    @Override
    protected void loadInterstitialAd() {
        // Same order as the rewarded load, but the listener is in interstitial mode.
        setAdColonyConfigDetails(mContext, mPartner.getAdUnitId(), mPartner.getZoneId());
        mAdColonyInterstitialAdListener = new AdColonyInterstitialAdListener(this, mPartner, mInterstitialListener);
        requestFullScreenAd(false);
    }

    @Override
    protected void showNativeAd() {

        if (mBannerListener != null) {
            // Native ads are not served by this adapter; the banner listener, if set, is told the
            // request is invalid.
            mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
        }
    }
    //shows rewarded ad from adcolony

    @Override
    protected void showRewardedAd() {
        ElmeliaLogger.d(TAG, "show Rewarded Ad..");
        // Plays only an unexpired cached ad. Otherwise it reports `AD_EXPIRED` when a cached ad
        // exists but has expired, and `INTERNAL_ERROR` when none exists.
        if (hasFullScreenAd(true)) {
            sAdColonyRewarded.show();
        } else {
            mAdColonyInterstitialAdListener.onRewardedVideoFailed(this, sAdColonyRewarded,
                    (sAdColonyRewarded != null && sAdColonyRewarded.isExpired()) ?
                            LVDOConstants.LVDOErrorCode.AD_EXPIRED : LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }


    @Override
    protected boolean isAutoCloseSupported() {

        // Only rewarded video supports auto-close, which matches the timer that `onOpened` starts
        // only in rewarded mode.
        if (getAdType().equals("rewardvideo")) {
            return true;
        } else {
            return false;
        }


    }

    @Override
    protected void showPushdownAd() {

    }

    @Override
    protected void showInterstitialAd() {
        if (hasFullScreenAd(false)) {
            sAdColonyInterstitial.show();
        } else {
            // Same failure codes as `showRewardedAd`: an expired cached ad gives `AD_EXPIRED`, and
            // a missing one gives `INTERNAL_ERROR`.
            if (sAdColonyInterstitial != null && sAdColonyInterstitial.isExpired()) {
                mAdColonyInterstitialAdListener.onInterstitialFailed(this, sAdColonyInterstitial, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
            } else {
                mAdColonyInterstitialAdListener.onInterstitialFailed(this, sAdColonyInterstitial, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }


    @Override
    protected void showBannerAd() {
        if (mBannerListener != null) {
            mBannerListener.onBannerAdFailed(this, null, LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
        }
    }

    @Override
    protected void clear() {

    }

    @Override
    protected void pause() {

    }

    @Override
    protected void resume() {

    }

    /**
     * Called by the listener on each fill, so the newest filled ad always replaces the cached one
     * of its kind.
     */
    void setInterstitialAdInstance(AdColonyInterstitial ad, boolean isRewardAd) {
        if (isRewardAd) {
            sAdColonyRewarded = ad;
        } else {
            sAdColonyInterstitial = ad;
        }
    }


}
