/*
 * Mediates Tapjoy interstitial and rewarded-video ads through two static placements shared by all
 * instances, which act as a cache between init and later loads. init connects the SDK and, when
 * given an Activity, prefetches placements with mediator-less TapjoyListeners. loadInterstitialAd
 * and loadRewardedAd reuse a ready cached placement by resetting its listener to this mediator, or
 * else request a new one. The show methods play a ready placement, and all outcomes reach the
 * mediation listeners through TapjoyListener.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;
import java.util.List;

public class TapjoyMediator extends Mediator {

    private static final String TAG = "TapjoyMediator";

    /**
     * Static, so a placement prefetched during init or loaded by one instance can be shown or
     * reused by another; each fresh load replaces it.
     */
    private static TJPlacement interstitialPlacement;

    /**
     * Same sharing rule as interstitialPlacement, for rewarded video.
     */
    private static TJPlacement rewardedPlacement;

    public TapjoyMediator(Partner partner, Context context) {
        super(partner, context);
    }

    /**
     * Connects with SDK logging off and a listener that only logs, so no placement is requested
     * and no mediation callback fires. Used when no Activity is available or when a load finds the
     * SDK disconnected.
     */
    private void initializeOnly(Context context, String sdkKey) {
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
        connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

        Tapjoy.connect(context.getApplicationContext(), sdkKey, connectFlags, new TJConnectListener() {

            @Override
            public void onConnectFailure() {

                ElmeliaLogger.d(TAG, "onConnectFailure");
            }

            @Override
            public void onConnectSuccess() {

                ElmeliaLogger.d(TAG, "onConnectSuccess");
            }
        });
    }


    /**
     * Any error from reading or setting the user id is logged and swallowed, so init continues; an
     * empty or null id leaves Tapjoy's user id unset.
     */
    private void setTapjoyUserId(Context context) {
        try {
            String userId = Chocolate.getUserId(context);
            if (!TextUtils.isEmpty(userId))
                Tapjoy.setUserID(Chocolate.getUserId(context));

        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "", e);
        }
    }

    /**
     * Behaviour depends on connection state and context. If already connected, nothing is done
     * past the user id. If disconnected with a non-Activity context, it only connects. If
     * disconnected with an Activity, it connects and prefetches. The SDK key comes from the first
     * partner, so the list must be non-empty whenever Tapjoy is not yet connected.
     */
    @Override
    protected void init(Context context, List<Partner> adPartners) {

        boolean isActivity = context instanceof Activity;
        setTapjoyUserId(context);

        if (Tapjoy.isConnected() == false && isActivity == false) {
            initializeOnly(context, adPartners.get(0).getSdkKey());
            return;
        }
        if (Tapjoy.isConnected() == false && isActivity == true) {
            String rewardedPlacementName = null;
            String interstitialPlacementName = null;
            // When several partners share a type, the last one's placement name wins; partners of
            // other types are ignored.
            for (Partner partner : adPartners) {
                if (partner.getType().equals("rewardvideo")) {
                    rewardedPlacementName = partner.getAdPlacement();
                } else if (partner.getType().equals("interstitial")) {
                    interstitialPlacementName = partner.getAdPlacement();
                }
            }
            if (Tapjoy.isConnected() == false && isActivity == true) {

                Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
                connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "false");

                // Copied into final locals so the anonymous connect listener can capture them.
                final String finalInterstitialPlacementName = interstitialPlacementName;
                final String finalRewardedPlacementName = rewardedPlacementName;

                Tapjoy.connect(context.getApplicationContext(), adPartners.get(0).getSdkKey(), connectFlags, new TJConnectListener() {

                    @Override
                    public void onConnectFailure() {
                        ElmeliaLogger.d(TAG, "init. onConnectFailure");
                    }

                    @Override
                    public void onConnectSuccess() {
                        TJPlacementListener interstitialListener;
                        TJPlacementListener rewardedListener;

                        try {
                            ElmeliaLogger.d(TAG, "init. onConnectSuccess");
                            // The cast holds because this branch runs only for an Activity
                            // context; prefetch placements are requested only after connect
                            // succeeds.
                            Tapjoy.setActivity((Activity) context);

                            // With both placements present, the interstitial request starts only
                            // from the rewarded listener's onRequestDone. That hook fires because
                            // these listeners have no mediator, so the two requests never overlap.
                            // An interstitial load that started meanwhile keeps its placement.
                            if (finalRewardedPlacementName != null
                                    && finalInterstitialPlacementName != null) {

                                // prefetch the interstitial once the rewarded request has finished
                                rewardedListener = new TapjoyListener(null, true) {
                                    @Override
                                    void onRequestDone() {
                                        if (interstitialPlacement != null) return;
                                        try {
                                            TJPlacementListener interstitialListener = new TapjoyListener(null, false);
                                            interstitialPlacement = Tapjoy.getPlacement(finalInterstitialPlacementName, interstitialListener);
                                            interstitialPlacement.requestContent();
                                        } catch (Throwable t) {
                                            ElmeliaLogger.e(TAG, "init with prefetch failed (2)", t);
                                        }
                                    }
                                };
                                // The rewarded placement is stored before requestContent, so a
                                // later loadRewardedAd can find it and reset its listener.
                                rewardedPlacement = Tapjoy.getPlacement(finalRewardedPlacementName, rewardedListener);
                                rewardedPlacement.requestContent();
                            } else if (finalRewardedPlacementName != null) {
                                rewardedListener = new TapjoyListener(null, true);
                                rewardedPlacement = Tapjoy.getPlacement(finalRewardedPlacementName, rewardedListener);
                                rewardedPlacement.requestContent();
                            } else if (finalInterstitialPlacementName != null) {
                                interstitialListener = new TapjoyListener(null, false);
                                interstitialPlacement = Tapjoy.getPlacement(finalInterstitialPlacementName, interstitialListener);
                                interstitialPlacement.requestContent();
                            }

                        } catch (Throwable t) {
                            // Any failure in the prefetch is only logged; a later load with no
                            // ready placement requests content itself.
                            ElmeliaLogger.e(TAG, "init with prefetch failed (1)", t);
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void loadInterstitialAd() {

        // A disconnected SDK fails this request with INTERNAL_ERROR at once while initializeOnly
        // starts a new connect, so a later load can succeed.
        if (!Tapjoy.isConnected()) {
            ElmeliaLogger.w(TAG, "loadInterstitialAd. not connected to tapjoy.  will re-attempt.  no-fill this request.");
            initializeOnly(mContext, mPartner.getSdkKey());
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }


        // mContext must be an Activity here, or the cast throws.
        Tapjoy.setActivity((Activity) mContext);

        // Reuse needs ready content and an attached listener; the cast assumes that listener is a
        // TapjoyListener, as every placement made in this class has. reset points the listener at
        // this mediator, and it is also set as video listener so start, completion and error reach
        // this instance. Loaded is reported at once with a null placement.
        if (interstitialPlacement != null && interstitialPlacement.isContentReady()) {
            if (interstitialPlacement.getListener() != null) {
                TapjoyListener listener = (TapjoyListener) interstitialPlacement.getListener();
                listener.reset(this);
                interstitialPlacement.setVideoListener(listener);

                ElmeliaLogger.d(TAG, "loadInterstitialAd.  cached tapjoy ad available. " + mPartner.getAdPlacement());
                if (mInterstitialListener != null) {
                    mInterstitialListener.onInterstitialLoaded(this, null);
                }
                return;
            }

        }

        ElmeliaLogger.d(TAG, "loadInterstitialAd: " + mPartner.getAdPlacement());
        // Otherwise a new placement with a listener bound to this mediator replaces the shared
        // one; onRequestSuccess or onRequestFailure reports the outcome.
        TapjoyListener listener = new TapjoyListener(this, false);
        interstitialPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), listener);
        interstitialPlacement.setVideoListener(listener);
        interstitialPlacement.requestContent();
    }

    @Override
    protected void loadRewardedAd() {

        if (!Tapjoy.isConnected()) {
            ElmeliaLogger.w(TAG, "loadRewardedAd. not connected to tapjoy.  will re-attempt.  no-fill this request.");
            initializeOnly(mContext, mPartner.getSdkKey());
            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
            return;
        }
        Tapjoy.setActivity((Activity) mContext);

        // Same reuse as loadInterstitialAd, plus registering the listener for earned-currency
        // events on the Tapjoy class as a whole.
        if (rewardedPlacement != null && rewardedPlacement.isContentReady()) {
            if (rewardedPlacement.getListener() != null) {
                TapjoyListener listener = (TapjoyListener) rewardedPlacement.getListener();
                listener.reset(this);
                rewardedPlacement.setVideoListener(listener);
                Tapjoy.setEarnedCurrencyListener(listener);
                ElmeliaLogger.d(TAG, "loadRewardedAd.  cached tapjoy ad available. " + mPartner.getAdPlacement());
                if (mMediationRewardVideoListener != null) {
                    mMediationRewardVideoListener.onRewardedVideoLoaded(this, null);
                }
                return;
            }

        }

        ElmeliaLogger.d(TAG, "loadRewardedAd: " + mPartner.getAdPlacement());
        TapjoyListener listener = new TapjoyListener(this, true);
        rewardedPlacement = Tapjoy.getPlacement(mPartner.getAdPlacement(), listener);
        rewardedPlacement.setVideoListener(listener);
        Tapjoy.setEarnedCurrencyListener(listener);
        rewardedPlacement.requestContent();
    }

    @Override
    protected void showRewardedAd() {
        // Only a placement whose content is ready is shown; otherwise the failure is reported as a
        // shown-error with INTERNAL_ERROR. Show, dismiss and completion follow through the
        // placement's TapjoyListener.
        if (rewardedPlacement != null && rewardedPlacement.isContentReady()) {
            rewardedPlacement.showContent();
        } else {
            ElmeliaLogger.d(TAG, "No direct play video to show");

            if (mMediationRewardVideoListener != null) {
                mMediationRewardVideoListener.onRewardedVideoShownError(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    protected void showInterstitialAd() {
        // Interstitials report a missing ready placement as a plain failure rather than a
        // shown-error.
        if (interstitialPlacement != null && interstitialPlacement.isContentReady()) {
            interstitialPlacement.showContent();
        } else {
            ElmeliaLogger.d(TAG, "No direct play video to show");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    protected void showPushdownAd() {
        // No pushdown ad associated with Tapjoy
    }

    @Override
    protected void showBannerAd() {
        // No Banner ad associated with Tapjoy
    }

    @Override
    protected void showNativeAd() {
        // No Native ad associated with Tapjoy
    }

    /**
     * Lifecycle hooks leave the static placements untouched, so cached content survives pause and
     * clear.
     */
    @Override
    protected void pause() {
    }

    @Override
    protected void resume() {
    }

    @Override
    protected void clear() {
    }
}
