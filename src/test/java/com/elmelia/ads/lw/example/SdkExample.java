/*
 * Drives four of the SDK's ad formats inside a Robolectric activity against a local stub ad
 * server. onCreate starts all four loads at once, and each loaded callback shows its ad straight
 * away, so every show is chained through a listener. run() builds the activity, then polls the
 * main looper until the preroll's VideoView turns up. It plays the device's part for that video,
 * advances the looper clock so the other videos end, and waits for a reward hit on the server. The
 * only state the listeners and the runner share is the activity's fields, above all prerollDone.
 */
package com.elmelia.ads.lw.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.elmelia.ads.lw.Chocolate;
import com.elmelia.ads.lw.InterstitialAdListener;
import com.elmelia.ads.lw.LVDOAdRequest;
import com.elmelia.ads.lw.LVDOAdSize;
import com.elmelia.ads.lw.LVDOBannerAd;
import com.elmelia.ads.lw.LVDOBannerAdListener;
import com.elmelia.ads.lw.LVDOConstants.LVDOErrorCode;
import com.elmelia.ads.lw.LVDOInterstitialAd;
import com.elmelia.ads.lw.LVDORewardedAd;
import com.elmelia.ads.lw.PreRollVideoAd;
import com.elmelia.ads.lw.PrerollAdListener;
import com.elmelia.ads.lw.RewardedAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.AdServer;

/**
 * The SDK's example (not a test: surefire skips the name; see README). ExampleActivity does a host
 * app's part: a banner, a rewarded ad, an interstitial and a preroll, printing every callback.
 * The runner plays Robolectric's device: it starts the stub ad server, advances the clock so the
 * videos end, and drives the preroll's VideoView.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    /**
     * Static and public so Robolectric can build it by reflection without an enclosing SdkExample
     * instance.
     */
    public static class ExampleActivity extends Activity {
        LinearLayout layout;
        LVDOBannerAd banner;
        LVDORewardedAd rewarded;
        LVDOInterstitialAd interstitial;
        /**
         * Package-private so run() can search this view's children for the VideoView the preroll
         * creates.
         */
        PreRollVideoAd preroll;
        /**
         * Set by the preroll's failed or completed callback; run() polls it so a failed preroll
         * ends its waits at once instead of after the full timeout.
         */
        boolean prerollDone;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            setContentView(layout);
            Chocolate.setUserId(this, "example-user");

            // The listener reads the field banner, not a parameter, so it depends on the field
            // having been assigned, which happens before loadAd is called below.
            banner = new LVDOBannerAd(this, new LVDOBannerAdListener() {
                public void onBannerAdLoaded(View view) {
                    print("banner", "loaded " + view.getClass().getSimpleName() + ", winner " + banner.getWinningPartnerName());
                    // Adding the loaded view puts the banner in the content hierarchy next to the
                    // preroll.
                    layout.addView(view);
                }
                public void onBannerAdFailed(View view, LVDOErrorCode errorCode) { print("banner", "failed " + errorCode); }
                public void onBannerAdClicked(View view) { print("banner", "clicked"); }
                public void onBannerAdClosed(View view) { print("banner", "closed"); }
            });
            banner.loadAd(new LVDOAdRequest());

            rewarded = new LVDORewardedAd(this, new RewardedAdListener() {
                public void onRewardedVideoLoaded(LVDORewardedAd ad) {
                    print("rewarded", "loaded, winner " + ad.getWinningPartnerName());
                    // Shown as soon as it loads, inside the callback, so the 30 s play starts on
                    // the looper clock that run() later advances.
                    ad.showRewardAd("example", "level-1", "coins", "10");
                }
                public void onRewardedVideoFailed(LVDORewardedAd ad, LVDOErrorCode errorCode) { print("rewarded", "failed " + errorCode); }
                public void onRewardedVideoShown(LVDORewardedAd ad) { print("rewarded", "shown"); }
                public void onRewardedVideoShownError(LVDORewardedAd ad, LVDOErrorCode errorCode) { print("rewarded", "shown error " + errorCode); }
                public void onRewardedVideoCompleted(LVDORewardedAd ad) { print("rewarded", "completed"); }
                public void onRewardedVideoDismissed(LVDORewardedAd ad) { print("rewarded", "dismissed"); }
            });
            rewarded.loadAd(new LVDOAdRequest());

            interstitial = new LVDOInterstitialAd(this, new InterstitialAdListener() {
                public void onInterstitialLoaded(LVDOInterstitialAd ad) {
                    print("interstitial", "loaded, winner " + ad.getWinningPartnerName());
                    ad.showAd();
                }
                public void onInterstitialFailed(LVDOInterstitialAd ad, LVDOErrorCode errorCode) { print("interstitial", "failed " + errorCode); }
                public void onInterstitialShown(LVDOInterstitialAd ad) { print("interstitial", "shown"); }
                public void onInterstitialClicked(LVDOInterstitialAd ad) { print("interstitial", "clicked"); }
                public void onInterstitialDismissed(LVDOInterstitialAd ad) { print("interstitial", "dismissed"); }
            });
            interstitial.loadAd(new LVDOAdRequest());

            // the preroll partner's VAST tag, in the SDK's settings, is served by the stub ad server
            preroll = new PreRollVideoAd(this);
            // Added to the layout before loading, so the VideoView it later creates sits under
            // activity.preroll, where run() looks for it.
            layout.addView(preroll);
            preroll.loadAd(new LVDOAdRequest(), LVDOAdSize.IAB_MRECT, new PrerollAdListener() {
                public void onPrerollAdLoaded(View adView) {
                    print("preroll", "loaded, winner " + preroll.getWinningPartnerName());
                    preroll.showAd();
                }
                // Marks the preroll finished on failure as well, so both waits in run() can end
                // without a video.
                public void onPrerollAdFailed(View adView, LVDOErrorCode errorCode) { print("preroll", "failed " + errorCode); prerollDone = true; }
                public void onPrerollAdShown(View adView) { print("preroll", "shown"); }
                public void onPrerollAdCompleted(View adView) { print("preroll", "completed"); prerollDone = true; }
                public void onPrerollAdClicked(View adView) { print("preroll", "clicked"); }
            });
        }

        /**
         * Prefixes each event with its format, for example "[banner] clicked".
         */
        private static void print(String ad, String event) {
            System.out.println("[" + ad + "] " + event);
        }
    }

    @Test
    public void run() throws Exception {
        // Started before the activity is built, because onCreate sends all four requests at once.
        AdServer server = AdServer.start(AdServer.DEFAULT_PORT);
        try {
            // setup() takes the activity through create, start and resume, so every load begins
            // here.
            ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
            // the auctions close within their 6 s limit; the preroll's player is then on screen
            VideoView video = await(() -> find(activity.preroll, VideoView.class) != null || activity.prerollDone)
                    ? find(activity.preroll, VideoView.class) : null;
            // Null when the preroll failed, or when no VideoView appeared within 10 s.
            if (video != null) {
                // the device: a 30 s video that prepares, plays and ends
                MediaPlayer player = new MediaPlayer();
                // The shadow reports a duration of 30000 ms to whatever reads the player.
                shadowOf(video).setDuration(30000);
                // Calls the prepared listener the preroll registered, with a fresh MediaPlayer
                // standing for the device's player.
                shadowOf(video).getOnPreparedListener().onPrepared(player);
                // Seeks to 1000, 8000, 15000, 22000 and 29000 ms; the next step, 36000, passes
                // 29000 and ends the loop.
                for (int position = 1000; position <= 29000; position += 7000) {
                    video.seekTo(position);
                    // A condition that never holds turns await into a 300 ms pause that keeps
                    // idling the main looper, so progress handlers can run after each seek.
                    await(() -> false, 300);
                }
                shadowOf(video).getOnCompletionListener().onCompletion(player);
            }
            // the rewarded ad and the interstitial play 30 s on the main looper's clock
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
            // Needs both the preroll to finish and a server hit whose path starts with /reward.
            // The result is ignored, so the run goes on after 10 s either way.
            await(() -> activity.prerollDone && server.getHits().stream().anyMatch(h -> h.startsWith("/reward")));
            await(() -> false, 500); // the last tracking hits, printed by the server as they arrive
        } finally {
            // In finally, so the port is released even when building or driving the activity
            // throws.
            server.stop();
        }
    }

    /** Idles the main looper until done holds, at most 10 s. */
    private static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(done, 10000);
    }

    /**
     * Checks done after each idle, roughly every 25 ms of wall time, not looper time, and returns
     * true as soon as it holds. It returns false once millis have passed; with 0 it returns false
     * without idling at all.
     */
    private static boolean await(BooleanSupplier done, long millis) throws InterruptedException {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(25)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
        }
        return false;
    }

    /**
     * Depth-first search that returns the first match in pre-order, or null. A null view fails
     * both the isInstance and the instanceof tests, so it also gives null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
