/*
 * Runs TapjoyMediator against the Tapjoy SDK. Tapjoy's connection state is static, which is why
 * setUp resets Tapjoy as well as the mediator. That also explains why a mediator that never called
 * init can load once another one has connected. The tests cover connecting before loading, a load
 * that fails while not connected and triggers a reconnect, init prefetching every partner's
 * placement so later loads answer from the cache, and a load made during a running prefetch
 * keeping its own placement.
 */
package com.elmelia.ads.lw;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.elmelia.ads.lw.AdColonyMediatorTest.Events;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TapjoyMediatorTest {
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Events.reset(TapjoyMediator.class, Tapjoy.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private TapjoyMediator mediator(String type, String placement) throws Exception {
        // The partner carries the type, the SDK key and the placement name that the mediator
        // requests.
        return events.listenTo(new TapjoyMediator(Events.partner("{type:" + type + ",sdk_key:k,ad_placement:" + placement + "}"), activity));
    }

    @Test
    public void interstitialAndRewardedLoadShowAndClose() throws Exception {
        TapjoyMediator i = mediator("interstitial", "pi"), r = mediator("rewardvideo", "pr");
        i.init(activity.getApplicationContext(), asList(i.mPartner)); // no Activity: connects only
        Events.idle(0);
        // The load only runs after idling has let the connection finish.
        i.fetchAd();
        Events.idle(0);
        i.showInterstitialAd();
        Events.idle(30);
        // r never called init; it uses the connection i already opened.
        r.fetchAd();
        Events.idle(0);
        r.showRewardedAd();
        Events.idle(30);
        assertEquals(asList("loaded", "shown", "dismissed", "loaded", "shown", "completed", "dismissed"), events.list);
    }

    @Test
    public void aLoadWhileNotConnectedFailsAndReconnects() throws Exception {
        TapjoyMediator m = mediator("interstitial", "pi");
        m.fetchAd();
        // Without a connection, the failure is reported at once, before any idling.
        assertEquals(asList("failed:INTERNAL_ERROR"), events.list);
        // Idling lets the reconnect started by the failed load complete, so the second load
        // succeeds.
        Events.idle(0);
        m.fetchAd();
        Events.idle(0);
        assertEquals(asList("failed:INTERNAL_ERROR", "loaded"), events.list);
    }

    @Test
    public void initPrefetchesBothAndLoadsTakeTheCachedPlacement() throws Exception {
        TapjoyMediator r = mediator("rewardvideo", "pr"), i = mediator("interstitial", "pi");
        // Given an Activity and both partners, init connects and prefetches both placements.
        r.init(activity, asList(r.mPartner, i.mPartner));
        Events.idle(0);
        r.fetchAd();
        i.fetchAd();
        // No idle runs between the loads and the check, so both "loaded" callbacks came
        // synchronously from the cache.
        assertEquals("answered at once from the cache", asList("loaded", "loaded"), events.list);
        r.showRewardedAd();
        Events.idle(30);
        assertEquals(asList("loaded", "loaded", "shown", "completed", "dismissed"), events.list);
    }

    @Test
    public void anInterstitialLoadedWhileTheInitPrefetchRunsKeepsItsPlacement() throws Exception {
        TapjoyMediator r = mediator("rewardvideo", "pr"), i = mediator("interstitial", "pi");
        r.init(activity, asList(r.mPartner, i.mPartner));
        while (!Tapjoy.isConnected()) shadowOf(Looper.getMainLooper()).runOneTask(); // the rewarded prefetch is on its way
        // This load runs while the rewarded prefetch is still in flight.
        i.fetchAd();
        Events.idle(0);
        i.showInterstitialAd();
        Events.idle(30);
        // The absence of "completed" shows the interstitial placement played, not the rewarded
        // one.
        assertEquals(asList("loaded", "shown", "dismissed"), events.list);
    }
}
