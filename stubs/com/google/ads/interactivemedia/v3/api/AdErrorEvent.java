// Stand-in for Google IMA's AdErrorEvent: no ad network here; sent when a request gets no ad.
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    AdErrorEvent() {
    }

    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }
}
