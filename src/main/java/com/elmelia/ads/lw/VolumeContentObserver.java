package com.elmelia.ads.lw;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches the system settings and tells the listener the media (music stream) volume: the
 * current one when built, then each new value.
 */
class VolumeContentObserver extends ContentObserver {
    private final AudioManager audioManager;
    private final VolumeChangeListener listener;
    private int volume;

    VolumeContentObserver(Context context, Handler handler, VolumeChangeListener listener) {
        super(handler);
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        listener.onPrepared(volume);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (current != volume) {
            volume = current;
            listener.onVolumeChange(current);
        }
    }
}
