// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.nativeAds;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request fills with one ad when the SDK has a key. The ad's tracking and click URLs point at
 * the stub ad server named by the system property stubs.adserver.url (this machine by default).
 */
public class AppLovinNativeAdService {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private final String sdkKey;

    /** Made by AppLovinSdk only. */
    public AppLovinNativeAdService(String sdkKey) {
        this.sdkKey = sdkKey;
    }

    public void loadNextAd(final AppLovinNativeAdLoadListener listener) {
        final boolean fills = !TextUtils.isEmpty(sdkKey);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (fills) {
                String base = System.getProperty("stubs.adserver.url", "http://127.0.0.1:8089")
                        + "/applovin/native?ad=" + NEXT_ID.getAndIncrement() + "&event=";
                listener.onNativeAdsLoaded(Collections.singletonList(
                        new AppLovinNativeAd(base + "impression", base + "click")));
            } else {
                listener.onNativeAdsFailedToLoad(204);
            }
        });
    }
}
