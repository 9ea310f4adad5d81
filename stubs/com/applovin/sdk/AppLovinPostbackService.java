// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

import java.net.HttpURLConnection;
import java.net.URL;

/** Sends a postback with an HTTP GET on a background thread; the answer comes on the main looper. */
public class AppLovinPostbackService {
    AppLovinPostbackService() {
    }

    public void dispatchPostbackAsync(final String url, final AppLovinPostbackListener listener) {
        new Thread(() -> {
            int code;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10_000);
                connection.setReadTimeout(10_000);
                code = connection.getResponseCode();
                connection.disconnect();
            } catch (Exception e) {
                code = -1;
            }
            final int result = code;
            AppLovinSdk.MAIN.post(() -> {
                if (listener == null) {
                    return;
                }
                if (result >= 200 && result < 400) {
                    listener.onPostbackSuccess(url);
                } else {
                    listener.onPostbackFailure(url, result);
                }
            });
        }, "AppLovinPostback").start();
    }
}
