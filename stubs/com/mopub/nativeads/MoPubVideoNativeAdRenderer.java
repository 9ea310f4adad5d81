// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

public class MoPubVideoNativeAdRenderer extends MoPubAdRenderer {
    public MoPubVideoNativeAdRenderer(MediaViewBinder binder) {
        super(binder.layoutId, binder.mediaLayoutId);
    }
}
