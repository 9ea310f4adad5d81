// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * A full screen ad for one ad unit: a non-empty ad unit id fills. show() opens it; it plays for
 * PLAY_MS on the main looper and is then dismissed. destroy() stops it without callbacks.
 */
public class MoPubInterstitial {
    static final long PLAY_MS = 30_000L;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready, destroyed;

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }

    private final Runnable dismiss = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onInterstitialDismissed(MoPubInterstitial.this);
        }
    };

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Targeting is not used here. */
    public void setKeywords(String keywords) {
    }

    public void setTesting(boolean testing) {
    }

    public void load() {
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (destroyed) {
                listener.onInterstitialFailed(this, MoPubErrorCode.UNSPECIFIED);
            } else if (TextUtils.isEmpty(adUnitId)) {
                listener.onInterstitialFailed(this, MoPubErrorCode.NO_FILL);
            } else {
                ready = true;
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        if (listener != null) listener.onInterstitialShown(this);
        main.postDelayed(dismiss, PLAY_MS);
    }

    public void destroy() {
        destroyed = true;
        ready = false;
        main.removeCallbacks(dismiss);
    }
}
