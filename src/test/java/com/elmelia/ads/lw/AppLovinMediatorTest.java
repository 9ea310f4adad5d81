/*
 * Exercises AppLovinMediator for interstitial, rewarded, native in-view and fallback across
 * related partners, recording callbacks through the shared Events helper. Each mediator gets a
 * tracking URL from Events.trk(), so the measures it reports can be awaited as hits with
 * Events.awaitHit. setUp clears AppLovinMediator's statics and LVDOBannerPartnerHelper before
 * building a fresh activity, so no cached ad or stored view carries over between tests.
 */
package com.elmelia.ads.lw;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.elmelia.ads.lw.AdColonyMediatorTest.Events;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLovinMediatorTest {
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        Events.reset(AppLovinMediator.class);
        // The banner helper stores views by partner name; clearing it lets the native test check
        // that the view stored under al is its own.
        LVDOBannerPartnerHelper.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private AppLovinMediator mediator(String json) throws Exception {
        AppLovinMediator m = events.listenTo(new AppLovinMediator(Events.partner(json), activity));
        // Without a tracking URL the empty measures checked in
        // failedLoadsMoveThroughRelatedPartners would have no hit to await.
        m.setMainTrackingUrl(Events.trk());
        return m;
    }

    @Test
    public void interstitialAndRewardedLoadShowAndAreUsedUp() throws Exception {
        AppLovinMediator i = mediator("{type:interstitial,sdk_key:k,ad_placement:p}"), r = mediator("{type:rewardvideo,sdk_key:k}");
        i.fetchAd();
        Events.idle(0);
        assertTrue(i.isAdReadyToShow());
        i.showInterstitialAd();
        Events.idle(30);
        r.fetchAd();
        Events.idle(0);
        r.showRewardedAd();
        Events.idle(30);
        assertEquals(asList("loaded", "shown", "dismissed", "loaded", "shown", "completed", "dismissed"), events.list);
        // Both mediators report not ready after their show, so one fill serves a single show.
        assertFalse(i.isAdReadyToShow());
        assertFalse(r.isAdReadyToShow());
    }

    @Test
    public void autoCloseDismissesARewardedAdAfter15s() throws Exception {
        AppLovinMediator m = mediator("{type:rewardvideo,sdk_key:k}");
        // With auto-close on, the rewarded ad is dismissed without a completed event: after
        // idle(14) it is still showing, and by a further idle(31) only dismissed has been added,
        // once.
        m.setAutoClose(true);
        m.fetchAd();
        Events.idle(0);
        m.showRewardedAd();
        Events.idle(14);
        assertEquals(asList("loaded", "shown"), events.list);
        Events.idle(31);
        assertEquals("dismissed once, and the dismissed video ends no more", asList("loaded", "shown", "dismissed"), events.list);
    }

    @Test
    public void nativeAdIsBuiltCachedAndOpensOnClick() throws Exception {
        mediator("{type:inview,sdk_key:k,partner_name:al}").fetchAd();
        Events.idle(0);
        assertEquals(asList("loaded"), events.list);
        assertSame(events.view, LVDOBannerPartnerHelper.get("al"));
        // Clicking the media view inside the AppLovin layout reports clicked and starts an
        // activity, which the activity's shadow records.
        events.view.findViewById(com.elmelia.ads.lw.applovin.R.id.mediaView).performClick();
        assertEquals(asList("loaded", "clicked"), events.list);
        assertNotNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoadsMoveThroughRelatedPartners() throws Exception {
        // the best partner has no key and gets no fill; the next one fills
        AppLovinMediator r = mediator("{type:rewardvideo,sdk_key:k,partner_id:b,yield:1}");
        // The related partner a has the higher yield 2 and is tried first; its empty key gives no
        // fill, so r falls back to b, whose id then sits in mPartner.
        r.addRelatedPartner(Events.partner("{type:rewardvideo,sdk_key:'',partner_id:a,yield:2}"));
        r.fetchAd();
        Events.idle(0);
        assertEquals(asList("loaded"), events.list);
        assertEquals("b", r.mPartner.getPartnerId());
        // The skipped partner a is tracked with the empty measure.
        Events.awaitHit("p=a&m=empty");

        // none fills: one failure, after the last
        AppLovinMediator i = mediator("{type:interstitial,sdk_key:'',partner_id:c,yield:2}");
        i.addRelatedPartner(Events.partner("{type:interstitial,sdk_key:'',partner_id:d,yield:1}"));
        i.fetchAd();
        Events.idle(0);
        // The first loaded comes from the first half of this test, since events is shared; the
        // second mediator adds a single NO_FILL only after both c and d come up empty.
        assertEquals(asList("loaded", "failed:NO_FILL"), events.list);
        Events.awaitHit("p=c&m=empty");
    }
}
