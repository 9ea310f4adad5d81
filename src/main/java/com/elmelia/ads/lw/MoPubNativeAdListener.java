/*
 * Adapts MoPub native ad callbacks to the mediation layer. On load, it builds and renders the ad
 * view, wraps it in a white container and reports the container through onNativeLoaded. On
 * failure, it maps the MoPub error to an LVDO code for onNativeAdFailed. Clicks arrive later
 * through the event listener set on the loaded ad and are forwarded with the rendered view kept in
 * mView.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

class MoPubNativeAdListener extends BaseAdListener implements MoPubNative.MoPubNativeNetworkListener {


    private Activity mActivity;
    private View mView;
    private RelativeLayout nativeAdView;

    MoPubNativeAdListener(Mediator mediator, Partner partner,
                          MediationBannerListener mediationBannerListener) {
        super(mediator, partner, mediationBannerListener);
        // The mediator's context must be an Activity; any other context makes this cast throw
        // ClassCastException when the listener is built.
        mActivity = (Activity) mediator.mContext;
        nativeAdView = new RelativeLayout(mActivity);
    }

    @Override
    public void onNativeFail(NativeErrorCode nativeErrorCode) {

        ElmeliaLogger.d("MoPubMediator","Native MoPub has been failed 2..."+nativeErrorCode.toString());

        // Several MoPub codes collapse into one LVDO code: both EMPTY_AD_RESPONSE and
        // NETWORK_NO_FILL become NO_FILL, and any code not listed falls to INTERNAL_ERROR. No view
        // exists yet, so null is passed.
        switch (nativeErrorCode) {
            case CONNECTION_ERROR:
                onNativeAdFailed(null,LVDOConstants.LVDOErrorCode.NETWORK_ERROR);
                break;
            case EMPTY_AD_RESPONSE:
            case NETWORK_NO_FILL:
                onNativeAdFailed(null,LVDOConstants.LVDOErrorCode.NO_FILL);
                break;
            case INVALID_REQUEST_URL:
            case NETWORK_INVALID_REQUEST:
                onNativeAdFailed(null,LVDOConstants.LVDOErrorCode.INVALID_REQUEST);
                break;
            default:
                onNativeAdFailed(null,LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
                break;
        }
    }

    @Override
    public void onNativeLoad(final NativeAd nativeAd) {

        ElmeliaLogger.d("MoPubMediator","Native Mopub has been loaded 0...");

        // nativeAdView is only the parent handed to createAdView; the view that is shown is added
        // to the wrapper built below instead.
        mView = nativeAd.createAdView(mActivity, nativeAdView);
        nativeAd.prepare(mView);
        nativeAd.renderAdView(mView);

        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                ElmeliaLogger.d("MoPubMediator","Native Mopub Impression 1...");
            }

            @Override
            public void onClick(View view) {
                ElmeliaLogger.d("MoPubMediator","Native Mopub has been clicked 3...");
                // Forwards mView, the rendered view kept in the field, rather than the view MoPub
                // passes in.
                onNativeAdClicked(mView);
            }
        });

        // 300x250 dp ad view centred in a full-width white container
        DisplayMetrics metrics = mActivity.getResources().getDisplayMetrics();
        // Sizes convert dp to pixels by density and round, e.g. density 2.0 gives 600 by 500 px
        // and density 1.5 gives 450 by 375 px.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                Math.round(300.f * metrics.density),
                Math.round(250.f * metrics.density));
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mView.setLayoutParams(rlp);

        RelativeLayout rl = new RelativeLayout(mActivity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.END_OF);
        rl.setLayoutParams(params);
        rl.setBackgroundColor(Color.WHITE);
        rl.addView(mView);

        onNativeLoaded(rl);
    }
}
