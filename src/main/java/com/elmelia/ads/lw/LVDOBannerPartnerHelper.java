package com.elmelia.ads.lw;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Banner views kept by partner name, so a later load can reuse them.
 */
final class LVDOBannerPartnerHelper {
    private static final Map<String, View> sViews = new HashMap<>();

    private LVDOBannerPartnerHelper() {}

    static View get(String partnerName) { return sViews.get(partnerName); }

    static void put(String partnerName, View view) { sViews.put(partnerName, view); }

    static void remove(String partnerName) { sViews.remove(partnerName); }

    static void clear() { sViews.clear(); }

    static int getNumPartners() { return sViews.size(); }
}
