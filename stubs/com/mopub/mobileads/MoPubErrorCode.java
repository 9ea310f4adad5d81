// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, NETWORK_NO_FILL, WARMUP, SERVER_ERROR, NO_CONNECTION, NETWORK_TIMEOUT,
    /** Any other failure, e.g. loading an interstitial after destroy(). */
    UNSPECIFIED
}
