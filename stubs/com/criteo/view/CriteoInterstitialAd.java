// Stand-in for the Criteo SDK: no ad network here; requests fill locally.
package com.criteo.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.criteo.Criteo;

/**
 * A full screen ad for one zone: a positive zone id fills. displayAd() shows the fetched ad, which
 * plays for PLAY_MS on the main looper and then closes. onDestroy() stops it without callbacks.
 */
public class CriteoInterstitialAd {
    static final long PLAY_MS = 30_000L;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final int zoneId;
    private final Criteo.OnCriteoAdListener listener;
    private boolean fetched;
    private final Runnable close = new Runnable() {
        @Override
        public void run() {
            listener.onAdClosed(Criteo.ADType.INTERSTITIAL);
        }
    };

    public CriteoInterstitialAd(Context context, int zoneId, Criteo.OnCriteoAdListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public void isTestMode(boolean testMode) {
    }

    public Criteo.OnCriteoAdListener getOnCriteoAdListener() {
        return listener;
    }

    public void requestAd() {
        main.post(() -> {
            fetched = zoneId > 0;
            if (fetched) {
                listener.onAdFetched(Criteo.ADType.INTERSTITIAL);
            } else {
                listener.onAdRequestFailed(Criteo.ADType.INTERSTITIAL);
            }
        });
    }

    public void displayAd() {
        if (!fetched) {
            listener.onAdDisplayNoAd(Criteo.ADType.INTERSTITIAL);
            return;
        }
        fetched = false;
        listener.onAdDisplayed(Criteo.ADType.INTERSTITIAL);
        main.postDelayed(close, PLAY_MS);
    }

    public void onDestroy() {
        fetched = false;
        main.removeCallbacks(close);
    }
}
