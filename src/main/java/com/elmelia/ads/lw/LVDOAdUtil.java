/*
 * Static helpers shared by the package: SHA-256 hex, main-looper scheduling through one Handler,
 * and an HTTP GET on its own thread whose body returns to the main looper through HttpGetListener.
 */
package com.elmelia.ads.lw;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

final class LVDOAdUtil {
    private static final String TAG = "LVDOAdUtil";
    /**
     * Bound to the main looper when the class loads, so runOnUiThread, postDelayed and GET results
     * all run on the main thread whatever thread calls them.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Receives the body of an HTTP GET on the main looper, or null when the request failed.
     */
    interface HttpGetListener {
        void onResponse(String body);
    }

    private LVDOAdUtil() {}

    /**
     * Lowercase hex of the SHA-256 digest of the UTF-8 bytes.
     */
    static String getSHA256(String input) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(input.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x gives two digits per byte, read as unsigned: byte -1 becomes "ff", byte 10
                // becomes "0a"; the 32-byte digest yields 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            // Checked digest errors surface unchecked, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    static int getAdSoundResource() {
        return R.raw.choc_ad_sound;
    }

    /**
     * Runs at once on the main thread, otherwise posts to the main looper.
     */
    static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            // Posted work runs later, after the caller returns.
            sMainHandler.post(runnable);
        }
    }

    static void postDelayed(Runnable runnable, long delayMillis) {
        sMainHandler.postDelayed(runnable, delayMillis);
    }

    static void log(String tag, String message) {
        ElmeliaLogger.d(tag, message);
    }

    static boolean startsWithHttp(String url) {
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    /**
     * Sends a GET off the main thread; the body (or null on failure) reaches the listener, when
     * there is one, on the main looper.
     */
    static void executeHttpGet(final String url, final String userAgent, final HttpGetListener listener) {
        // A new thread per call; nothing limits how many run at once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestProperty("User-Agent", userAgent);
                    // Each timeout is 10 s: one for connecting, one for each read wait.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getInputStream throws on an HTTP error status, so those responses also end
                    // with a null body.
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                        }
                        // Always decoded as UTF-8, whatever charset the server names.
                        body = out.toString("UTF-8");
                    } finally {
                        connection.disconnect();
                    }
                } catch (Exception e) {
                    ElmeliaLogger.e(TAG, "GET " + url + " failed: " + e);
                }
                if (listener != null) {
                    // body is reassigned above, so the Runnable captures this final copy.
                    final String result = body;
                    sMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(result);
                        }
                    });
                }
            }
        }).start();
    }
}
