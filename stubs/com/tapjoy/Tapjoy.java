// Stand-in for the Tapjoy SDK: no ad network here; requests fill locally.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Hashtable;

/**
 * connect() with an SDK key connects, later on the main looper; an empty key fails. Each video
 * played to its end earns one unit of currency.
 */
public class Tapjoy {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final String CURRENCY = "coins";
    private static boolean connected;
    private static int balance;
    private static TJEarnedCurrencyListener earnedCurrencyListener;

    public static void connect(Context context, final String sdkKey, Hashtable<String, Object> flags,
                               final TJConnectListener listener) {
        MAIN.post(() -> {
            if (TextUtils.isEmpty(sdkKey)) {
                if (listener != null) listener.onConnectFailure();
            } else {
                connected = true;
                if (listener != null) listener.onConnectSuccess();
            }
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    public static void setUserID(String userId) {
    }

    public static void setActivity(Activity activity) {
    }

    public static void endSession() {
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedCurrencyListener = listener;
    }

    public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener) {
        MAIN.post(() -> listener.onGetCurrencyBalanceResponse(CURRENCY, balance));
    }

    static void earn(int amount) {
        balance += amount;
        if (earnedCurrencyListener != null) earnedCurrencyListener.onEarnedCurrency(CURRENCY, amount);
    }
}
