// Stand-in for the AdColony SDK: no ad network here. Only the type is used (native requests fail in the mediator).
package com.adcolony.sdk;

import android.content.Context;
import android.widget.FrameLayout;

public class AdColonyNativeAdView extends FrameLayout {
    AdColonyNativeAdView(Context context) {
        super(context);
    }
}
