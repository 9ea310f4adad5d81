// Stand-in for the Amazon Mobile Ads SDK: no ad network here; requests fill locally.
package com.amazon.device.ads;

import android.content.Context;

/**
 * A full screen ad: showAd() opens it; it plays for PLAY_MS on the main looper and then reports
 * itself dismissed.
 */
public class InterstitialAd implements Ad {
    static final long PLAY_MS = 30_000L;
    private AdListener listener;
    private boolean ready, showing;

    public InterstitialAd(Context context) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdTargetingOptions options) {
        AdRegistration.answer(this, () -> listener, () -> ready = true);
    }

    public boolean isReady() {
        return ready;
    }

    public boolean isShowing() {
        return showing;
    }

    public void showAd() {
        if (!ready || showing) {
            return;
        }
        ready = false;
        showing = true;
        AdRegistration.MAIN.postDelayed(() -> {
            showing = false;
            if (listener != null) {
                listener.onAdDismissed(this);
            }
        }, PLAY_MS);
    }
}
