package com.elmelia.ads.lw;

/**
 * Events of an ad played by the SDK itself; the argument is the ad, or null.
 */
interface AdEventListener {
    void onImpression(Object ad);

    void onAdClicked(Object ad);

    void onAdCompleted(Object ad);

    void onAdFailed(Object ad, LVDOConstants.LVDOErrorCode errorCode);
}
