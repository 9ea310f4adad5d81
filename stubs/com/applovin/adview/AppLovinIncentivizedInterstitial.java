// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.adview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded video. preload() asks the ad service (the zone's, or the default one); show() plays
 * the loaded ad for PLAY_MS on the main looper, then verifies the reward, ends the video and hides
 * the ad. dismiss() stops a playing ad without callbacks.
 */
public class AppLovinIncentivizedInterstitial {
    static final long PLAY_MS = 30_000L;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final String zoneId;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;
    private Runnable playing;

    private AppLovinIncentivizedInterstitial(String zoneId, AppLovinSdk sdk) {
        this.zoneId = zoneId;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId, sdk);
    }

    public void preload(final AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                if (listener != null) listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                if (listener != null) listener.failedToReceiveAd(errorCode);
            }
        };
        if (zoneId == null) {
            sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, keep);
        } else {
            sdk.getAdService().loadNextAdForZoneId(zoneId, keep);
        }
    }

    /**
     * The click listener is ignored, so adClicked never fires, unlike the AppLovin SDK, which
     * reports taps on the ad.
     */
    public void show(Context context, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener videoListener,
                     final AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        final AppLovinAd shown = ad;
        if (shown == null) {
            return;
        }
        ad = null;
        displayListener.adDisplayed(shown);
        videoListener.videoPlaybackBegan(shown);
        playing = () -> {
            playing = null;
            // The reward is fixed here, whereas the AppLovin SDK passes the currency and amount
            // set for the zone on its server.
            Map<String, String> reward = new HashMap<>();
            reward.put("currency", "reward");
            reward.put("amount", "1");
            rewardListener.userRewardVerified(shown, reward);
            videoListener.videoPlaybackEnded(shown, 100d, true);
            displayListener.adHidden(shown);
        };
        main.postDelayed(playing, PLAY_MS);
    }

    public void dismiss() {
        if (playing != null) {
            main.removeCallbacks(playing);
            playing = null;
        }
    }
}
