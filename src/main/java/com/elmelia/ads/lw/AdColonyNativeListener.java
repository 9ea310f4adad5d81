/*
 * Forwards AdColony native ad view callbacks to the native helpers of `BaseAdListener`. The
 * `NativeListener` instance is created with this object and reached through the package-private
 * `nativeListener` field. A fill, click or close passes the AdColony view through, no fill reports
 * the mediator's current view with `NO_FILL`, and native video completion is ignored.
 */
package com.elmelia.ads.lw;

import com.adcolony.sdk.AdColonyNativeAdView;
import com.adcolony.sdk.AdColonyNativeAdViewListener;
import com.adcolony.sdk.AdColonyZone;

class AdColonyNativeListener extends BaseAdListener {
    private static final String TAG = "AdColonyNativeListener";

    NativeListener nativeListener = new NativeListener();

    AdColonyNativeListener(Mediator mediator, Partner partner, MediationBannerListener bannerListener) {
        super(mediator, partner, bannerListener);
    }

    class NativeListener extends AdColonyNativeAdViewListener {

        @Override
        public void onRequestFilled(AdColonyNativeAdView nativeView) {
            onNativeLoaded(nativeView);
        }

        @Override
        public void onRequestNotFilled(AdColonyZone zone) {
            // No AdColony view exists on no fill, so the failure is reported against the
            // mediator's own view.
            onNativeAdFailed(mMediator.getView(), LVDOConstants.LVDOErrorCode.NO_FILL);
        }

        @Override
        public void onClicked(AdColonyNativeAdView nativeView) {
            onNativeAdClicked(nativeView);
        }

        @Override
        public void onClosed(AdColonyNativeAdView nativeView) {
            onNativeAdClosed(nativeView);
        }

        @Override
        public void onNativeVideoFinished(AdColonyNativeAdView nativeView) {
        }
    }

}
