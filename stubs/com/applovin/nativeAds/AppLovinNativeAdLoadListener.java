// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.nativeAds;

import java.util.List;

public interface AppLovinNativeAdLoadListener {
    void onNativeAdsLoaded(List<AppLovinNativeAd> nativeAds);

    /** errorCode is 204 when the request did not fill. */
    void onNativeAdsFailedToLoad(int errorCode);
}
