/*
 * Adapts the Criteo SDK to the Mediator contract for interstitial, rewarded, banner ("inview",
 * served through showNativeAd) and preroll formats. Interstitial and rewarded ads and their fill
 * times live in static fields that every instance shares. A later mediator can therefore reuse an
 * ad that is under 59 minutes old: it rebinds the ad's MyCriteoListener through reset and replays
 * onAdFetched. Banners are cached in LVDOBannerPartnerHelper under the partner name and reused
 * only when they were built with the same Context. Each show method expects the matching load to
 * have produced an ad first.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.criteo.Criteo;
import com.criteo.sync.sdk.CriteoSync;
import com.criteo.view.CriteoBannerAd;
import com.criteo.view.CriteoInterstitialAd;

import java.util.List;

public class CriteoMediator extends Mediator {
    private static final String TAG = "CriteoMediator";


    /**
     * 59 minutes is 59 × 60 × 1000 = 3,540,000 ms; a cached ad counts as ready only while its age
     * is strictly below this.
     */
    private static final long MAX_CACHED_AD_AGE_MILLIS = 59L * 60L * 1000L;

    /**
     * Static, so it is shared by every CriteoMediator; 0 means the interstitial is either not
     * filled yet or already shown.
     */
    private static long interstitialFillTime = 0L;
    /**
     * Set by loadInterstitialAd, and destroyed and nulled by clearInterstitial on close, on a
     * failed request, or before a fresh request.
     */
    private static CriteoInterstitialAd interstitialAd;

    private static long rewardedFillTime = 0L;
    /**
     * Rewarded video uses the same CriteoInterstitialAd class, held in its own static slot with
     * its own fill time.
     */
    private static CriteoInterstitialAd rewardedAd;

    /**
     * Per instance, unlike the interstitial and rewarded slots; clear(), pause() and resume() act
     * only on this object.
     */
    private CriteoPrerollAd prerollAd;

    /**
     * Static, so Criteo.initialize runs once for all instances, not once per mediator.
     */
    private static boolean isInitialized;



    public CriteoMediator(Partner partner, Context context) {
        super(partner, context);
        ElmeliaLogger.d(TAG, "CriteoMediator " + partner.getType());

    }


    /**
     * Calls onDestroy before dropping the reference so the SDK can release the ad; when the field
     * is already null it does nothing.
     */
    private void clearInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.onDestroy();
            interstitialAd = null;
        }
    }
    private void clearRewarded() {
        if (rewardedAd != null) {
            rewardedAd.onDestroy();
            rewardedAd = null;
        }
    }



    /**
     * Returns an empty string rather than null so the equals checks in isAdReadyToShow never
     * dereference null and fall through to the superclass.
     */
    private String getAdType() {
        return mPartner != null && mPartner.getType() != null ? mPartner.getType() : "";
    }


    /**
     * Only the preroll is released; the static interstitial and rewarded ads stay alive for reuse
     * by later instances, and the banner stays in LVDOBannerPartnerHelper.
     */
    @Override
    protected void clear() {
        if (prerollAd != null) {
            prerollAd.cleanUp();
        }
    }

    @Override
    protected int minSDKIntVersion() {
        return Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * The partner type picks the readiness rule; any type other than "interstitial" or
     * "rewardvideo" defers to the superclass.
     */
    @Override
    protected boolean isAdReadyToShow() {
        if (getAdType().equals("interstitial")) {
            return isInterstitialAdReady();
        } else if (getAdType().equals("rewardvideo")) {
            return isRewardedAdReady();
        } else {
            return super.isAdReadyToShow();
        }
    }




    /**
     * Ready means an ad exists and was filled less than 59 minutes ago: filled at t and checked at
     * t+58 min gives 3,480,000 < 3,540,000, so true; at t+60 min it gives 3,600,000, so false.
     */
    private boolean isInterstitialAdReady() {
        // After a show, the fill time is 0. currentTimeMillis() - 0 is then far above
        // MAX_CACHED_AD_AGE_MILLIS, so an ad that has already been shown never counts as ready
        // again.
        return (interstitialAd != null) && (System.currentTimeMillis() - interstitialFillTime < MAX_CACHED_AD_AGE_MILLIS);
    }
    /**
     * Same age rule as interstitials, driven by rewardedFillTime, which showRewardedAd zeroes.
     */
    private boolean isRewardedAdReady() {
        return (rewardedAd != null) && (System.currentTimeMillis() - rewardedFillTime < MAX_CACHED_AD_AGE_MILLIS);
    }


    @Override
    protected void init(final Context context, List<Partner> partners) {


        // The flag is set before initialize runs, so a second call returns at once even if the
        // first threw.
        if (isInitialized) {
            return;
        }
        isInitialized = true;


        Criteo.initialize(context);

        // Consent is set to false only when GDPR applies; otherwise no consent call is made and
        // the SDK's own setting stands.
        if (Chocolate.isSubjectToGDPR(context)) {
            CriteoSync.setUserConsent(false);
        }
    }


    @Override
    protected void loadInterstitialAd() {

        // Cache hit: the existing listener is rebound to this mediator with recordTime false, so
        // the original fill time is kept and the 59-minute age is not restarted. onAdFetched is
        // then called directly, so the caller receives onInterstitialLoaded without a network
        // request. The cast holds because this class only ever builds interstitialAd with a
        // MyCriteoListener.
        if (isInterstitialAdReady()) {

            ElmeliaLogger.d(TAG, "loadInterstitialAd found in cache " + mPartner.getZoneId());

            MyCriteoListener listener = (MyCriteoListener)interstitialAd.getOnCriteoAdListener();
            listener.reset(this, "interstitial", false);
            listener.onAdFetched(Criteo.ADType.INTERSTITIAL);

        } else {
            // Destroys any expired or already-shown ad before the field is replaced.
            clearInterstitial();

            ElmeliaLogger.d(TAG, "loadInterstitialAd " + mPartner.getZoneId());
            MyCriteoListener listener = new MyCriteoListener(this, "interstitial", true);

            // The zone id must be a decimal integer once whitespace is trimmed; anything else
            // makes Integer.parseInt throw NumberFormatException out of this method.
            interstitialAd = new CriteoInterstitialAd(mContext, Integer.parseInt(mPartner.getZoneId().trim()), listener);
            interstitialAd.isTestMode(isTestModeEnabled());
            interstitialAd.requestAd();
        }
    }




    @Override
    protected void showInterstitialAd() {
        ElmeliaLogger.d(TAG, "showInterstitialAd");

        // Zeroing the fill time marks the ad as consumed, so isInterstitialAdReady turns false and
        // the next load makes a fresh request. interstitialAd is dereferenced without a check, so
        // a load must have set it.
        interstitialFillTime = 0L;

        interstitialAd.displayAd();
    }




    /**
     * Pushdown ads are not supported, so this does nothing.
     */
    @Override
    protected void showPushdownAd() {

    }

    @Override
    protected void loadRewardedAd() {

        // Same cache replay as interstitials; ADType.INTERSTITIAL is passed because the rewarded
        // ad is a Criteo interstitial object.
        if (isRewardedAdReady()) {

            ElmeliaLogger.d(TAG, "loadRewardedAd found in cache");

            MyCriteoListener listener = (MyCriteoListener)rewardedAd.getOnCriteoAdListener();
            listener.reset(this, "rewardvideo", false);
            listener.onAdFetched(Criteo.ADType.INTERSTITIAL);

        } else {
            ElmeliaLogger.d(TAG, "loadRewardedAd");

            // Building the listener before clearRewarded is harmless, since the listener reads
            // rewardedAd only when a callback fires.
            MyCriteoListener listener = new MyCriteoListener(this, "rewardvideo", true);

            clearRewarded();
            rewardedAd = new CriteoInterstitialAd(mContext, Integer.parseInt(mPartner.getZoneId().trim()), listener);
            rewardedAd.isTestMode(isTestModeEnabled());

            rewardedAd.requestAd();
        }
    }


    @Override
    protected void showRewardedAd() {
        ElmeliaLogger.d(TAG, "showRewardedAd() ");

        // Marks the rewarded ad as consumed so a later load requests a new one instead of
        // replaying this one.
        rewardedFillTime = 0L;
        rewardedAd.displayAd();
    }

    /**
     * Reports to the listeners of the mediator it serves and reads the shared ad fields. myAdType
     * picks the branch. Types other than "interstitial", "rewardvideo" and "inview" are ignored.
     */
    private class MyCriteoListener implements Criteo.OnCriteoAdListener {
        /**
         * Rebound by reset when another mediator picks up a cached ad, so callbacks reach the
         * mediator that most recently loaded it.
         */
        CriteoMediator mediator;
        String myAdType;
        /**
         * True only for listeners created for a fresh request; replays from the cache pass false
         * so the first fill time survives.
         */
        boolean doRecordFillTime;

        MyCriteoListener(CriteoMediator parent, String type, boolean recordTime) {
            this.mediator = parent;
            myAdType = type;
            doRecordFillTime = recordTime;
        }

        /**
         * Used only on cache hits; it swaps the owner and type in place, because the SDK ad keeps
         * its original listener object.
         */
        void reset(CriteoMediator newParent, String newType, boolean recordTime) {
            this.mediator = newParent;
            myAdType = newType;
            doRecordFillTime = recordTime;
        }


        @Override
        public void onAdClicked(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdClicked " + myAdType);
            // Clicks are forwarded for interstitial and inview only; the rewardvideo branch is
            // empty, so rewarded clicks are just logged.
            if (myAdType.equals("interstitial")) {
                if (mediator.mInterstitialListener != null) {
                    mediator.mInterstitialListener.onInterstitialClicked(mediator, interstitialAd);
                }
            } else if (myAdType.equals("rewardvideo")) {

            } else if (myAdType.equals("inview")) {
                if (mediator.mBannerListener != null) {
                    mediator.mBannerListener.onBannerAdClicked(mediator, mediator.criteoBannerAd);
                }
            }
        }

        @Override
        public void onAdClosed(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdClosed " + myAdType);

            if (myAdType.equals("interstitial")) {
                // Closing destroys the shared ad so the next load must request a new one.
                // Dismissal is reported with a null ad.
                clearInterstitial();
                if (mediator.mInterstitialListener != null) {
                    mediator.mInterstitialListener.onInterstitialDismissed(mediator, null);
                }
            } else if (myAdType.equals("rewardvideo")) {
                clearRewarded();
                if (mediator.mMediationRewardVideoListener != null) {
                    // Every rewarded close reports completion first and then dismissal, whether or
                    // not the video was watched to the end.
                    mediator.mMediationRewardVideoListener.onRewardedVideoCompleted(mediator, null);
                    mediator.mMediationRewardVideoListener.onRewardedVideoDismissed(mediator, null);
                }
            } else if (myAdType.equals("inview")) {
                if (mediator.mBannerListener != null) {
                    mediator.mBannerListener.onBannerAdClosed(mediator, mediator.criteoBannerAd);
                }
            }
        }

        @Override
        public void onAdDisplayNoAd(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdDisplayNoAd " + myAdType);

            // A failed display leaves the ad in place; interstitials report NO_FILL, rewarded
            // reports a shown error with INTERNAL_ERROR, and inview reports nothing.
            if (myAdType.equals("interstitial")) {
                if (mediator.mInterstitialListener != null) {
                    mediator.mInterstitialListener.onInterstitialFailed(mediator, interstitialAd, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            } else if (myAdType.equals("rewardvideo")) {
                if (mediator.mMediationRewardVideoListener != null) {
                    mediator.mMediationRewardVideoListener.onRewardedVideoShownError(mediator, rewardedAd, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }
        }

        @Override
        public void onAdDisplayed(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdDisplayed " + myAdType);
            if (myAdType.equals("interstitial")) {
                if (mediator.mInterstitialListener != null) {
                    mediator.mInterstitialListener.onInterstitialShown(mediator, interstitialAd);
                }
            } else if (myAdType.equals("rewardvideo")) {
                if (mediator.mMediationRewardVideoListener != null) {
                    mediator.mMediationRewardVideoListener.onRewardedVideoShown(mediator, rewardedAd);
                }
            } else if (myAdType.equals("inview")) {

            }

        }

        @Override
        public void onAdFetched(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdFetched " + myAdType);
            if (myAdType.equals("interstitial")) {
                // Fill time is recorded only for fresh requests; this timestamp is what
                // isInterstitialAdReady measures the 59 minutes from.
                if (doRecordFillTime) {
                    interstitialFillTime = System.currentTimeMillis();
                }

                if (mediator.mInterstitialListener != null) {
                    mediator.mInterstitialListener.onInterstitialLoaded(mediator, interstitialAd);
                }
            } else if (myAdType.equals("rewardvideo")) {
                if (doRecordFillTime) {
                    rewardedFillTime = System.currentTimeMillis();
                }
                if (mediator.mMediationRewardVideoListener != null) {
                    mediator.mMediationRewardVideoListener.onRewardedVideoLoaded(mediator, rewardedAd);
                }
            } else if (myAdType.equals("inview")){
                // Every banner fetch, including a replay from the cache, stores the view under the
                // partner name so a later showNativeAd can reuse it.
                LVDOBannerPartnerHelper.put(mediator.mPartner.getPartnerName(), mediator.criteoBannerAd);

                if (mediator.mBannerListener != null) {
                    // displayAd runs only when a banner listener is set, and any Throwable from it
                    // or from the loaded callback becomes onBannerAdFailed with INTERNAL_ERROR.
                    try {
                        mediator.criteoBannerAd.displayAd();
                        mediator.mBannerListener.onBannerAdLoaded(mediator, mediator.criteoBannerAd);
                    } catch (Throwable e) {
                        mediator.mBannerListener.onBannerAdFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                    }

                }
            }
        }

        @Override
        public void onAdRequest(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdRequest " + myAdType);
        }

        @Override
        public void onAdRequestFailed(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdRequestFailed " + myAdType);

            // A failed request destroys the shared ad, so readiness stays false until a new load
            // succeeds.
            if (myAdType.equals("interstitial")) {
                clearInterstitial();
                if (mediator.mInterstitialListener != null) {
                    mediator.mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            } else if (myAdType.equals("rewardvideo")) {
                clearRewarded();
                if (mediator.mMediationRewardVideoListener != null) {
                    mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            } else if (myAdType.equals("inview")) {
                if (mediator.mBannerListener != null) {
                    mediator.mBannerListener.onBannerAdFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }


        }

        @Override
        public void onAdRequestFiltered(Criteo.ADType adType) {
            ElmeliaLogger.d(TAG, "onAdRequestFiltered " + myAdType);
        }
    }





    /**
     * Set either from the partner cache or by a new request in showNativeAd; the inview callbacks
     * read it through the mediator field.
     */
    private CriteoBannerAd criteoBannerAd;

    /**
     * Does nothing; banners are requested and displayed through showNativeAd and the inview
     * listener.
     */
    @Override
    protected void showBannerAd() {

    }

    @Override
    protected void showNativeAd() {
        ElmeliaLogger.d(TAG, "showNativeAd " + mPartner.getZoneId());


        try {
            // A cached view is reused only when it was built with the same Context as this
            // mediator; one from another Context is evicted so it is not attached elsewhere.
            View v = LVDOBannerPartnerHelper.get(mPartner.getPartnerName());

            if (v != null) {
                if (v.getContext() != null && v.getContext().equals(mContext)) {

                    ElmeliaLogger.d(TAG, "BannerCache. found banner view in cache: " + v + " for key: " + mPartner.getPartnerName());
                    // The cast assumes the cache holds a CriteoBannerAd under this key; a failed
                    // cast or lookup is caught below and the code falls through to a new request.
                    criteoBannerAd = (CriteoBannerAd)v;

                    MyCriteoListener listener = (MyCriteoListener)criteoBannerAd.getOnCriteoAdListener();
                    listener.reset(this, "inview", false);

                    // Replays the fetch so the view is re-cached and displayed and
                    // onBannerAdLoaded fires, without a network request.
                    listener.onAdFetched(Criteo.ADType.BANNER);

                    return;
                } else {
                    //clear so we don't use it again
                    ElmeliaLogger.w(TAG, "BannerCache. found banner view in cache, but different original context. " +
                            " view context: " + v.getContext() + " current: " + mContext + " for key: " + mPartner.getPartnerName());
                    LVDOBannerPartnerHelper.remove(mPartner.getPartnerName());
                }
            }
        } catch (Throwable t) {
            // After logging, execution continues to build and request a new banner.
            ElmeliaLogger.e(TAG, "cached native ad failed: " + t);
        }


        // The 300x250 dp slot in pixels: density 2.625 gives 787x656 px, 1.5 gives 450x375 px.
        float density = mContext.getResources().getDisplayMetrics().density;


        criteoBannerAd = new CriteoBannerAd(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((int) (300 * density), (int) (250 * density));
        criteoBannerAd.setLayoutParams(params);

        MyCriteoListener listener = new MyCriteoListener(this, "inview", true);
        // The zone id is parsed as an integer here; initialization runs before isTestMode and
        // requestAd.
        criteoBannerAd.OnCriteoAdInitialization(mContext, Integer.parseInt(mPartner.getZoneId().trim()), listener);
        criteoBannerAd.isTestMode(isTestModeEnabled());
        criteoBannerAd.requestAd();
    }



    // ## Prerolls

    @Override
    protected void loadPreRollAd() {

        // Preroll needs an Activity; with any other Context, failure is reported at once with
        // INTERNAL_ERROR and nothing is created.
        if (!(mContext instanceof Activity)) {
            if (mPrerollVideoListener != null) {
                mPrerollVideoListener.onPrerollAdFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }


        // Each load builds a new preroll object that replaces the field; clear(), pause() and
        // resume() act on whichever object was built last.
        prerollAd = new CriteoPrerollAd((Activity) mContext);
        // Set the time to skip to 7 seconds
        prerollAd.setSkipIn(7000L);
        // Show the mute button
        prerollAd.showMuteButton(true);


        // Set preroll listener
        prerollAd.loadAd(new Criteo.OnCriteoAdListener() {
            @Override
            public void onAdClicked(Criteo.ADType adType) {
                ElmeliaLogger.i(TAG, "onAdClicked");

                if (mPrerollVideoListener != null) {
                    mPrerollVideoListener.onPrerollAdClicked(CriteoMediator.this, prerollAd.getExternalAdView());
                }
            }

            @Override
            public void onAdClosed(Criteo.ADType adType) {

                ElmeliaLogger.i(TAG, "onAdClosed");
                if (mPrerollVideoListener != null) {
                    // Closing the preroll is reported as completion; no separate dismissal
                    // callback is sent.
                    mPrerollVideoListener.onPrerollAdCompleted(CriteoMediator.this, prerollAd.getExternalAdView());
                }

            }

            @Override
            public void onAdDisplayNoAd(Criteo.ADType adType) {

                ElmeliaLogger.i(TAG, "onAdDisplayNoAd");

                if (mPrerollVideoListener != null) {
                    mPrerollVideoListener.onPrerollAdFailed(CriteoMediator.this, prerollAd.getExternalAdView(), LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                }
            }

            @Override
            public void onAdDisplayed(Criteo.ADType adType) {

                ElmeliaLogger.i(TAG, "onAdDisplayed");

                if (mPrerollVideoListener != null) {
                    mPrerollVideoListener.onPrerollAdShown(CriteoMediator.this, prerollAd.getExternalAdView());
                }
            }

            @Override
            public void onAdFetched(Criteo.ADType adType) {

                ElmeliaLogger.i(TAG, "onAdFetched");
                if (mPrerollVideoListener != null) {
                    mPrerollVideoListener.onPrerollAdLoaded(CriteoMediator.this, prerollAd.getExternalAdView());
                }
            }

            @Override
            public void onAdRequest(Criteo.ADType adType) {
                ElmeliaLogger.i(TAG, "onAdRequest");
            }

            @Override
            public void onAdRequestFailed(Criteo.ADType adType) {

                ElmeliaLogger.i(TAG, "onAdRequestFailed");

                if (mPrerollVideoListener != null) {
                    // A failed request reports NO_FILL; unlike the other formats, the zone id
                    // below is passed as a raw string and not parsed.
                    mPrerollVideoListener.onPrerollAdFailed(CriteoMediator.this, prerollAd.getExternalAdView(), LVDOConstants.LVDOErrorCode.NO_FILL);
                }
            }

            @Override
            public void onAdRequestFiltered(Criteo.ADType adType) {

                ElmeliaLogger.i(TAG, "onAdRequestFiltered");
            }

        }, mPartner.getZoneId());

    }


    /**
     * prerollAd is dereferenced without a check, so loadPreRollAd must have run with an Activity
     * Context.
     */
    @Override
    protected void showPreRollAd(PreRollVideoAd preRollVideoAd) {

        // A null preRollVideoAd skips attaching the view, but showAd() still runs.
        if (preRollVideoAd != null) {
            preRollVideoAd.removeAllViews();
            preRollVideoAd.addView(prerollAd.getExternalAdView());
        }

        // Show the preroll
        prerollAd.showAd();
        // Shown is reported as soon as showAd is called, not only when the SDK's onAdDisplayed
        // arrives.
        if (mPrerollVideoListener != null) {
            mPrerollVideoListener.onPrerollAdShown(CriteoMediator.this, prerollAd.getExternalAdView());
        }
    }

    /**
     * Pause and resume are forwarded only to the preroll; other formats are left to the SDK.
     */
    @Override
    protected void pause() {
        if (prerollAd != null) {
            prerollAd.pause();
        }

    }

    @Override
    protected void resume() {
        if (prerollAd != null) {
            prerollAd.resume();
        }

    }
}
