/*
 * Checks the mediation logic that lives in the Mediator base class and its helpers, without any
 * network SDK. The partner() helper builds a Partner from a lenient JSON literal. The mediator()
 * helper wraps that Partner in a Mediator whose display and lifecycle hooks do nothing, so only
 * the shared code runs. The tests cover partner ordering, placeholder filling in tracking and
 * reward URLs, the no-fill time limits, the expiry of in-progress requests in
 * MediationStateManager's static map, and the logger reading its enable flag only once.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MediatorCoreTest {

    /**
     * JSONObject accepts unquoted keys and values, so short literals such as {order:1, yield:1}
     * parse as written.
     */
    static Partner partner(String json) throws Exception {
        return new Partner(new JSONObject(json));
    }

    /**
     * Every hook is an empty override, so calls that would reach an ad network return at once and
     * leave the base-class state as the only effect.
     */
    static Mediator mediator(Partner partner) {
        return new Mediator(partner, RuntimeEnvironment.getApplication()) {
            @Override protected void loadInterstitialAd() {}
            @Override protected void showInterstitialAd() {}
            @Override protected void showBannerAd() {}
            @Override protected void showPushdownAd() {}
            @Override protected void showNativeAd() {}
            @Override protected void resume() {}
            @Override protected void pause() {}
            @Override protected void clear() {}
        };
    }

    @Test
    public void partnerComparatorOrdersByExplicitOrderThenYieldThenNetworkId() throws Exception {
        // The comparator first uses order when both partners have one, then yield (higher first),
        // then ad network id (higher first).
        Partner ordered1 = partner("{order:1, yield:1}");
        Partner ordered2 = partner("{order:2, yield:9}");
        Partner unordered = partner("{yield:5}");
        Partner network7 = partner("{yield:1, ad_network_id:7, order:3}");
        Partner network3 = partner("{yield:1, ad_network_id:3}");
        // both ordered: the lower order first, whatever the yield
        assertTrue(Mediator.partnerComparator.compare(ordered1, ordered2) < 0);
        // one order missing: the higher yield first
        assertTrue(Mediator.partnerComparator.compare(unordered, ordered1) < 0);
        // ordered2 has an order but unordered does not, so yield decides: 9 beats 5 and ordered2
        // sorts first.
        assertTrue(Mediator.partnerComparator.compare(ordered2, unordered) < 0);
        // equal yield: the higher ad network id first; equal in all: 0
        assertTrue(Mediator.partnerComparator.compare(network7, network3) < 0);
        // network7 carries order 3 but network3 has none, so order is skipped for them; equal
        // yields then leave the id to decide. Two partners with the same yield and id and no order
        // compare as 0.
        assertEquals(0, Mediator.partnerComparator.compare(network3, partner("{yield:1, ad_network_id:3}")));
    }

    @Test
    public void enrichedTrackingUrlFillsEveryPlaceholderAndAppendsPriorityAndVersion() throws Exception {
        // partner_id, yield and priority feed PARTNER_ID, YIELD and the appended pri parameter.
        Mediator mediator = mediator(partner("{partner_id:p9, yield:1.5, priority:4}"));
        mediator.setMainTrackingUrl("http://h/t?id=PARTNER_ID&s=STATUS&m=MEASURE&rt=RESPONSE_TIME&y=YIELD");
        mediator.setLVDOAdStatus(LVDOConstants.AdStatus.WON);
        mediator.setResponseTime(120);
        // WON fills STATUS with 1 and MEASURE with "won". The pri and v parameters are appended
        // after all the placeholders are replaced.
        assertEquals("http://h/t?id=p9&s=1&m=won&rt=120&y=1.5&pri=4&v=2.8.7.a", mediator.getEnrichedTrackingUrl());
        // The overload only swaps the MEASURE text; the status stays 1 because the ad status is
        // unchanged.
        assertEquals("http://h/t?id=p9&s=1&m=late&rt=120&y=1.5&pri=4&v=2.8.7.a", mediator.getEnrichedTrackingUrl("late"));
    }

    @Test
    public void rewardTrackingUrlWithAndWithoutDigest() throws Exception {
        // The details are read by position: user id, name, amount, secret and auction id, as the
        // expected digest input below shows.
        List<String> details = Arrays.asList("u1", "coins", "10", "secret", "auction");
        Mediator plain = mediator(partner("{partner_id:p1}"));
        // With no complete URL set, the result is the empty string even when a digest is asked
        // for.
        assertEquals("", plain.getRewardAdTrackingUrl(details, true));

        plain.setRewardAdCompleteUrl("http://h/r?p=PARTNER_ID&u=USER_ID&n=NAME&a=AMOUNT&d=DIGEST");
        // With false, the DIGEST placeholder stays as literal text and only the user fields are
        // filled.
        assertEquals("http://h/r?p=p1&u=u1&n=coins&a=10&d=DIGEST", plain.getRewardAdTrackingUrl(details, false));

        Mediator digested = mediator(partner("{partner_id:p1}"));
        digested.setRewardAdCompleteUrl("http://h/r?t=TIMESTAMP&d=DIGEST");
        String url = digested.getRewardAdTrackingUrl(details, true);
        // The timestamp is taken back out of the URL because it is generated at call time and
        // cannot be predicted.
        String timestamp = url.substring(url.indexOf("t=") + 2, url.indexOf("&d="));
        // The digest is SHA-256 applied twice over secret + auction + user id + amount + name +
        // timestamp, in that order.
        String expected = LVDOAdUtil.getSHA256(LVDOAdUtil.getSHA256("secretauctionu110coins" + timestamp));
        assertEquals("http://h/r?t=" + timestamp + "&d=" + expected, url);
        // Pins getSHA256 to lowercase hex output of standard SHA-256, using the well-known digest
        // of "hello".
        assertEquals("2cf24dba5fb0a30e26e83b2ac5b9e29e1b161e5c1fa7425e73043362938b9824", LVDOAdUtil.getSHA256("hello"));
    }

    @Test
    public void noFillTrackerMeasureSplitsAtSixAndThirtyFiveSeconds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Partner partner = partner("{partner_id:p1}");
        Mediator mediator = mediator(partner);
        // The test only checks the status the call sets; the tracker request it sends is not
        // awaited.
        mediator.setMainTrackingUrl("http://127.0.0.1:1/t?m=MEASURE");

        // Without prefetch the limit is inclusive at 6000 ms: 6000 still counts as an empty
        // response, and 6001 counts as no ad after the auction.
        mediator.sendNoFillTracker(context, mediator, partner, 6000);
        assertEquals(LVDOConstants.AdStatus.RESPONSE_EMPTY, mediator.getLVDOAdStatus());
        mediator.sendNoFillTracker(context, mediator, partner, 6001);
        assertEquals(LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION, mediator.getLVDOAdStatus());

        // Prefetching moves the same inclusive limit to 35000 ms.
        mediator.setPrefetch(true);
        mediator.sendNoFillTracker(context, mediator, partner, 35000);
        assertEquals(LVDOConstants.AdStatus.RESPONSE_EMPTY, mediator.getLVDOAdStatus());
        mediator.sendNoFillTracker(context, mediator, partner, 35001);
        assertEquals(LVDOConstants.AdStatus.AD_NOT_AVAILABLE_AFTER_AUCTION, mediator.getLVDOAdStatus());
    }

    @Test
    public void requestInProgressExpiresAfterFortyFiveSeconds() {
        // The map key is the network and ad type joined as "netbanner", which the reflection below
        // relies on.
        MediationStateManager.setAdRequestInProgress("net", "banner", true);
        assertTrue(MediationStateManager.isAdRequestInProgress("net", "banner"));
        Map<String, Long> requests = ReflectionHelpers.getStaticField(MediationStateManager.class, "sRequests");
        // Back-dating the start to 44 s ago keeps the request in progress.
        requests.put("netbanner", System.currentTimeMillis() - 44000);
        assertTrue(MediationStateManager.isAdRequestInProgress("net", "banner"));
        // At 45001 ms old the request has expired; the check reports false and also removes the
        // stale key.
        requests.put("netbanner", System.currentTimeMillis() - 45001);
        assertFalse(MediationStateManager.isAdRequestInProgress("net", "banner"));
        assertFalse(requests.containsKey("netbanner"));
    }

    @Test
    public void loggerReadsTheResourceOnlyOnce() {
        // Clearing the cached flag makes the next enable read the resource again.
        ReflectionHelpers.setStaticField(ElmeliaLogger.class, "isEnabled", null);
        // Building a rewarded ad enables the logger from the context; the test resources turn it
        // on.
        new LVDORewardedAd(RuntimeEnvironment.getApplication(), null);
        assertEquals(Boolean.TRUE, ReflectionHelpers.getStaticField(ElmeliaLogger.class, "isEnabled"));
        // Setting the flag to false by hand and then enabling from the context again leaves it
        // false, because the resource is only read while the flag is null.
        ElmeliaLogger.enable(false);
        ElmeliaLogger.enable(RuntimeEnvironment.getApplication());
        assertEquals(Boolean.FALSE, ReflectionHelpers.getStaticField(ElmeliaLogger.class, "isEnabled"));
    }
}
