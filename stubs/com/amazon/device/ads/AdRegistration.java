// Stand-in for the Amazon Mobile Ads SDK: no ad network here; requests fill locally.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.function.Supplier;

/** The app key is the id that decides fill: a load fills when a key is set. */
public class AdRegistration {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void enableTesting(boolean enable) {
    }

    public static void enableLogging(boolean enable) {
    }

    /** Answers a load later on the main looper: loaded with a key set, else no fill. */
    static void answer(final Ad ad, final Supplier<AdListener> listeners, final Runnable onFill) {
        final boolean fills = !TextUtils.isEmpty(appKey);
        MAIN.post(() -> {
            AdListener listener = listeners.get();
            if (listener == null) {
                return;
            }
            if (fills) {
                onFill.run();
                listener.onAdLoaded(ad, new AdProperties());
            } else {
                listener.onAdFailedToLoad(ad, new AdError("No Fill: no app key set"));
            }
        });
    }
}
