// Stand-in for Google IMA's ImaSdkFactory: no ad network here; makes the loader, display container and request.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return new ImaSdkFactory();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
