package com.elmelia.ads.lw;

import android.view.View;

/**
 * Callbacks for banner, in-view and push-down ads. Each names the reporting Mediator and its View.
 */
public interface MediationBannerListener {
    void onBannerAdLoaded(Mediator mediatorAdapter, View view);

    void onBannerAdFailed(Mediator mediatorAdapter, View view, LVDOConstants.LVDOErrorCode errorCode);

    void onBannerAdClicked(Mediator mediatorAdapter, View view);

    void onBannerAdClosed(Mediator mediatorAdapter, View view);
}
