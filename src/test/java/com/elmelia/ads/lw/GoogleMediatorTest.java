/*
 * Verifies that GoogleMediator serves interstitial and rewarded ads from the prefetch that init
 * starts, and loads and plays a preroll inside a PreRollVideoAd. mediator() builds one partner,
 * runs init with it and idles the main looper, so the prefetch has answered before a test attaches
 * its listener. recorder() returns a proxy that logs each listener method name into events, so
 * each test asserts the full callback order.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GoogleMediatorTest {
    private final List<String> events = new ArrayList<>();
    /**
     * Built in a field initializer, so each test method gets its own activity, since JUnit makes a
     * new test instance per method.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            events.add(m.getName());
            return null;
        }));
    }

    /** A mediator for one partner of that type, after init's prefetch has had its answer. */
    private GoogleMediator mediator(String type) throws Exception {
        Partner partner = new Partner(new JSONObject().put("type", type).put("ad_unit_id", type + "-unit"));
        GoogleMediator mediator = new GoogleMediator(partner, activity);
        mediator.init(activity, Collections.singletonList(partner));
        // Idling lets init's prefetch get its answer, which later fetches can then be served from.
        shadowOf(Looper.getMainLooper()).idle();
        return mediator;
    }

    @Test
    public void servesPrefetchedInterstitial() throws Exception {
        GoogleMediator mediator = mediator("interstitial");
        mediator.setInterstitialListener(recorder(MediationInterstitialListener.class));
        mediator.fetchAd();
        // No idle sits between fetchAd and this assertion: the loaded callback comes synchronously
        // from the prefetched ad.
        assertEquals(Arrays.asList("onInterstitialLoaded"), events);

        mediator.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed"), events);
    }

    @Test
    public void servesPrefetchedRewardedVideo() throws Exception {
        GoogleMediator mediator = mediator("rewardvideo");
        mediator.setRewardVideoListener(recorder(MediationRewardVideoListener.class));
        mediator.fetchAd();
        assertEquals(Arrays.asList("onRewardedVideoLoaded"), events);

        mediator.showRewardedAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("onRewardedVideoLoaded", "onRewardedVideoShown", "onRewardedVideoCompleted",
                "onRewardedVideoDismissed"), events);
    }

    @Test
    public void loadsAndPlaysPreroll() throws Exception {
        GoogleMediator mediator = mediator("preroll");
        mediator.setPrerollVideoListener(recorder(MediationPrerollVideoListener.class));
        mediator.fetchAd();
        // Unlike the two cached types, the preroll's loaded callback is only asserted after an
        // idle, so it arrives through the looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onPrerollAdLoaded"), events);

        PreRollVideoAd preRollVideoAd = new PreRollVideoAd(activity);
        mediator.showPreRollAd(preRollVideoAd);
        // showPreRollAd adds the ad's view as the single child of the container it is given.
        assertEquals(1, preRollVideoAd.getChildCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("onPrerollAdLoaded", "onPrerollAdShown", "onPrerollAdCompleted"), events);
    }
}
