/*
 * Plays the preroll end to end against a local stub AdServer, with the server started and stopped
 * around each test. Setup runs prefetch, load and show, then fakes the VideoView's preparation and
 * moves it to 1 s. Each test then moves the position, clicks views or fires completion. It then
 * checks the listener events and the request paths the server recorded. await idles the main
 * looper and sleeps between checks, and hit searches the recorded requests for a substring.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.elmelia.ads.lw.mraid.VDOBrowserActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AdServer;

/**
 * The SDK's own preroll through PreRollVideoAd: a prefetch with the stub ad server's wrapper as
 * VAST tag, a load that takes the prefetched winner, and the VASTPlayer playing it. The VideoView
 * is driven through its shadow (duration, position, prepared and completion); the player's own
 * timers poll it in real time.
 */
@RunWith(RobolectricTestRunner.class)
public class VastPrerollTest {
    private static final String SERVER = "http://127.0.0.1:" + AdServer.DEFAULT_PORT;

    private AdServer server;
    private Activity activity;
    private PreRollVideoAd preRoll;
    private VideoView videoView;
    private MediaPlayer mediaPlayer;
    /**
     * Listener callback names, in the order they arrive.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void showPreroll() throws Exception {
        // the settings and the VAST files point at the server's default port
        server = AdServer.start(AdServer.DEFAULT_PORT);
        // the shipped settings, even if another test class put its own in
        ReflectionHelpers.setStaticField(MediationManager.class, "sSettings", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        PreRollVideoAd.prefetch(activity, SERVER + "/vast/wrapper.xml", new LVDOAdRequest(), LVDOAdSize.IAB_MRECT);
        // The won tracker for elm-pre with status 1 marks the prefetch as finished, so the load
        // below can take its winner.
        await(() -> hit("partner=elm-pre&status=1&measure=won"));

        preRoll = new PreRollVideoAd(activity);
        activity.setContentView(preRoll);
        preRoll.loadAd(new LVDOAdRequest(), LVDOAdSize.IAB_MRECT, new PrerollAdListener() {
            public void onPrerollAdLoaded(View adView) { events.add("loaded"); }
            public void onPrerollAdFailed(View adView, LVDOConstants.LVDOErrorCode errorCode) { events.add("failed"); }
            public void onPrerollAdShown(View adView) { events.add("shown"); }
            public void onPrerollAdCompleted(View adView) { events.add("completed"); }
            public void onPrerollAdClicked(View adView) { events.add("clicked"); }
        });
        // The load answers through the listener, so the test waits for "loaded".
        await(() -> events.contains("loaded"));
        assertEquals("Elmelia", preRoll.getWinningPartnerName());

        preRoll.showAd();
        // The VideoView is created by the player at show time, so it is searched for in the view
        // tree.
        videoView = find(preRoll, VideoView.class);
        assertEquals(SERVER + "/media/inline.mp4", shadowOf(videoView).getVideoPath());
        // The shadow reports this duration to the player; the positions set later are measured
        // against it.
        shadowOf(videoView).setDuration(30000);
        mediaPlayer = new MediaPlayer();
        // Preparation is simulated with a real MediaPlayer object, so the mute test can read the
        // volumes the player sets on it.
        shadowOf(videoView).getOnPreparedListener().onPrepared(mediaPlayer);
        // Moving to 1 s lets the player's timer send the start tracker and the shown callback.
        playTo(1000);
        await(() -> events.contains("shown") && hit("/track/start"));
    }

    @After
    public void stopServer() {
        preRoll.destroyView();
        server.stop();
    }

    /** Idles the main looper until done holds; the player's timers and HTTP run on other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // There are at most 400 rounds with a 25 ms sleep each, so about 10 s of waiting before
        // the test fails.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(25);
        }
        fail("timed out");
    }

    private boolean hit(String part) {
        for (String hit : server.getHits()) {
            if (hit.contains(part)) return true;
        }
        return false;
    }

    /**
     * A depth-first search in child order that returns the first view of the type, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void playTo(int positionMs) {
        // seekTo on the shadowed view sets the position that the player's timers read.
        videoView.seekTo(positionMs);
    }

    @Test
    public void playsToTheEndAndSendsTheTrackers() throws Exception {
        assertTrue(hit("/track/impression"));
        // The wrapper's own impression tracker is sent too, since the wrapper's trackers add to
        // the inline ad's.
        await(() -> hit("/track/wrapper/impression"));
        assertTrue(hit("/event?partner=elm-pre&measure=impression"));
        playTo(10000);
        await(() -> hit("/track/firstQuartile") && hit("/track/progress10"));
        // Keeping the position at 10 s across further ticks lets the final count show that
        // progress10 is not sent again.
        Thread.sleep(1000); // two more ticks at 10 s
        playTo(29000);
        await(() -> hit("/track/midpoint") && hit("/track/thirdQuartile"));
        // Completion is fired through the listener the player registered, as a real VideoView
        // would do.
        shadowOf(videoView).getOnCompletionListener().onCompletion(mediaPlayer);
        await(() -> hit("/track/complete") && hit("/track/wrapper/complete"));

        assertEquals(List.of("loaded", "shown", "completed"), events);
        assertFalse(hit("/track/skip"));
        assertEquals("each progress tracker is sent once", 1,
                server.getHits().stream().filter(h -> h.contains("/track/progress10")).count());
    }

    @Test
    public void skipAfterTheOffsetSendsCloseAndSkip() throws Exception {
        TextView skip = find(preRoll, TextView.class);
        // At 1 s into the 5 s skip offset, the countdown shows 4.
        await(() -> "Skip Ad in 4".equals(skip.getText().toString()));
        // A click during the countdown has no effect, so no completed event follows it.
        skip.performClick();
        assertFalse(events.contains("completed"));

        playTo(5000);
        // At the 5 s offset the label turns into a plain Skip.
        await(() -> "Skip".equals(skip.getText().toString()));
        skip.performClick();
        await(() -> hit("/track/close") && hit("/track/skip"));
        // A skip still reports completed to the listener, but the complete tracker is not sent.
        assertEquals(List.of("loaded", "shown", "completed"), events);
        assertFalse(hit("/track/complete"));
    }

    @Test
    public void muteButtonTogglesTheSound() {
        ImageView mute = find(preRoll, ImageView.class);
        ShadowMediaPlayer sound = shadowOf(mediaPlayer);
        // Volume starts at 1. A click mutes both channels to 0, and a second click restores it to
        // 1.
        assertEquals(1f, sound.getLeftVolume(), 0f);
        mute.performClick();
        assertEquals(0f, sound.getLeftVolume(), 0f);
        assertEquals(0f, sound.getRightVolume(), 0f);
        mute.performClick();
        assertEquals(1f, sound.getLeftVolume(), 0f);
    }

    @Test
    public void clickOpensTheBrowserWithTheClickThrough() throws Exception {
        // A click on the video starts the browser activity, with the click-through URL in
        // extra_url.
        videoView.performClick();

        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(VDOBrowserActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals(SERVER + "/landing/inline", browser.getStringExtra("extra_url"));
        // Building that activity from the intent makes its WebView load the URL, which is read
        // back through the shadow.
        Activity page = Robolectric.buildActivity(VDOBrowserActivity.class, browser).setup().get();
        WebView webView = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals(SERVER + "/landing/inline", shadowOf(webView).getLastLoadedUrl());
        assertTrue(events.contains("clicked"));
        await(() -> hit("/track/click") && hit("/event?partner=elm-pre&measure=click"));
    }
}
