// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

public enum NativeErrorCode {
    EMPTY_AD_RESPONSE, NETWORK_NO_FILL, CONNECTION_ERROR, INVALID_REQUEST_URL, NETWORK_INVALID_REQUEST,
    /** Any other failure, e.g. a request with no renderer registered. */
    UNSPECIFIED
}
