/*
 * Checks FacebookMediator's interstitial load-show-dismiss sequence and how Facebook AdError codes
 * map onto mediation error names. A dynamic proxy implements MediationInterstitialListener and
 * records each call's method name, plus its third argument when one exists, which is where the
 * failure code appears. mediator() builds a partner with type interstitial and an ad placement
 * against the application context.
 */
package com.elmelia.ads.lw;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.ads.AdError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookMediatorTest {
    private final List<String> events = new ArrayList<>();
    private final MediationInterstitialListener listener = (MediationInterstitialListener) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[]{MediationInterstitialListener.class}, (p, m, a) -> {
                // Only calls with more than two arguments get a suffix, so onInterstitialFailed is
                // recorded with its error name, such as NO_FILL.
                events.add(m.getName() + (a.length > 2 ? " " + a[2] : ""));
                return null;
            });

    private FacebookMediator mediator() throws Exception {
        Partner partner = new Partner(new JSONObject().put("type", "interstitial").put("ad_placement", "fb-1"));
        FacebookMediator mediator = new FacebookMediator(partner, RuntimeEnvironment.getApplication());
        mediator.setInterstitialListener(listener);
        return mediator;
    }

    @Test
    public void loadsAndShowsInterstitial() throws Exception {
        FacebookMediator mediator = mediator();
        mediator.fetchAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("onInterstitialLoaded"), events);

        mediator.showInterstitialAd();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialShown", "onInterstitialDismissed"), events);
    }

    @Test
    public void mapsFacebookErrorCodes() throws Exception {
        FacebookMediator mediator = mediator();
        // The Facebook listener is built directly and fed errors, so no load runs in this test.
        FacebookInterstitialListener fb = new FacebookInterstitialListener(mediator, mediator.mPartner, listener);
        // Expected mapping, code by code: 1000 to NETWORK_ERROR, 1001 and 1002 to NO_FILL, 2000 to
        // INVALID_REQUEST, 3001 to INTERNAL_ERROR.
        for (int code : new int[]{1000, 1001, 1002, 2000, 3001}) {
            fb.onError(null, new AdError(code, "error " + code));
        }
        assertEquals(Arrays.asList("onInterstitialFailed NETWORK_ERROR", "onInterstitialFailed NO_FILL",
                "onInterstitialFailed NO_FILL", "onInterstitialFailed INVALID_REQUEST",
                "onInterstitialFailed INTERNAL_ERROR"), events);
    }
}
