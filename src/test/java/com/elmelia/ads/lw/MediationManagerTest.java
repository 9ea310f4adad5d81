/*
 * Runs whole auctions through MediationManager and the public ad classes against a stub AdServer
 * that receives tracking and reward hits. settings() writes a JSON object into MediationManager's
 * static sSettings with tracking and reward URL templates, a digest secret and partners built by
 * p(). Each test then loads an ad, idles the main looper and checks both the listener calls
 * recorded by record() and the hits the server saw. hit() polls with sleeps and looper idles
 * because hits can land after the assertion point. The server starts once per class on a free port
 * and stops after all tests.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.AdServer;

@RunWith(RobolectricTestRunner.class)
public class MediationManagerTest {
    private static AdServer server;
    private static String base;
    private final List<String> events = new ArrayList<>();
    private Object lastArg;
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Binding port 0 lets the system choose a free port; the socket is closed before AdServer
        // binds that port, so the port is free but not reserved.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        server = AdServer.start(port);
        base = "http://127.0.0.1:" + port;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Test settings: the stub server's URLs and these partners; partner_name is the network. */
    private static void settings(String... partners) throws Exception {
        // The upper-case placeholders in the URL templates are filled in by the code under test,
        // so tests match hits on fragments such as p=id&m=measure.
        ReflectionHelpers.setStaticField(MediationManager.class, "sSettings", new JSONObject("{"
                + "trk:'" + base + "/trk?a=AUCTION_ID&p=PARTNER_ID&m=MEASURE&rt=RESPONSE_TIME',"
                + "reward_url:'" + base + "/reward?p=PARTNER_ID&u=USER_ID&n=NAME&a=AMOUNT&t=TIMESTAMP&d=DIGEST',"
                + "digest_secret:s3, partners:[" + String.join(",", partners) + "]}"));
    }

    /**
     * Example: p("criteo", "inview", "b-crt", 1, "zone_id:7") gives {network:criteo, type:inview,
     * partner_id:b-crt, partner_name:criteo, yield:1, zone_id:7}; ids carries the network's own
     * keys.
     */
    private static String p(String network, String type, String id, int yield, String ids) {
        return "{network:" + network + ", type:" + type + ", partner_id:" + id + ", partner_name:" + network
                + ", yield:" + yield + ", " + ids + "}";
    }

    /** A listener of the given type that records each call's name (and error code). */
    @SuppressWarnings("unchecked")
    private <T> T record(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // lastArg keeps the first argument of the latest call, such as a loaded view; a second
            // argument, when there is one, is appended as the error code.
            lastArg = args[0];
            events.add(method.getName() + (args.length > 1 ? ":" + args[1] : ""));
            return null;
        });
    }

    private static void idle(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Waits (bounded) for a tracking hit holding the fragment. */
    private static String hit(String fragment) throws Exception {
        // 200 rounds of 25 ms give about five seconds before the AssertionError lists every hit
        // seen.
        for (int i = 0; i < 200; i++) {
            for (String hit : server.getHits()) {
                if (hit.contains(fragment)) return hit;
            }
            Thread.sleep(25);
            // Idling each round lets main-thread work that sends hits proceed while the test
            // waits.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no hit " + fragment + " in " + server.getHits());
    }

    private MediationManager auction(String skip, boolean prefetch, String... types) {
        MediationManager manager = new MediationManager(activity, types);
        // skip names a network to leave out, as filtersLeaveOutPartners uses it; prefetch true
        // gives the longer time limit seen in
        // timeLimitClosesTheAuctionAndTracksSilentPartnersAsLate.
        manager.start(new LVDOAdRequest(), null, null, skip, prefetch);
        shadowOf(Looper.getMainLooper()).idle();
        return manager;
    }

    @Test
    public void bannerLoadsTheBestFilledViewAndEndsItsRequestCount() throws Exception {
        settings(p("applovin", "inview", "b-apl", 2, "sdk_key:k"), p("criteo", "inview", "b-crt", 1, "zone_id:7"));
        LVDOBannerAd banner = new LVDOBannerAd(activity, record(LVDOBannerAdListener.class));
        banner.loadAd(new LVDOAdRequest());
        // Before the looper runs, the request is counted in InternalBannerAd's static
        // sConcurrentRequests; it is back to 0 once the auction ends, filled here and unfilled in
        // the next test.
        assertEquals(1, (int) ReflectionHelpers.getStaticField(InternalBannerAd.class, "sConcurrentRequests"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("onBannerAdLoaded"), events);
        assertTrue(lastArg instanceof View);
        // Both partners fill, and applovin with yield 2 beats criteo with yield 1.
        assertEquals("applovin", banner.getWinningPartnerName());
        assertTrue(banner.isReady());
        assertEquals(0, (int) ReflectionHelpers.getStaticField(InternalBannerAd.class, "sConcurrentRequests"));
    }

    @Test
    public void bannerFailsWithNoFillWhenNothingFills() throws Exception {
        // An empty mopub ad_unit_id and criteo zone 0 both come back empty, so the banner fails
        // with NO_FILL and each partner is tracked as empty.
        settings(p("mopub", "inview", "n-mop", 2, "ad_unit_id:''"), p("criteo", "inview", "n-crt", 1, "zone_id:0"));
        LVDOBannerAd banner = new LVDOBannerAd(activity, record(LVDOBannerAdListener.class));
        banner.loadAd(new LVDOAdRequest());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("onBannerAdFailed:NO_FILL"), events);
        assertFalse(banner.isReady());
        assertNull(banner.getWinningPartnerName());
        hit("p=n-mop&m=empty");
        hit("p=n-crt&m=empty");
        assertEquals(0, (int) ReflectionHelpers.getStaticField(InternalBannerAd.class, "sConcurrentRequests"));
    }

    @Test
    public void rewardedAdPlaysAndSendsTheDigestedRewardUrl() throws Exception {
        Chocolate.setUserId(activity, "u7");
        settings(p("adcolony", "rewardvideo", "r-adc", 1, "ad_unit_id:app, zone_id:z"));
        LVDORewardedAd ad = new LVDORewardedAd(activity, record(RewardedAdListener.class));
        ad.loadAd(new LVDOAdRequest());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ad.isReady());
        // A non-numeric amount is rejected with IllegalArgumentException before any show, so it
        // records no event.
        assertThrows(IllegalArgumentException.class, () -> ad.showRewardAd("tag", "1", "coins", "ten"));
        ad.showRewardAd("tag", "1", "coins", "10");
        // Idling 31 seconds lets the shown ad run through completion and dismissal.
        idle(Duration.ofSeconds(31));
        assertEquals(Arrays.asList("onRewardedVideoLoaded", "onRewardedVideoShown", "onRewardedVideoCompleted",
                "onRewardedVideoDismissed"), events);
        hit("p=r-adc&m=won");
        // The auction id of the winning mediator is part of the reward digest.
        String auctionId = ad.getMediationManager().getWinner().getAuctionId();
        String reward = hit("/reward?p=r-adc&u=u7&n=coins&a=10&t=");
        String timestamp = reward.substring(reward.indexOf("&t=") + 3, reward.indexOf("&d="));
        // Digest rule: SHA-256 applied twice to secret + auction id + user id + amount + reward
        // name + timestamp, in that order; the timestamp is read from the hit itself, so the test
        // needs no clock.
        String digest = LVDOAdUtil.getSHA256(LVDOAdUtil.getSHA256("s3" + auctionId + "u7" + "10" + "coins" + timestamp));
        assertTrue(reward, reward.endsWith("&d=" + digest));
    }

    @Test
    public void prerollPrefetchedWithAVastTagLoadsAtOnceAndPlaysInsideTheView() throws Exception {
        // The partner's own ad unit is empty: only the prefetch's VAST tag can fill it.
        settings(p("elmelia", "preroll", "v-elm", 1, "ad_unit_id:''"));
        // The prefetch finishes in the background; the loop waits up to about five seconds for
        // InternalPreRollVideoAd's static sPrefetched to be set.
        PreRollVideoAd.prefetch(activity, base + "/vast/inline.xml", new LVDOAdRequest(), LVDOAdSize.IAB_MRECT);
        for (int i = 0; i < 200 && ReflectionHelpers.getStaticField(InternalPreRollVideoAd.class, "sPrefetched") == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PreRollVideoAd ad = new PreRollVideoAd(activity);
        ad.loadAd(new LVDOAdRequest(), LVDOAdSize.IAB_MRECT, record(PrerollAdListener.class));
        // The load is answered from sPrefetched at once, without idling.
        assertEquals(Collections.singletonList("onPrerollAdLoaded"), events);
        assertEquals("elmelia", ad.getWinningPartnerName());
        ad.showAd();
        assertEquals(1, ad.getChildCount());
        // lastArg is the view passed with onPrerollAdLoaded, and showAd places that same view as
        // the only child.
        assertEquals(lastArg, ad.getChildAt(0));
    }

    @Test
    public void interstitialFromTheShippedSettingsLoadsShowsAndCloses() {
        // With sSettings null the manager reads the settings shipped with the library, so this
        // test defines no stub partners.
        ReflectionHelpers.setStaticField(MediationManager.class, "sSettings", null);
        LVDOInterstitialAd ad = new LVDOInterstitialAd(activity, record(InterstitialAdListener.class));
        ad.loadAd(new LVDOAdRequest());
        idle(Duration.ofSeconds(1));
        assertEquals(Collections.singletonList("onInterstitialLoaded"), events);
        assertTrue(ad.isReady());
        ad.showAd();
        idle(Duration.ofSeconds(31));
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed"), events);
    }

    @Test
    public void winnerIsTheBestFilledPartnerAndEveryPartnerIsTracked() throws Exception {
        // Facebook has the top yield 9 but an empty placement, so it gets no fill; AdColony w-adc
        // at 3 outranks Amazon at 2, and w-adc2 at 1 joins AdColony's interstitial mediator.
        settings(p("facebook", "interstitial", "w-fb", 9, "ad_placement:''"),
                p("adcolony", "interstitial", "w-adc", 3, "ad_unit_id:app, zone_id:z"),
                p("adcolony", "interstitial", "w-adc2", 1, "ad_unit_id:app, zone_id:z2"),
                p("amazon", "interstitial", "w-amz", 2, "sdk_key:k"));
        MediationManager manager = auction(null, false, "interstitial");
        assertEquals("adcolony", manager.getWinningPartnerName());
        // one mediator per network and type: the weaker AdColony partner is a related partner
        assertEquals("w-adc2", manager.getWinner().getRelatedPartners().get(0).getPartnerId());
        // Each partner gets its own measure: won for the winner, lost for a filled loser, empty
        // for no fill.
        hit("p=w-adc&m=won");
        hit("p=w-amz&m=lost");
        hit("p=w-fb&m=empty");
    }

    @Test
    public void filtersLeaveOutPartners() throws Exception {
        String fbHigh = p("facebook", "interstitial", "f-fb", 9, "ad_placement:pl");
        String fbLow = p("facebook", "interstitial", "f-fb", 1, "ad_placement:pl");
        String adcHigh = p("adcolony", "interstitial", "f-adc", 9, "ad_unit_id:app, zone_id:z");
        String adcLow = p("adcolony", "interstitial", "f-adc", 1, "ad_unit_id:app, zone_id:z");

        settings(fbHigh, adcLow);
        // Skipping facebook removes the higher-yield Facebook partner, so adcolony wins.
        assertEquals("adcolony", auction("facebook", false, "interstitial").getWinningPartnerName());

        // Marking the user subject to GDPR also leaves Facebook out; the preferences are cleared
        // afterwards so later auctions see no GDPR flag.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(Chocolate.KEY_SUBJECT_TO_GDPR, "1").commit();
        assertEquals("adcolony", auction(null, false, "interstitial").getWinningPartnerName());
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();

        settings(adcHigh, fbLow);
        // A network with a request in progress for that type is left out, so low-yield facebook
        // wins; the flag is cleared afterwards.
        MediationStateManager.setAdRequestInProgress("adcolony", "interstitial", true);
        assertEquals("facebook", auction(null, false, "interstitial").getWinningPartnerName());
        MediationStateManager.setAdRequestInProgress("adcolony", "interstitial", false);

        // AppLovin allows concurrent inview requests: busy, it still takes part.
        settings(p("applovin", "inview", "f-apl", 9, "sdk_key:k"), p("criteo", "inview", "f-crt", 1, "zone_id:3"));
        MediationStateManager.setAdRequestInProgress("applovin", "inview", true);
        assertEquals("applovin", auction(null, false, "inview").getWinningPartnerName());

        settings(p("applovin", "interstitial", "f-apl", 9, "sdk_key:k, ad_placement:pl"), fbLow);
        // At the lowered API level KITKAT_WATCH the AppLovin interstitial is left out; the finally
        // block sets the level back to VANILLA_ICE_CREAM so later tests see a current one.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT_WATCH);
        try {
            assertEquals("facebook", auction(null, false, "interstitial").getWinningPartnerName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    @Test
    public void timeLimitClosesTheAuctionAndTracksSilentPartnersAsLate() throws Exception {
        // A pushdown request is one these networks never answer.
        settings(p("applovin", "inview", "t-apl", 1, "sdk_key:k"), p("amazon", "inviewp", "t-amz", 5, "sdk_key:k"));
        // The higher-yield inviewp partner never answers, so the auction waits until its limit: no
        // winner at 5900 ms, applovin at 6000 ms.
        MediationManager manager = auction(null, false, "inview", "inviewp");
        idle(Duration.ofMillis(5900));
        assertNull(manager.getWinner());
        idle(Duration.ofMillis(100));
        assertEquals("applovin", manager.getWinningPartnerName());
        hit("p=t-apl&m=won");
        // The silent partner is tracked as late, with rt equal to the 6000 ms limit.
        hit("p=t-amz&m=late&rt=6000");

        settings(p("applovin", "inview", "t2-apl", 1, "sdk_key:k"), p("adcolony", "inviewp", "t2-adc", 5, "zone_id:z"));
        // With prefetch true the limit is 35000 ms: no winner at 34900, a winner at 35000, and
        // rt=35000 on the late hit.
        MediationManager prefetch = auction(null, true, "inview", "inviewp");
        idle(Duration.ofMillis(34900));
        assertNull(prefetch.getWinner());
        idle(Duration.ofMillis(100));
        assertEquals("applovin", prefetch.getWinningPartnerName());
        hit("p=t2-adc&m=late&rt=35000");
    }

    @Test
    public void prefetchKeepsTheWinnerForTheNextLoadUntilItExpires() throws Exception {
        settings(p("adcolony", "rewardvideo", "x-adc", 1, "ad_unit_id:app, zone_id:z"));
        List<Boolean> prefetched = new ArrayList<>();
        // internalPrefetch reports its outcome through the callback; the single true shows a fill.
        LVDORewardedAd.internalPrefetch(activity, new LVDOAdRequest(), prefetched::add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(true), prefetched);
        // Clearing the cache makes the following loadAd run a fresh manager instead of reusing the
        // prefetch.
        LVDORewardedAd.clearPrefetchCache();
        LVDORewardedAd ad = new LVDORewardedAd(activity, record(RewardedAdListener.class));
        ad.loadAd(new LVDOAdRequest());
        MediationManager fresh = ad.getMediationManager();

        LVDORewardedAd.internalPrefetch(activity, new LVDOAdRequest(), prefetched::add);
        shadowOf(Looper.getMainLooper()).idle();
        // sPrefetched holds the manager kept from the second prefetch; the next loadAd reuses it
        // and answers loaded without idling.
        MediationManager kept = ReflectionHelpers.getStaticField(InternalRewardedAd.class, "sPrefetched");
        assertNotSame(fresh, kept);
        events.clear();
        ad.loadAd(new LVDOAdRequest());
        assertSame(kept, ad.getMediationManager());
        assertEquals(Collections.singletonList("onRewardedVideoLoaded"), events);
        assertTrue(ad.isReady());
        assertNotNull(ad.getWinningPartnerName());

        // After 31 minutes the kept winner is no longer ready, and a show reports
        // onRewardedVideoShownError with AD_EXPIRED instead.
        idle(Duration.ofMinutes(31));
        assertFalse(ad.isReady());
        ad.showRewardAd("tag", "1", "coins", "10");
        assertEquals("onRewardedVideoShownError:AD_EXPIRED", events.get(events.size() - 1));
    }
}
