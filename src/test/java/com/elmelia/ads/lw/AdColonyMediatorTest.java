/*
 * Drives AdColonyMediator under Robolectric and checks the order of the callbacks it reports. Each
 * test clears the class's static state, builds mediators from Partner JSON and registers one
 * Events recorder as all their listeners, so the list interleaves every mediator in that test.
 * Time only passes through Events.idle, which advances the main looper's clock. Delayed steps such
 * as playback ending or the 15-second auto close therefore happen exactly when a test idles across
 * them. Events also carries helpers for a local tracking server and the ad sound.
 */
package com.elmelia.ads.lw;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdColonyMediatorTest {
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list.
     */
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Runs before any mediator exists, so a fill cached statically by an earlier test can't
        // answer this test's fetchAd.
        Events.reset(AdColonyMediator.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AdColonyMediator mediator(String type, String zone) throws Exception {
        // The zone is quoted so an empty one parses as "" instead of a missing value that would
        // make the JSON invalid.
        return events.listenTo(new AdColonyMediator(Events.partner("{type:" + type + ",zone_id:'" + zone + "',ad_unit_id:app}"), activity));
    }

    @Test
    public void interstitialAndRewardedLoadShowAndClose() throws Exception {
        AdColonyMediator i = mediator("interstitial", "zi"), r = mediator("rewardvideo", "zr");
        i.fetchAd();
        // idle(0) runs only the tasks already due, enough for the load to finish without moving
        // the clock.
        Events.idle(0);
        assertTrue(i.isAdReadyToShow());
        i.showInterstitialAd();
        Events.idle(30);
        assertFalse(i.isAdReadyToShow());
        r.fetchAd();
        Events.idle(0);
        r.showRewardedAd();
        Events.idle(30);
        // The interstitial gives loaded, shown, dismissed; the rewarded ad adds completed between
        // shown and dismissed.
        assertEquals(asList("loaded", "shown", "dismissed", "loaded", "shown", "completed", "dismissed"), events.list);
    }

    @Test
    public void initPrefetchesBothAndLoadsTakeTheCachedFill() throws Exception {
        AdColonyMediator r = mediator("rewardvideo", "zr"), i = mediator("interstitial", "zi");
        r.init(activity, asList(Events.partner("{type:rewardvideo,zone_id:zr,ad_unit_id:app}"),
                Events.partner("{type:interstitial,zone_id:zi,ad_unit_id:app}")));
        // After this idle both prefetches have finished, so the fetchAd calls below need no
        // further looper time.
        Events.idle(0);
        r.fetchAd();
        i.fetchAd();
        assertEquals("answered at once from the cache", asList("loaded", "loaded"), events.list);
        r.showRewardedAd();
        Events.idle(30);
        assertEquals("the reward reaches the load, not the prefetch placeholder",
                asList("loaded", "loaded", "shown", "completed", "dismissed"), events.list);
    }

    @Test
    public void showWithoutAFreshAdFails() throws Exception {
        AdColonyMediator r = mediator("rewardvideo", ""), i = mediator("interstitial", "zi");
        r.fetchAd();
        i.fetchAd();
        Events.idle(0);
        r.showRewardedAd();
        i.showInterstitialAd();
        i.showInterstitialAd();
        // The empty zone fails its load with NO_FILL, and showing anyway fails through
        // onRewardedVideoFailed with INTERNAL_ERROR, since a shown error would be recorded as
        // "shownError:". The second interstitial show is refused with AD_EXPIRED although the
        // first has not been dismissed.
        assertEquals(asList("failed:NO_FILL", "loaded", "failed:INTERNAL_ERROR", "shown", "failed:AD_EXPIRED"), events.list);
    }

    @Test
    public void autoCloseDismissesARewardedAdAfter15s() throws Exception {
        AdColonyMediator m = mediator("rewardvideo", "zr");
        m.setAutoClose(true);
        m.fetchAd();
        Events.idle(0);
        m.showRewardedAd();
        // At 14 seconds the ad is still showing; the next second crosses the 15-second mark and
        // dismisses it.
        Events.idle(14);
        assertEquals(asList("loaded", "shown"), events.list);
        Events.idle(1);
        assertEquals(asList("loaded", "shown", "dismissed"), events.list);
        Events.idle(30);
        // Thirty more seconds add neither completed nor a second dismissed.
        assertEquals("the cancelled ad ends no more", 3, events.list.size());
    }

    /** Records what a mediator reports, in order, as "event" or "event:CODE"; helpers shared by the network tests. */
    static class Events implements MediationInterstitialListener, MediationRewardVideoListener,
            MediationBannerListener, MediationPrerollVideoListener {
        final List<String> list = new ArrayList<>();
        /**
         * The last non-null view from a banner or preroll callback; callbacks without a view leave
         * it as it was.
         */
        View view;
        /**
         * Static, so one server, started lazily by trk, serves every test in the JVM.
         */
        private static HttpServer tracker;
        /**
         * Synchronized because the server's handler threads add hits while the test thread reads
         * them.
         */
        private static final List<String> hits = Collections.synchronizedList(new ArrayList<>());

        private void add(String event, View v) {
            list.add(event);
            if (v != null) view = v;
        }

        public void onInterstitialLoaded(Mediator m, Object ad) { add("loaded", null); }
        public void onInterstitialFailed(Mediator m, Object ad, LVDOConstants.LVDOErrorCode c) { add("failed:" + c, null); }
        public void onInterstitialShown(Mediator m, Object ad) { add("shown", null); }
        public void onInterstitialClicked(Mediator m, Object ad) { add("clicked", null); }
        public void onInterstitialDismissed(Mediator m, Object ad) { add("dismissed", null); }
        public void onRewardedVideoLoaded(Mediator m, Object ad) { add("loaded", null); }
        public void onRewardedVideoFailed(Mediator m, Object ad, LVDOConstants.LVDOErrorCode c) { add("failed:" + c, null); }
        public void onRewardedVideoShown(Mediator m, Object ad) { add("shown", null); }
        public void onRewardedVideoShownError(Mediator m, Object ad, LVDOConstants.LVDOErrorCode c) { add("shownError:" + c, null); }
        public void onRewardedVideoCompleted(Mediator m, Object ad) { add("completed", null); }
        public void onRewardedVideoDismissed(Mediator m, Object ad) { add("dismissed", null); }
        public void onBannerAdLoaded(Mediator m, View v) { add("loaded", v); }
        public void onBannerAdFailed(Mediator m, View v, LVDOConstants.LVDOErrorCode c) { add("failed:" + c, null); }
        public void onBannerAdClicked(Mediator m, View v) { add("clicked", v); }
        public void onBannerAdClosed(Mediator m, View v) { add("closed", v); }
        public void onPrerollAdLoaded(Mediator m, View v) { add("loaded", v); }
        public void onPrerollAdFailed(Mediator m, View v, LVDOConstants.LVDOErrorCode c) { add("failed:" + c, null); }
        public void onPrerollAdShown(Mediator m, View v) { add("shown", v); }
        public void onPrerollAdClicked(Mediator m, View v) { add("clicked", v); }
        public void onPrerollAdCompleted(Mediator m, View v) { add("completed", v); }

        /** Makes this recorder every listener of the mediator. */
        <M extends Mediator> M listenTo(M m) {
            m.setInterstitialListener(this);
            m.setRewardVideoListener(this);
            m.setBannerAdListener(this);
            m.setPrerollVideoListener(this);
            // Returning the mediator lets construction and registration fit in one expression, as
            // in mediator().
            return m;
        }

        static Partner partner(String json) throws Exception {
            return new Partner(new JSONObject(json));
        }

        /** Lets Robolectric's MediaPlayer open the ad sound, a one-second clip. */
        static void knowTheAdSound(Activity activity) {
            // MediaInfo(1000, 0) gives a 1000 ms duration and no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName() + "/"
                    + LVDOAdUtil.getAdSoundResource()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }

        /** The player of the ad sound in the mediator's preroll. */
        static MediaPlayer sound(Mediator m) {
            // Read by reflection through the fields prerollAd and mediaPlayer, so renaming either
            // breaks the tests that use this.
            return ReflectionHelpers.getField(ReflectionHelpers.getField(m, "prerollAd"), "mediaPlayer");
        }

        static void idle(long seconds) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        }

        /** The networks keep their ads in static fields: each test starts with none. */
        static void reset(Class<?>... classes) throws Exception {
            for (Class<?> c : classes) {
                for (Field f : c.getDeclaredFields()) {
                    // Final statics are skipped since they can't be reassigned, and instance
                    // fields since there is no object.
                    if (!Modifier.isStatic(f.getModifiers()) || Modifier.isFinal(f.getModifiers())) continue;
                    f.setAccessible(true);
                    Class<?> t = f.getType();
                    // boolean, int and long get their zero and every other type gets null; a
                    // static of another primitive type, such as float, would make set throw.
                    f.set(null, t == boolean.class ? (Object) false : t == int.class ? (Object) 0 : t == long.class ? (Object) 0L : null);
                }
            }
        }

        /** A tracking URL template pointing at a local server that keeps what it is sent. */
        static synchronized String trk() throws Exception {
            if (tracker == null) {
                // Port 0 lets the system pick a free port on the loopback address; backlog 0 takes
                // the default.
                tracker = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                tracker.createContext("/", x -> {
                    hits.add(x.getRequestURI().toString());
                    x.sendResponseHeaders(200, -1);
                    x.close();
                });
                tracker.start();
            }
            // The p and m parameters carry the literal tokens PARTNER_ID and MEASURE as placed in
            // the template.
            return "http://127.0.0.1:" + tracker.getAddress().getPort() + "/trk?p=PARTNER_ID&m=MEASURE";
        }

        static void awaitHit(String part) throws InterruptedException {
            // Polls 250 times at 20 ms, about five seconds, before failing.
            for (int i = 0; i < 250; i++) {
                // Iterating a synchronized list needs its lock held, or a concurrent add could
                // break the loop.
                synchronized (hits) {
                    for (String hit : hits) if (hit.contains(part)) return;
                }
                Thread.sleep(20);
            }
            fail("no tracking hit with " + part + " in " + hits);
        }
    }
}
