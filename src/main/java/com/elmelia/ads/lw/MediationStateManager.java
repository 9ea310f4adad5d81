/*
 * Tracks which mediator and ad-type pairs have an ad request in flight, keyed in one static map to
 * the time the request was marked. Marks and lookups lock on that map, so calls from different
 * threads see one consistent state. A mark counts as in progress for 45 seconds at most; after
 * that a lookup treats it as finished and drops it. clearAdRequestInProgress goes through
 * setAdRequestInProgress to unmark every mediator in a list for one ad type.
 */
package com.elmelia.ads.lw;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MediationStateManager {
    private static final String TAG = "MediationStateManager";
    /**
     * Keys are the mediator name followed directly by the ad type, with no separator: "Foo" and
     * "Banner" give "FooBanner". The values are wall-clock start times in milliseconds.
     */
    private static Map<String, Long> sRequests = new HashMap<>(128);
    private static final long TIMEOUT_MILLIS = 45000L;

    /**
     * Any exception is logged and swallowed, so mediators after the failing one stay marked in
     * progress.
     */
    static void clearAdRequestInProgress(List<Mediator> mediationList, String adType) {
        // A null or empty list does nothing and logs nothing.
        if (mediationList == null || mediationList.isEmpty()) return;
        try {
            for (int i = 0, size = mediationList.size(); i < size; i++) {
                Mediator mediator = mediationList.get(i);
                final String mediatorKey = MediatorInfo.getName(mediator);
                setAdRequestInProgress(mediatorKey, adType, false);
                ElmeliaLogger.e(TAG, "clearAdRequestInProgress() " + mediatorKey + " adType: " + adType);
            }
        } catch(Exception e) {
            ElmeliaLogger.e(TAG, "clearAdRequestInProgress() failed: ", e);
        }
    }

    public static boolean isAdRequestInProgress(String mediatorName, String adType) {
        synchronized (sRequests) {
            Long startTime = sRequests.get(mediatorName + adType);
            if (startTime == null) {
                ElmeliaLogger.d(TAG, "isAdRequestInProgress(false) " + mediatorName + adType);
                return false;
            }
            // Expired marks are removed here, on lookup, and nowhere else. The test is strictly
            // greater, so a mark exactly 45000 ms old still counts as in progress.
            if (System.currentTimeMillis() - startTime > TIMEOUT_MILLIS) {
                sRequests.remove(mediatorName + adType);
                ElmeliaLogger.d(TAG, "isAdRequestInProgress(false) timeout: " + mediatorName + adType);
                return false;
            }

            ElmeliaLogger.d(TAG, "isAdRequestInProgress(true) " + mediatorName + adType);
            return true;
        }
    }

    static void setAdRequestInProgress(String mediatorName, String adType, boolean state) {
        synchronized (sRequests) {
            if (state) {
                ElmeliaLogger.d(TAG, "setAdRequestInProgress(true) " + mediatorName + adType);
                // Marking a pair again replaces its start time, which restarts its 45-second
                // window.
                sRequests.put(mediatorName + adType, System.currentTimeMillis());
            } else {
                ElmeliaLogger.d(TAG, "setAdRequestInProgress(false) " + mediatorName + adType);
                sRequests.remove(mediatorName + adType);
            }
        }
    }
}
