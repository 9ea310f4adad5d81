// Stand-in for the AdColony SDK: no ad network here; requests fill locally.
package com.adcolony.sdk;

/**
 * A full screen video ad. show() opens it and it plays for PLAY_MS on the main looper, then
 * rewards (through the global reward listener) and closes. cancel() stops it without callbacks.
 * Once shown or cancelled it counts as expired.
 */
public class AdColonyInterstitial {
    static final long PLAY_MS = 30_000L;
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    private boolean used;
    private final Runnable end = new Runnable() {
        @Override
        public void run() {
            if (AdColony.rewardListener != null) {
                AdColony.rewardListener.onReward(new AdColonyReward(zoneId));
            }
            if (listener != null) {
                listener.onClosed(AdColonyInterstitial.this);
            }
        }
    };

    AdColonyInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return used;
    }

    public void show() {
        if (used) {
            return;
        }
        used = true;
        if (listener != null) {
            listener.onOpened(this);
        }
        AdColony.MAIN.postDelayed(end, PLAY_MS);
    }

    public void cancel() {
        used = true;
        AdColony.MAIN.removeCallbacks(end);
    }
}
