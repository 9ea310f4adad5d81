/*
 * Routes Tapjoy connect, placement and video callbacks to the mediator's interstitial or
 * rewarded-video listener, chosen by the isRewarded flag fixed at construction. A listener built
 * with a null mediator serves a prefetch: its callbacks only log, and a finished request triggers
 * the overridable onRequestDone hook. TapjoyMediator later calls reset to attach the mediator that
 * is loading, after which the same listener drives that mediator's callbacks. Currency and
 * purchase callbacks only log.
 */
package com.elmelia.ads.lw;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJPlacementVideoListener;
import com.tapjoy.Tapjoy;

class TapjoyListener implements TJConnectListener,
        TJPlacementListener,
        TJPlacementVideoListener,
        TJEarnedCurrencyListener,
        TJGetCurrencyBalanceListener {

    /**
     * Fixed per instance; in every forwarding callback, true selects mMediationRewardVideoListener
     * and false selects mInterstitialListener.
     */
    private boolean isRewarded;
    /**
     * Null while the listener serves a prefetch; each forwarding callback checks it first and
     * stops, or calls onRequestDone, when it is null.
     */
    private Mediator mediator;
    private static final String TAG = "TapjoyMediator";

    TapjoyListener(Mediator mediator, boolean isRewarded) {
        this.isRewarded = isRewarded;
        this.mediator = mediator;
    }

    /**
     * A failed connect becomes INTERNAL_ERROR for the attached mediator, with no placement passed.
     */
    @Override
    public void onConnectFailure() {
        ElmeliaLogger.e(TAG, "onConnectFailure. mediator: " + mediator);
        if (mediator == null) return;
        if (isRewarded) {
            mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        } else {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }


    @Override
    public void onConnectSuccess() {
        ElmeliaLogger.d(TAG, "onConnectSuccess. mediator: " + mediator);
    }


    /**
     * Dismissal is forwarded with its placement to the matching listener.
     */
    @Override
    public void onContentDismiss(TJPlacement placement) {
        ElmeliaLogger.d(TAG, "onContentDismiss. placement: " + placement.getName()  + " mediator: " + mediator);
        if (mediator == null) return;
        if (isRewarded) {
            mediator.mMediationRewardVideoListener.onRewardedVideoDismissed(mediator, placement);
        } else {
            mediator.mInterstitialListener.onInterstitialDismissed(mediator, placement);
        }
    }


    /**
     * Readiness is not forwarded; loaded is reported from onRequestSuccess.
     */
    @Override
    public void onContentReady(TJPlacement placement) {
        ElmeliaLogger.d(TAG, "onContentReady.  placement: " + placement.getName() + " mediator: " + mediator);
    }


    @Override
    public void onContentShow(TJPlacement placement) {
        ElmeliaLogger.d(TAG, "onContentShow. placement: " + placement.getName() + " mediator: " + mediator);
    }

    @Override
    public void onEarnedCurrency(String currencyName, int amount) {
        ElmeliaLogger.d(TAG, "onEarnedCurrency " + amount + " " + currencyName + " mediator: " + mediator);
    }

    @Override
    public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
        ElmeliaLogger.d(TAG, "onGetCurrencyBalanceResponse. " + balance + " " + currencyName + " mediator: " + mediator);
    }

    @Override
    public void onGetCurrencyBalanceResponseFailure(String error) {
        ElmeliaLogger.d(TAG, "onGetCurrencyBalanceResponseFailure. " + error + " mediator: " + mediator);
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {
        ElmeliaLogger.d(TAG, "onPurchaseRequest. mediator: " + mediator);
    }


    /**
     * Any request error is reported as NO_FILL, whatever the Tapjoy error code. Without a mediator
     * the prefetch hook runs instead, so a chained prefetch still proceeds after a failure.
     */
    @Override
    public void onRequestFailure(TJPlacement placement, TJError error) {
        ElmeliaLogger.d(TAG, "onRequestFailure. placement: " + placement.getName() + " failed with error: " + error.message + "...error code..." + error.code + " mediator: " + mediator);
        if (mediator == null) {
            onRequestDone();
            return;
        }
        if (isRewarded) {
            mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
        } else {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
        }
    }

    /**
     * Rebinds this listener to the mediator now loading, so callbacks from a placement requested
     * earlier reach it; the isRewarded flag stays as built.
     */
    void reset(Mediator mediator) {
        this.mediator = mediator;
    }

    /**
     * A successful request can still carry no content: isContentAvailable true reports loaded, and
     * false reports a NO_FILL failure, for either kind.
     */
    @Override
    public void onRequestSuccess(TJPlacement placement) {
        ElmeliaLogger.d(TAG, "onRequestSuccess.  isContentAvailable: " + placement.isContentAvailable() + " placement: " + placement.getName() + " mediator: " + mediator);
        if (mediator == null) {
            onRequestDone();
            return;
        }
        if (placement.isContentAvailable()) {
            if (isRewarded) {
                mediator.mMediationRewardVideoListener.onRewardedVideoLoaded(mediator, placement);
            } else {
                mediator.mInterstitialListener.onInterstitialLoaded(mediator, placement);
            }
        } else {
            if (isRewarded) {
                mediator.mMediationRewardVideoListener.onRewardedVideoFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
            } else {
                mediator.mInterstitialListener.onInterstitialFailed(mediator, placement, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
        }

    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
        ElmeliaLogger.d(TAG, "onRewardRequest ... mediator: " + mediator);
    }


    /**
     * For rewarded video, the balance is queried with this listener as receiver (its response only
     * logs) before completion is reported. The session is ended for both kinds whenever a mediator
     * is attached.
     */
    @Override
    public void onVideoComplete(TJPlacement placement) {
        ElmeliaLogger.d(TAG, "onVideoComplete: " + placement.getName() + " mediator: " + mediator);
        if (mediator == null) return;
        if (isRewarded) {
            Tapjoy.getCurrencyBalance(this);
            mediator.mMediationRewardVideoListener.onRewardedVideoCompleted(mediator, null);
        }
        Tapjoy.endSession();
    }


    /**
     * Playback errors map to VIDEO_PLAYBACK_ERROR: a shown-error for rewarded video and a plain
     * failure for interstitials.
     */
    @Override
    public void onVideoError(TJPlacement placement, String error) {
        ElmeliaLogger.d(TAG, "onVideoError: " + error + " for " + placement.getName() + " mediator: " + mediator);
        if (mediator == null) return;
        if (isRewarded) {
            mediator.mMediationRewardVideoListener.onRewardedVideoShownError(mediator, null, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
        } else {
            mediator.mInterstitialListener.onInterstitialFailed(mediator, null, LVDOConstants.LVDOErrorCode.VIDEO_PLAYBACK_ERROR);
        }
    }


    /**
     * Video start is what reports the ad as shown; onContentShow only logs.
     */
    @Override
    public void onVideoStart(TJPlacement placement) {
        ElmeliaLogger.d(TAG, "onVideoStart: " + placement.getName() + " mediator: " + mediator);
        if (mediator == null) return;
        if (isRewarded) {
            mediator.mMediationRewardVideoListener.onRewardedVideoShown(mediator, placement);
        } else {
            mediator.mInterstitialListener.onInterstitialShown(mediator, placement);
        }
    }

    // Called when a request finishes while no mediator is attached (prefetch).
    void onRequestDone() {
    }
}
