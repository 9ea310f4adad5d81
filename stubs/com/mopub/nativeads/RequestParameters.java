// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

import android.location.Location;

import java.util.EnumSet;

/** Targeting is not used here: the builder takes the values and drops them. */
public class RequestParameters {
    public enum NativeAdAsset {
        MAIN_IMAGE
    }

    private RequestParameters() {
    }

    public static class Builder {
        public Builder location(Location location) {
            return this;
        }

        public Builder keywords(String keywords) {
            return this;
        }

        public Builder desiredAssets(EnumSet<NativeAdAsset> assets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
