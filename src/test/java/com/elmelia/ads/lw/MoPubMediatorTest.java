/*
 * Runs MoPubMediator against the MoPub SDK under Robolectric and records listener callbacks as
 * strings through the shared Events helper. mediator() gives each instance the tracking URL and ad
 * request that fetchAd uses. Events.idle lets pending SDK work deliver its callbacks. The tests
 * cover loading and showing interstitial, rewarded and native ads, falling back through related
 * partners, and how SDK error codes map to the SDK's own error codes.
 */
package com.elmelia.ads.lw;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elmelia.ads.lw.AdColonyMediatorTest.Events;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.nativeads.NativeErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class MoPubMediatorTest {
    /**
     * One recorder per test. Every mediator built by the test reports into the same list, in
     * callback order.
     */
    private final Events events = new Events();
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Clears what earlier tests left for MoPubMediator before a new activity is built.
        Events.reset(MoPubMediator.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private MoPubMediator mediator(String json) throws Exception {
        // listenTo registers the recorder as the listener and hands back the same mediator.
        MoPubMediator m = events.listenTo(new MoPubMediator(Events.partner(json), activity));
        m.setMainTrackingUrl(Events.trk());
        m.setAdRequest(new LVDOAdRequest());
        return m;
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        MoPubMediator m = mediator("{type:interstitial,ad_unit_id:i1}");
        m.fetchAd();
        Events.idle(0);
        assertTrue(m.isAdReadyToShow());
        m.showInterstitialAd();
        Events.idle(30);
        assertEquals(asList("loaded", "shown", "dismissed"), events.list);
    }

    @Test
    public void rewardedIsReadyUntilShownAndPlaysToItsReward() throws Exception {
        MoPubMediator m = mediator("{type:rewardvideo,ad_unit_id:r1}");
        m.fetchAd();
        Events.idle(0);
        assertTrue(m.isAdReadyToShow());
        m.showRewardedAd();
        // Readiness drops as soon as show is called, before any show callback arrives.
        assertFalse(m.isAdReadyToShow());
        Events.idle(30);
        assertEquals(asList("loaded", "shown", "completed", "dismissed"), events.list);
    }

    @Test
    public void nativeAdLoads() throws Exception {
        mediator("{type:inview,ad_unit_id:n1}").fetchAd();
        Events.idle(0);
        assertEquals(asList("loaded"), events.list);
    }

    @Test
    public void failedLoadsMoveThroughRelatedPartners() throws Exception {
        // Partner a has the higher yield, so it is tried first; its empty ad unit id makes it fail
        // and the load falls through to b.
        MoPubMediator i = mediator("{type:interstitial,ad_unit_id:i2,partner_id:b,yield:1}");
        i.addRelatedPartner(Events.partner("{type:interstitial,ad_unit_id:'',partner_id:a,yield:2}"));
        i.fetchAd();
        Events.idle(0);
        assertEquals(asList("loaded"), events.list);
        // After the fallback, mPartner points at the partner that actually filled.
        assertEquals("b", i.mPartner.getPartnerId());
        // The failed partner still gets its own empty-response tracker hit.
        Events.awaitHit("p=a&m=empty");

        // Both partners have empty ids, so each fails in turn.
        MoPubMediator r = mediator("{type:rewardvideo,ad_unit_id:'',partner_id:c,yield:2}");
        r.addRelatedPartner(Events.partner("{type:rewardvideo,ad_unit_id:'',partner_id:d,yield:1}"));
        r.fetchAd();
        Events.idle(0);
        // The list still holds "loaded" from the first mediator; the exhausted waterfall adds a
        // single NO_FILL, not one failure per partner.
        assertEquals(asList("loaded", "failed:NO_FILL"), events.list);
        Events.awaitHit("p=c&m=empty");
    }

    @Test
    public void networkErrorsMapToOwnCodes() throws Exception {
        MoPubMediator m = mediator("{type:interstitial,ad_unit_id:i3}");
        // The SDK listener is private, so it is read by reflection to inject failures directly.
        Field f = MoPubMediator.class.getDeclaredField("mopubInterstitialListener");
        f.setAccessible(true);
        MoPubInterstitial.InterstitialAdListener sdk = (MoPubInterstitial.InterstitialAdListener) f.get(m);
        // The expected order maps NO_CONNECTION to NETWORK_ERROR, SERVER_ERROR to INVALID_REQUEST,
        // WARMUP to NO_FILL and UNSPECIFIED to INTERNAL_ERROR.
        for (MoPubErrorCode code : new MoPubErrorCode[]{MoPubErrorCode.NO_CONNECTION, MoPubErrorCode.SERVER_ERROR,
                MoPubErrorCode.WARMUP, MoPubErrorCode.UNSPECIFIED}) {
            sdk.onInterstitialFailed(null, code);
        }
        // The native listener is built by hand with the recorder. CONNECTION_ERROR maps to
        // NETWORK_ERROR and NETWORK_INVALID_REQUEST maps to INVALID_REQUEST.
        MoPubNativeAdListener nativeListener = new MoPubNativeAdListener(m, m.mPartner, events);
        nativeListener.onNativeFail(NativeErrorCode.CONNECTION_ERROR);
        nativeListener.onNativeFail(NativeErrorCode.NETWORK_INVALID_REQUEST);
        assertEquals(asList("failed:NETWORK_ERROR", "failed:INVALID_REQUEST", "failed:NO_FILL", "failed:INTERNAL_ERROR",
                "failed:NETWORK_ERROR", "failed:INVALID_REQUEST"), events.list);
    }
}
