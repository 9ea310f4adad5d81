/*
 * Turns AdColony full-screen callbacks into this SDK's `BaseAdListener` notifications, in a mode
 * fixed by the constructor chosen: rewarded video or interstitial. The inner
 * `InterstitialListener` serves as both the AdColony interstitial listener and the reward
 * listener, and every callback branches on `isRewardAd`. On fill it stores the ad in the
 * mediator's static cache through `setInterstitialAdInstance` before reporting the load. For
 * rewarded ads with auto-close on, `onOpened` starts a 15 second main-thread timer that cancels
 * the ad and runs `onClosed`. The timer and a user close share `isDismissed`.
 */
package com.elmelia.ads.lw;

import android.os.Handler;
import android.os.Looper;

import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;

class AdColonyInterstitialAdListener extends BaseAdListener {
    private static final String TAG = "AdColonyMediator";
    /**
     * Package-private because `AdColonyMediator` passes this object straight to
     * `AdColony.requestInterstitial`, `setListener` and `setRewardListener`.
     */
    InterstitialListener interstitialListener;
    private boolean isRewardAd;
    /**
     * Set only on a rewarded close and never cleared, so once the user closes the ad, any pending
     * auto-close timer does nothing.
     */
    private boolean isDismissed;

    AdColonyInterstitialAdListener(AdColonyMediator adColonyMediator, Partner partner, MediationInterstitialListener interstitialListener) {
        super(adColonyMediator, partner, interstitialListener);
        // Interstitial mode: `isRewardAd` stays false, so every callback routes to the
        // `onInterstitial*` methods.
        this.interstitialListener = new InterstitialListener(adColonyMediator);
        isRewardAd = false;
    }

    AdColonyInterstitialAdListener(AdColonyMediator adColonyMediator, Partner partner, MediationRewardVideoListener mediationRewardVideoListener) {
        super(adColonyMediator, partner, mediationRewardVideoListener);
        this.interstitialListener = new InterstitialListener(adColonyMediator);
        // Rewarded mode: the same callbacks route to the `onRewardedVideo*` methods instead.
        isRewardAd = true;
    }


    /**
     * An inner, non-static class, so it reads the outer `isRewardAd` and `isDismissed`. It also
     * reaches `mMediator` and the `on*` helpers through the outer object.
     */
    class InterstitialListener extends AdColonyInterstitialListener implements AdColonyRewardListener {
        private AdColonyMediator adColonyMediator;

        InterstitialListener(AdColonyMediator adColonyMediator) {
            this.adColonyMediator = adColonyMediator;
        }

        @Override
        public void onClosed(AdColonyInterstitial ad) {
            ElmeliaLogger.d(TAG, "AdColony ad onClosed ... is reward ad ..." + isRewardAd);
            // Also reached from the auto-close timer with a null ad, so the dismissal helpers may
            // receive null. Any throwable is logged rather than passed back to AdColony or the
            // timer.
            try {
                if (isRewardAd) {
                    isDismissed = true;
                    onRewardedVideoDismissed(mMediator, ad);
                } else {
                    onInterstitialDismissed(mMediator, ad);
                }
            } catch (Throwable th) {
                ElmeliaLogger.e(TAG, "onClosed failed: " + th);
            }
        }

        @Override
        public void onExpiring(AdColonyInterstitial ad) {
            ElmeliaLogger.d(TAG, "AdColony ad onExpiring ... is reward ad ..." + isRewardAd);
        }

        @Override
        public void onIAPEvent(AdColonyInterstitial ad, String productId, int engagementType) {
            ElmeliaLogger.d(TAG, "AdColony ad onIAPEvent ... is reward ad ..." + isRewardAd);
        }

        @Override
        public void onLeftApplication(AdColonyInterstitial ad) {
            ElmeliaLogger.d(TAG, "AdColony ad onLeftApplication ... is reward ad ..." + isRewardAd);
        }

        @Override
        public void onOpened(AdColonyInterstitial ad) {
            ElmeliaLogger.d(TAG, "AdColony ad onOpened ... is reward ad ..." + isRewardAd);
            if (isRewardAd) {
                onRewardedVideoShown(mMediator, ad);
                // Auto-close applies only to rewarded ads. The delay is 15 * 1000 = 15000 ms, and
                // posting to the main looper runs the cancel on the UI thread whichever thread
                // delivered `onOpened`.
                if(mMediator.isAutoClose()) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A user close before the timer fires sets isDismissed, which
                            // prevents a second dismissal.
                            if(!isDismissed) {
                                ((AdColonyMediator)mMediator).dismissRewardedAd();
                                onClosed(null);
                            }
                        }
                    }, 15*1000);
                }
            } else {
                onInterstitialShown(mMediator, ad);
            }
        }

        @Override
        public void onClicked(AdColonyInterstitial ad) {
            ElmeliaLogger.d(TAG, "AdColony ad onClicked ... is reward ad ..." + isRewardAd);
            // Clicks on rewarded ads are logged but never forwarded.
            if (!isRewardAd) {
                onInterstitialClicked(mMediator, ad);
            }
        }

        @Override
        public void onRequestFilled(AdColonyInterstitial ad) {
            ElmeliaLogger.d(TAG, "AdColony ad onRequestFilled ... is reward ad ..." + isRewardAd);
            // Stores the ad first, so that `isAdReadyToShow` and the show methods can find it in
            // the mediator's cache by the time listeners hear of the load.
            adColonyMediator.setInterstitialAdInstance(ad, isRewardAd);
            if (isRewardAd) {
                onRewardedVideoLoaded(mMediator, ad);
            } else {
                onInterstitialLoaded(mMediator, ad);
            }
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            ElmeliaLogger.d(TAG, "AdColony ad onRequestNotFilled ... is reward ad ..." + isRewardAd);
            // AdColony reports no fill for the zone, and that maps to `NO_FILL` in either mode.
            if (isRewardAd) {
                onRewardedVideoFailed(mMediator, zone, LVDOConstants.LVDOErrorCode.NO_FILL);
            } else {
                onInterstitialFailed(mMediator, zone, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
        }

        @Override
        public void onReward(AdColonyReward reward) {
            ElmeliaLogger.d(TAG, "Reward for zone id is..." + reward.getZoneID() + "...Amount is..." + reward.getRewardAmount() + "...name of reward..." + reward.getRewardName());
            // Rewards arrive through `AdColonyRewardListener`; they become a completion only in
            // rewarded mode.
            if (isRewardAd) {
                onRewardedVideoCompleted(mMediator, reward);
            }
        }
    }


}
