package com.elmelia.ads.lw;

import android.view.View;

/**
 * Callbacks for a banner, mirroring MediationBannerListener: each receives the banner's view (the
 * host adds it to its layout once loaded), and a failure also carries an LVDO error code.
 */
public interface LVDOBannerAdListener {
    void onBannerAdLoaded(View view);

    void onBannerAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode);

    void onBannerAdClicked(View view);

    void onBannerAdClosed(View view);
}
