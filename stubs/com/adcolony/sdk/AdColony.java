// Stand-in for the AdColony SDK: no ad network here; requests fill locally.
package com.adcolony.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdColony {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static AdColonyRewardListener rewardListener;

    public static void setAppOptions(AdColonyAppOptions options) {
    }

    public static void configure(Context context, AdColonyAppOptions options, String appId, String... zoneIds) {
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        requestInterstitial(zoneId, listener, null);
    }

    /** A zone id fills; an empty one does not. The options carry targeting only, which is not used here. */
    public static void requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                           AdColonyAdOptions options) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(zoneId)) {
                listener.onRequestNotFilled(new AdColonyZone());
            } else {
                AdColonyInterstitial ad = new AdColonyInterstitial(zoneId);
                ad.setListener(listener);
                listener.onRequestFilled(ad);
            }
        });
    }
}
