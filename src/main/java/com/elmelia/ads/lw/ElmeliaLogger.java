/*
 * Gates Android logging for the SDK behind one process-wide switch and puts TAG in front of every
 * tag it emits. The switch is set directly by enable(boolean), or once from a boolean resource by
 * enable(Context). Until one of them sets it, every logging method returns without output. Only
 * the e, i and w variants and info reach android.util.Log.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.util.Log;

/**
 * Wrapper class for logging from Chocolate
 *
 */
public final class ElmeliaLogger {
    public static final String TAG = "ChocSDK:";
    /**
     * Three states: null means not yet decided, which suppresses output but still lets
     * enable(Context) read the resource; once set, enable(Context) leaves it alone.
     */
    private static Boolean isEnabled;

    private ElmeliaLogger() {}

    public static void enable(boolean state) {
        isEnabled = state;
    }

    private static boolean isEnabled() {
        // Null counts as disabled, and checking it first avoids unboxing a null Boolean.
        return isEnabled != null && isEnabled;
    }

    /**
     * Reads the logging setting from resources, only the first time.
     */
    static void enable(Context context) {

        //Only initialise logging once
        if (isEnabled != null) {
            return;
        }

        try {
            // A null context or null resources leaves the flag null, so a later call with a usable
            // context can still read the setting.
            if (context != null && context.getResources() != null) {
                isEnabled = context.getResources().getBoolean(R.bool.enable_elmelia_logs);
            }
        } catch (Exception e) {
            ElmeliaLogger.e(TAG, "Could not enable logger: " + e);
        }
    }

    public static void d(String tag, String msg) {
        if (!isEnabled()) return;
    }

    public static void e(String tag, String msg) {
        if (!isEnabled()) return;
        // The tag is appended to TAG, so tag "VASTPlayer" is logged as "ChocSDK:VASTPlayer".
        Log.e(ElmeliaLogger.TAG + tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!isEnabled()) return;
        Log.i(ElmeliaLogger.TAG + tag, msg);
    }

    public static void v(String tag, String msg) {
        if (!isEnabled()) return;
    }

    public static void w(String tag, String msg) {
        if (!isEnabled()) return;
        Log.w(ElmeliaLogger.TAG + tag, msg);
    }

    public static void d(String tag, String msg, Throwable e) {
        if (!isEnabled()) return;
    }

    public static void e(String tag, String msg, Throwable e) {
        if (!isEnabled()) return;
        Log.e(ElmeliaLogger.TAG + tag, msg, e);
    }

    public static void i(String tag, String msg, Throwable e) {
        if (!isEnabled()) return;
        Log.i(ElmeliaLogger.TAG + tag, msg, e);
    }

    public static void v(String tag, String msg, Throwable e) {
        if (!isEnabled()) return;
    }

    public static void w(String tag, String msg, Throwable e) {
        if (!isEnabled()) return;
        Log.w(ElmeliaLogger.TAG + tag, msg, e);
    }

    public static void info(String tag, Throwable e) {
        if (!isEnabled()) return;
        // Unlike the other methods, this one uses the tag without the TAG prefix and logs an empty
        // message.
        Log.e(tag, "", e);
    }

    /**
     * Splits the data into pieces of 'chunksize' characters.
     */
    static void d(String tag, String msg, final int chunksize) {
        if (!isEnabled()) return;

        // For a 10-character message and chunksize 4, the loop takes [0,4), then [4,8), then the
        // rest [8,10), where length has dropped to 2 and the flag ends the loop.
        int counter = 0;
        int length = msg.length();
        boolean isLessThanMaxChunkLen = false;

        while (length > 0) {
            String tmp;
            if (length > chunksize) {
                tmp = msg.substring(counter, counter + chunksize);
            } else {
                isLessThanMaxChunkLen = true;
                tmp = msg.substring(counter);
            }

            length -= chunksize;
            counter += chunksize;
            if (isLessThanMaxChunkLen) break;
        }
    }
}
