package com.elmelia.ads.lw;

import android.content.Context;

/**
 * Reports a partner that gave no ad: the mediator's tracking URL, filled with the given measure
 * (and the status that goes with it) and response time.
 */
final class NoFillTracker {
    private static final String TAG = "NoFillTracker";

    private NoFillTracker() {}

    static void track(Context context, Mediator mediator, Partner partner, int responseTime, String measure) {
        for (LVDOConstants.AdStatus status : LVDOConstants.AdStatus.values()) {
            if (status.getMeasure().equals(measure)) {
                mediator.setLVDOAdStatus(status);
            }
        }
        mediator.setResponseTime(responseTime);
        ElmeliaLogger.d(TAG, "no fill: " + partner.getPartnerName() + " measure: " + measure);
        new TrackingUrlSender(context).send(mediator.getEnrichedTrackingUrl(measure));
    }
}
