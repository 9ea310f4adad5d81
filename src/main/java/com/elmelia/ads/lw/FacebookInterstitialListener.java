/*
 * Adapts Facebook interstitial callbacks to the mediation base class: load, display, click and
 * dismiss are forwarded with the mediator, and errors are converted to the library's own error
 * codes before a failure is reported.
 */
package com.elmelia.ads.lw;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;

class FacebookInterstitialListener extends BaseAdListener implements InterstitialAdListener {

    private static final String TAG = "FacebookNativeAd";

    FacebookInterstitialListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void onAdClicked(Ad ad) {
        onInterstitialClicked(mMediator, ad);
    }

    /**
     * Impressions are not forwarded.
     */
    @Override
    public void onLoggingImpression(Ad ad) {

    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        onInterstitialShown(mMediator, ad);
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        onInterstitialDismissed(mMediator, ad);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        LVDOConstants.LVDOErrorCode lvdoErrorCode;
        // Facebook error codes are mapped case by case: 1000 becomes NETWORK_ERROR, 1001 and 1002
        // become NO_FILL, 2000 becomes INVALID_REQUEST, and any other code becomes INTERNAL_ERROR.
        switch (adError.getErrorCode()) {
            case 1000:
                lvdoErrorCode = LVDOConstants.LVDOErrorCode.NETWORK_ERROR;
                break;
            case 1001:
            case 1002:
                lvdoErrorCode = LVDOConstants.LVDOErrorCode.NO_FILL;
                break;
            case 2000:
                lvdoErrorCode = LVDOConstants.LVDOErrorCode.INVALID_REQUEST;
                break;
            default:
                lvdoErrorCode = LVDOConstants.LVDOErrorCode.INTERNAL_ERROR;
        }
        onInterstitialFailed(mMediator, this, lvdoErrorCode);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        onInterstitialLoaded(mMediator, ad);
    }

}
