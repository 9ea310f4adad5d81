package com.elmelia.ads.lw;

/**
 * Hears that a prefetch auction ended: ready is true when its winner is kept for the next load.
 */
public interface PrefetchCallback {
    void onPrefetchComplete(boolean ready);
}
