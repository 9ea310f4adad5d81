/*
 * Turns an AppLovin native load result into a clickable view for the banner listener path. The
 * first ad in the list is bound to an inflated layout whose media view and icon share one click
 * handler. That handler reports the click and then opens the ad's target. Empty lists, SDK
 * failures and layout inflation errors all end in onNativeAdFailed from BaseAdListener, so the app
 * receives them as banner failures.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.applovin.nativeAds.AppLovinNativeAd;
import com.applovin.nativeAds.AppLovinNativeAdLoadListener;
import com.applovin.sdk.AppLovinSdk;
import com.elmelia.ads.lw.applovin.R;

import java.util.List;

/**
 * Builds the native ad view from the applovin layout, hands it to the mediator (setAdView, then
 * setNativeAd, which caches and reports it) and reports clicks on its media view and icon.
 */
class ApplovinNativeAdListener extends BaseAdListener implements AppLovinNativeAdLoadListener {
    private static final String TAG = "AppLovinMediator";
    private final Context mContext;

    ApplovinNativeAdListener(Mediator mediator, Partner partner, MediationBannerListener listener,
                             AppLovinSdk sdk, Context context) {
        super(mediator, partner, listener);
        mContext = context;
    }

    @Override
    public void onNativeAdsLoaded(List<AppLovinNativeAd> nativeAds) {
        // A null list and an empty list both count as no fill, the same code that a failed load
        // gets.
        if (nativeAds == null || nativeAds.isEmpty()) {
            onNativeAdFailed(null, LVDOConstants.LVDOErrorCode.NO_FILL);
            return;
        }
        // Only the first ad is used; any further ads in the list are ignored.
        final AppLovinNativeAd nativeAd = nativeAds.get(0);
        final View adView;
        try {
            // A null parent with attachToRoot false gives a detached view for the mediator to
            // place; any Throwable here, such as a missing resource, becomes an internal error.
            adView = LayoutInflater.from(mContext).inflate(R.layout.applovin_native_ad, null, false);
        } catch (Throwable e) {
            ElmeliaLogger.e(TAG, "native ad view failed: " + e);
            onNativeAdFailed(null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
            return;
        }
        // One listener serves both views, so a click on either reports the click before the click
        // target opens.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNativeAdClicked(adView);
                nativeAd.launchClickTarget(mContext);
            }
        };
        adView.findViewById(R.id.mediaView).setOnClickListener(onClick);
        adView.findViewById(R.id.adIcon).setOnClickListener(onClick);
        mMediator.setAdView(adView);
        ((AppLovinMediator) mMediator).setNativeAd(nativeAd);
    }

    @Override
    public void onNativeAdsFailedToLoad(int errorCode) {
        ElmeliaLogger.d(TAG, "onNativeAdsFailedToLoad: " + errorCode);
        // Every SDK error code maps to no fill; the code itself only goes to the log.
        onNativeAdFailed(null, LVDOConstants.LVDOErrorCode.NO_FILL);
    }
}
