package com.elmelia.ads.lw;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * One instance per instance load of AppLovinMediator: it takes the load result, then the display,
 * click and playback events of the shown interstitial.
 */
class AppLovinInterstitialAdListener extends BaseAdListener implements AppLovinAdLoadListener,
        AppLovinAdDisplayListener, AppLovinAdClickListener, AppLovinAdVideoPlaybackListener {
    private static final String TAG = "AppLovinMediator";

    AppLovinInterstitialAdListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        ElmeliaLogger.d(TAG, "interstitial adReceived: " + mPartner.getPartnerName());
        ((AppLovinMediator) mMediator).setInterstitialAd(ad);
        onInterstitialLoaded(mMediator, ad);
    }

    // Fails over like MoPubMediator: while related partners remain, a no-fill tracker goes out for
    // this partner and the next one in sorted order is loaded. The error reaches the listener only
    // after the last partner fails.
    @Override
    public void failedToReceiveAd(int errorCode) {
        ElmeliaLogger.d(TAG, "interstitial failedToReceiveAd: " + errorCode + " " + mPartner.getPartnerName());
        try {
            if (mMediator.getRelatedPartners().size() > 0) {
                mMediator.sendNoFillTracker(mMediator.mContext, mMediator, mMediator.mPartner,
                        (int) (System.currentTimeMillis() - mMediator.startTime));
                mMediator.mPartner = mMediator.getRelatedPartners().removeFirst();
                ElmeliaLogger.i(TAG, "failedToReceiveAd() make another attempt for " + mMediator.mPartner.getAdPlacement());
                ((AppLovinMediator) mMediator).loadInterstitialInstances();
            } else {
                onInterstitialFailed(mMediator, null, LVDOConstants.LVDOErrorCode.NO_FILL);
            }
        } catch (Exception e) {
            ElmeliaLogger.e(TAG, "", e);
            onInterstitialFailed(mMediator, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        onInterstitialShown(mMediator, ad);
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        onInterstitialDismissed(mMediator, ad);
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        onInterstitialClicked(mMediator, ad);
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
        ElmeliaLogger.d(TAG, "interstitial videoPlaybackBegan");
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd ad, double percentViewed, boolean fullyWatched) {
        ElmeliaLogger.d(TAG, "interstitial videoPlaybackEnded: " + percentViewed + "% fully watched: " + fullyWatched);
    }
}
