// Stand-in for the Tapjoy SDK: no ad network here; requests fill locally.
package com.tapjoy;

import android.text.TextUtils;

/**
 * A placement by name: a request with a name gets content, one without a name succeeds with no
 * content (no fill). Shown content plays a video for PLAY_MS on the main looper, then completes,
 * earns its currency and is dismissed.
 */
public class TJPlacement {
    static final long PLAY_MS = 30_000L;
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available, ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public TJPlacementListener getListener() {
        return listener;
    }

    public void setVideoListener(TJPlacementVideoListener listener) {
        videoListener = listener;
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void requestContent() {
        Tapjoy.MAIN.post(() -> {
            if (!Tapjoy.isConnected()) {
                listener.onRequestFailure(this, new TJError(-1, "not connected"));
                return;
            }
            available = !TextUtils.isEmpty(name);
            listener.onRequestSuccess(this);
            if (available) {
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    public void showContent() {
        if (!ready) {
            return;
        }
        ready = false;
        available = false;
        listener.onContentShow(this);
        if (videoListener != null) videoListener.onVideoStart(this);
        Tapjoy.MAIN.postDelayed(() -> {
            if (videoListener != null) videoListener.onVideoComplete(this);
            Tapjoy.earn(1);
            listener.onContentDismiss(this);
        }, PLAY_MS);
    }
}
