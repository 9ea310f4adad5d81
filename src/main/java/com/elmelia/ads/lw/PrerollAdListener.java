/*
 * Callbacks a pre-roll ad uses to report load, failure with an error code, display, completion and
 * click, each with its view.
 */
package com.elmelia.ads.lw;

import android.view.View;

public interface PrerollAdListener {

    void onPrerollAdLoaded(View adView);

    void onPrerollAdFailed(View adView, LVDOConstants.LVDOErrorCode errorCode);

    void onPrerollAdShown(View adView);

    void onPrerollAdCompleted(View adView);

    void onPrerollAdClicked(View adView);

}
