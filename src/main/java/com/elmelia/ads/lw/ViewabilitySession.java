package com.elmelia.ads.lw;

/**
 * One viewability measurement, handed back to its ViewabilityTracker.
 */
interface ViewabilitySession {
}
