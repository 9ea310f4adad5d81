package com.elmelia.ads.lw;

import android.content.Context;

import com.facebook.ads.InterstitialAd;

/**
 * Facebook Audience Network mediator for interstitials, loaded for the partner's placement.
 * Banner, pushdown and native shows do nothing.
 */
public class FacebookMediator extends Mediator {

    private static final String TAG = "FacebookMediator";

    private InterstitialAd interstitialAd;

    public FacebookMediator(Partner partner, Context context) {
        super(partner, context);
    }

    @Override
    protected void loadInterstitialAd() {
        ElmeliaLogger.d(TAG, "loadInterstitialAd: " + mPartner.getAdPlacement());
        interstitialAd = new InterstitialAd(mContext, mPartner.getAdPlacement());
        interstitialAd.setAdListener(new FacebookInterstitialListener(this, mPartner, mInterstitialListener));
        interstitialAd.loadAd();
    }

    @Override
    protected void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            ElmeliaLogger.d(TAG, "No interstitial to show");
            if (mInterstitialListener != null) {
                mInterstitialListener.onInterstitialFailed(this, null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            }
        }
    }

    @Override
    protected void showPushdownAd() {
        // No pushdown ad associated with Facebook
    }

    @Override
    protected void showBannerAd() {
        // No Banner ad associated with Facebook
    }

    @Override
    protected void showNativeAd() {
        // No Native ad associated with Facebook
    }

    @Override
    protected void pause() {
    }

    @Override
    protected void resume() {
    }

    @Override
    protected void clear() {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
    }
}
