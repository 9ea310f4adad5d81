/*
 * Callbacks for preroll video ad events. All five methods receive the reporting Mediator and its
 * View, and the failure callback also receives an error code.
 */
package com.elmelia.ads.lw;

import android.view.View;

public interface MediationPrerollVideoListener {
    void onPrerollAdLoaded(Mediator mediatorAdapter, View view);

    void onPrerollAdFailed(Mediator mediatorAdapter, View view, LVDOConstants.LVDOErrorCode errorCode);

    void onPrerollAdShown(Mediator mediatorAdapter, View view);

    void onPrerollAdClicked(Mediator mediatorAdapter, View view);

    void onPrerollAdCompleted(Mediator mediatorAdapter, View view);
}
