package com.elmelia.ads.lw;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The SDK's global settings: test mode, and the user id and GDPR answer kept in the app's default
 * SharedPreferences.
 */
public final class Chocolate {
    static final String KEY_USER_ID = "elmelia_user_id";
    static final String KEY_SUBJECT_TO_GDPR = "IABConsent_SubjectToGDPR";

    private static boolean testMode;

    private Chocolate() {}

    public static void setTestMode(boolean enabled) { testMode = enabled; }

    public static boolean isTestModeEnabled() { return testMode; }

    public static void setUserId(Context context, String userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_USER_ID, userId).apply();
    }

    public static String getUserId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_USER_ID, null);
    }

    /**
     * True when the IAB consent key says "1".
     */
    public static boolean isSubjectToGDPR(Context context) {
        return "1".equals(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SUBJECT_TO_GDPR, null));
    }
}
