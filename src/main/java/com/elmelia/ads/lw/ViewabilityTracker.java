package com.elmelia.ads.lw;

/**
 * Receives a played ad's click and completion for a viewability measurement.
 */
interface ViewabilityTracker {
    void trackClick(ViewabilitySession session);

    void trackCompletion(ViewabilitySession session);
}
