// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.nativeAds.AppLovinNativeAdService;

import java.util.HashMap;
import java.util.Map;

/** One instance per SDK key; the key is the id that decides fill. */
public class AppLovinSdk {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, AppLovinSdk> INSTANCES = new HashMap<>();
    final String sdkKey;
    private final AppLovinAdService adService = new AppLovinAdService(this);
    private final AppLovinPostbackService postbackService = new AppLovinPostbackService();
    private final AppLovinNativeAdService nativeAdService;

    private AppLovinSdk(String sdkKey) {
        this.sdkKey = sdkKey;
        nativeAdService = new AppLovinNativeAdService(sdkKey);
    }

    /**
     * This does nothing in this stub, unlike the AppLovin SDK, which starts its initialization
     * here.
     */
    public static void initializeSdk(Context context) {
    }

    public static synchronized AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdk sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            sdk = new AppLovinSdk(sdkKey);
            INSTANCES.put(sdkKey, sdk);
        }
        return sdk;
    }

    /**
     * The id is ignored here, unlike the AppLovin SDK, which keeps it.
     */
    public void setUserIdentifier(String userIdentifier) {
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    public AppLovinNativeAdService getNativeAdService() {
        return nativeAdService;
    }

    public AppLovinPostbackService getPostbackService() {
        return postbackService;
    }
}
