// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

import android.text.TextUtils;

/** A request fills when the SDK has a key and, for a zone request, the zone id is not empty. */
public class AppLovinAdService {
    public static final int NO_FILL = 204;
    private final AppLovinSdk sdk;

    AppLovinAdService(AppLovinSdk sdk) {
        this.sdk = sdk;
    }

    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        answer(!TextUtils.isEmpty(sdk.sdkKey), listener);
    }

    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        answer(!TextUtils.isEmpty(sdk.sdkKey) && !TextUtils.isEmpty(zoneId), listener);
    }

    private void answer(final boolean fills, final AppLovinAdLoadListener listener) {
        AppLovinSdk.MAIN.post(() -> {
            if (fills) {
                listener.adReceived(new AppLovinAd());
            } else {
                listener.failedToReceiveAd(NO_FILL);
            }
        });
    }
}
