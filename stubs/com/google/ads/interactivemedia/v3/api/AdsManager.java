// Stand-in for Google IMA's AdsManager: no ad network here; sends LOADED on init, then on start the ad plays for its
// play time (paused time aside) and ends, each event later on the main looper.
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    /**
     * The play time is fixed here, whereas IMA plays the ad's own media for its length.
     */
    private static final long PLAY_TIME_MS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> listeners = new ArrayList<>();
    private boolean playing;
    private long endsAt;
    private long remaining;
    private final Runnable end = () -> {
        playing = false;
        remaining = 0;
        send(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
        send(AdEvent.AdEventType.ALL_ADS_COMPLETED);
    };

    AdsManager() {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        listeners.add(listener);
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        // playback here never fails
    }

    private void send(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(listeners)) {
            listener.onAdEvent(event);
        }
    }

    public void init() {
        handler.post(() -> send(AdEvent.AdEventType.LOADED));
    }

    public void start() {
        if (endsAt != 0) return;
        handler.post(() -> {
            send(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
            send(AdEvent.AdEventType.STARTED);
        });
        remaining = PLAY_TIME_MS;
        resume();
    }

    /**
     * No PAUSED event is sent here, unlike IMA.
     */
    public void pause() {
        if (!playing) return;
        playing = false;
        handler.removeCallbacks(end);
        remaining = endsAt - SystemClock.uptimeMillis();
    }

    public void resume() {
        if (playing || remaining <= 0) return;
        playing = true;
        endsAt = SystemClock.uptimeMillis() + remaining;
        handler.postAtTime(end, endsAt);
    }

    public void destroy() {
        playing = false;
        remaining = 0;
        handler.removeCallbacksAndMessages(null);
    }
}
