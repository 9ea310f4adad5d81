// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

/**
 * Shows a loaded ad as a video that plays for PLAY_MS on the main looper, then reports the video
 * ended (fully watched) and the ad hidden.
 */
public class AppLovinInterstitialAdDialog {
    static final long PLAY_MS = 30_000L;
    private AppLovinAdDisplayListener displayListener;
    private AppLovinAdVideoPlaybackListener videoListener;

    AppLovinInterstitialAdDialog() {
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /** Nothing in this stand-in is clickable. */
    public void setAdClickListener(AppLovinAdClickListener listener) {
    }

    public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) {
        videoListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        if (displayListener != null) displayListener.adDisplayed(ad);
        if (videoListener != null) videoListener.videoPlaybackBegan(ad);
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (videoListener != null) videoListener.videoPlaybackEnded(ad, 100d, true);
            if (displayListener != null) displayListener.adHidden(ad);
        }, PLAY_MS);
    }
}
