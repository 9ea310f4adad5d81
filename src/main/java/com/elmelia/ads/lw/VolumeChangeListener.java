package com.elmelia.ads.lw;

/**
 * Hears the device's media volume: once when observing starts, then on each change.
 */
interface VolumeChangeListener {
    void onPrepared(int volume);

    void onVolumeChange(int volume);
}
