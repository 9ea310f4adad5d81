/*
 * Drives AmazonMediator under Robolectric through interstitial, rewarded, in-view, preroll and
 * init-prefetch flows. Each listener callback goes into the shared Events helper, and each test
 * compares the ordered list. setUp resets the static state of AmazonMediator and AdRegistration
 * before each test, and mediator() builds each instance from a JSON partner with a type and
 * sdk_key and registers it with events. Each test calls fetchAd, lets the looper run with
 * Events.idle, then shows and idles again before asserting.
 */
package com.elmelia.ads.lw;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.elmelia.ads.lw.AdColonyMediatorTest.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AmazonMediatorTest {
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears the statics of both classes so that a prefetch cache or app key left by an
        // earlier test cannot answer this one; the preroll tests set the app key again themselves.
        Events.reset(AmazonMediator.class, AdRegistration.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events.knowTheAdSound(activity);
    }

    private AmazonMediator mediator(String type, String key) throws Exception {
        // The key is quoted in the JSON, so an empty key becomes an empty sdk_key string; the type
        // stays bare.
        return events.listenTo(new AmazonMediator(Events.partner("{type:" + type + ",sdk_key:'" + key + "'}"), activity));
    }

    @Test
    public void interstitialAndRewardedLoadShowAndClose() throws Exception {
        AmazonMediator i = mediator("interstitial", "k"), r = mediator("rewardvideo", "k");
        i.fetchAd();
        Events.idle(0);
        i.showInterstitialAd();
        Events.idle(30);
        r.fetchAd();
        Events.idle(0);
        r.showRewardedAd();
        Events.idle(30);
        // One list collects both mediators' callbacks, so the order proves the interstitial closed
        // before the rewarded load began; only the rewarded flow adds completed before dismissed.
        assertEquals(asList("loaded", "shown", "dismissed", "loaded", "shown", "completed", "dismissed"), events.list);
    }

    @Test
    public void mrecLoadsIntoItsLayout() throws Exception {
        mediator("inview", "k").fetchAd();
        Events.idle(0);
        assertEquals(asList("loaded"), events.list);
        assertTrue(events.view instanceof AdLayout);
        assertEquals(1, ((AdLayout) events.view).getChildCount());
    }

    @Test
    public void prerollCountsDownToItsEnd() throws Exception {
        AdRegistration.setAppKey("k"); // as an earlier Amazon load of the app leaves it
        AmazonMediator m = mediator("preroll", "k");
        m.fetchAd();
        Events.idle(0);
        m.showPreRollAd(null);
        assertTrue("the ad sound plays", Events.sound(m).isPlaying());
        Events.idle(15);
        assertEquals(asList("loaded", "shown"), events.list);
        Events.idle(2);
        assertEquals(asList("loaded", "shown", "completed"), events.list);
    }

    @Test
    public void prerollRunsForTheDurationSetBeforeTheShow() throws Exception {
        AdRegistration.setAppKey("k");
        AmazonMediator m = mediator("preroll", "k");
        m.fetchAd();
        Events.idle(0);
        ((AmazonPrerollAd) ReflectionHelpers.getField(m, "prerollAd")).setDuration(10000);
        m.showPreRollAd(null);
        Events.idle(9);
        assertEquals(asList("loaded", "shown"), events.list);
        Events.idle(2);
        assertEquals(asList("loaded", "shown", "completed"), events.list);
    }

    @Test
    public void initPrefetchesRewardedThenInterstitialForLaterLoads() throws Exception {
        AmazonMediator r = mediator("rewardvideo", "k"), i = mediator("interstitial", "k");
        // init is driven through r, yet i's fetch is answered too, so the prefetched ads are held
        // where every instance of the class can reach them.
        r.init(activity, asList(Events.partner("{type:rewardvideo,sdk_key:k}"), Events.partner("{type:interstitial,sdk_key:k}")));
        Events.idle(0);
        r.fetchAd();
        i.fetchAd();
        // Neither fetch is followed by an idle, so both loaded callbacks come synchronously from
        // the cache.
        assertEquals("answered at once from the cache", asList("loaded", "loaded"), events.list);

        // a failed rewarded prefetch still goes on to the interstitial
        Events.reset(AmazonMediator.class);
        r.init(activity, asList(Events.partner("{type:rewardvideo,sdk_key:''}"), Events.partner("{type:interstitial,sdk_key:k}")));
        Events.idle(0);
        // The empty sdk_key makes the rewarded prefetch fail, yet the interstitial prefetch after
        // it still fills i.
        assertFalse(r.isAdReadyToShow());
        assertTrue(i.isAdReadyToShow());
    }
}
