/*
 * Sends HTTP GET requests for a batch of tracking URLs, dropping null, empty and repeated entries
 * before any request goes out.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Fires tracking URLs: each distinct URL once, empty ones skipped.
 */
class TrackingUrlSender {
    private static final String USER_AGENT = "chocolate";

    TrackingUrlSender(Context context) {
    }

    void send(String... urls) {
        if (urls == null) return;
        // Insertion order is kept: send("a", "", "a", "b") requests a, then b.
        Set<String> distinct = new LinkedHashSet<>();
        for (String url : urls) {
            if (!TextUtils.isEmpty(url)) distinct.add(url);
        }
        for (String url : distinct) {
            LVDOAdUtil.executeHttpGet(url, USER_AGENT, null);
        }
    }
}
