// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.nativeAds;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppLovinNativeAd {
    private final String impressionTrackingUrl;
    private final String clickUrl;

    AppLovinNativeAd(String impressionTrackingUrl, String clickUrl) {
        this.impressionTrackingUrl = impressionTrackingUrl;
        this.clickUrl = clickUrl;
    }

    public String getImpressionTrackingUrl() {
        return impressionTrackingUrl;
    }

    /** Opens the ad's click URL in a browser. */
    public void launchClickTarget(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
