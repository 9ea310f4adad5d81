/*
 * Tests CriteoMediator under Robolectric for interstitial, rewarded, banner and preroll loads,
 * plus the interstitial cache that a later instance can answer from. Partners are built from JSON
 * with a zone_id and partner name cr, and callbacks land in the shared Events list. setUp resets
 * CriteoMediator's statics, including the fill time that age() rewrites, and clears
 * LVDOBannerPartnerHelper, so each test starts with no cached fill or stored view.
 */
package com.elmelia.ads.lw;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.criteo.view.CriteoBannerAd;
import com.elmelia.ads.lw.AdColonyMediatorTest.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class CriteoMediatorTest {
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Events.reset(CriteoMediator.class);
        LVDOBannerPartnerHelper.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Events.knowTheAdSound(activity);
    }

    private CriteoMediator mediator(String type, String zone) throws Exception {
        return events.listenTo(new CriteoMediator(Events.partner("{type:" + type + ",zone_id:'" + zone + "',partner_name:cr}"), activity));
    }

    @Test
    public void interstitialAndRewardedLoadShowAndClose() throws Exception {
        CriteoMediator i = mediator("interstitial", "5"), r = mediator("rewardvideo", "6");
        i.fetchAd();
        Events.idle(0);
        i.showInterstitialAd();
        Events.idle(30);
        r.fetchAd();
        Events.idle(0);
        r.showRewardedAd();
        Events.idle(30);
        assertEquals(asList("loaded", "shown", "dismissed", "loaded", "shown", "completed", "dismissed"), events.list);
    }

    @Test
    public void bannerLoadsIntoItsView() throws Exception {
        mediator("inview", "7").fetchAd();
        Events.idle(0);
        assertEquals(asList("loaded"), events.list);
        // The view handed to the listener is a CriteoBannerAd holding exactly one child.
        assertEquals(1, ((CriteoBannerAd) events.view).getChildCount());
    }

    @Test
    public void prerollCountsDownToItsEnd() throws Exception {
        CriteoMediator m = mediator("preroll", "8");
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
    @Config(qualifiers = "ldpi")
    public void prerollKeepsItsSizeAtDensity075AndRunsForTheDurationSetBeforeTheShow() throws Exception {
        CriteoMediator m = mediator("preroll", "8");
        m.fetchAd();
        Events.idle(0);
        CriteoPrerollAd ad = ReflectionHelpers.getField(m, "prerollAd");
        assertEquals(225, ad.getExternalAdView().getLayoutParams().width);
        // Setting the duration to 10000 after the load moves completion to between idle(9) and a
        // further idle(2), instead of after idle(15) plus idle(2) in the test above.
        ad.setDuration(10000);
        m.showPreRollAd(null);
        Events.idle(9);
        assertEquals(asList("loaded", "shown"), events.list);
        Events.idle(2);
        assertEquals(asList("loaded", "shown", "completed"), events.list);
    }

    @Test
    public void aFillIsServedFromTheCacheFor59Minutes() throws Exception {
        mediator("interstitial", "5").fetchAd();
        Events.idle(0);
        // Moving the fill 58 minutes into the past keeps it inside the 59-minute window, so a new
        // instance's fetch is answered from the cache at once, with no idle.
        age(58);
        CriteoMediator later = mediator("interstitial", "5");
        Events laterEvents = new Events();
        later.setInterstitialListener(laterEvents);
        later.fetchAd();
        assertEquals("answered at once from the cache, to the later load", asList("loaded"), laterEvents.list);
        // The first mediator's list stays at one loaded, so the cached answer goes only to the
        // later listener.
        assertEquals(asList("loaded"), events.list);
        // One more minute makes the fill 59 minutes old and it is no longer served:
        // isAdReadyToShow is false, and the fetch adds nothing until the looper runs a fresh load.
        age(1);
        assertFalse(later.isAdReadyToShow());
        later.fetchAd();
        assertEquals(1, laterEvents.list.size());
        Events.idle(0);
        assertEquals(2, laterEvents.list.size());
        assertTrue(later.isAdReadyToShow());
    }

    /** Moves the fill time back (the cache reads the wall clock, which the looper does not move). */
    private static void age(int minutes) throws Exception {
        // interstitialFillTime is static, hence null as the target of getLong and setLong.
        Field f = CriteoMediator.class.getDeclaredField("interstitialFillTime");
        f.setAccessible(true);
        // Example: age(58) subtracts 58 * 60000 = 3480000 ms; the long literal keeps the product
        // in long arithmetic.
        f.setLong(null, f.getLong(null) - minutes * 60_000L);
    }
}
