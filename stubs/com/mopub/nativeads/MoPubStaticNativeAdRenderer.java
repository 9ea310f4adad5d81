// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer extends MoPubAdRenderer {
    public MoPubStaticNativeAdRenderer(ViewBinder binder) {
        super(binder.layoutId, binder.mainImageId);
    }
}
