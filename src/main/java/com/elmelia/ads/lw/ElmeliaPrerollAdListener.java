/*
 * Forwards each of the five PrerollAdListener callbacks to the matching BaseAdListener overload,
 * adding the mediator kept by the base class (mMediator), so preroll events reach the mediation
 * layer in one common form.
 */
package com.elmelia.ads.lw;

import android.view.View;

public class ElmeliaPrerollAdListener extends BaseAdListener implements PrerollAdListener {

    /**
     * Package-private, so only code in this package builds it; the base class stores all three
     * arguments.
     */
    ElmeliaPrerollAdListener(Mediator mediator, Partner partner, MediationPrerollVideoListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void onPrerollAdClicked(View adView) {
        onPrerollAdClicked(mMediator, adView);
    }

    @Override
    public void onPrerollAdCompleted(View adView) {
        onPrerollAdCompleted(mMediator, adView);
    }

    @Override
    public void onPrerollAdFailed(View adView, LVDOConstants.LVDOErrorCode errorCode) {
        onPrerollAdFailed(mMediator, adView, errorCode);
    }

    @Override
    public void onPrerollAdLoaded(View adView) {
        onPrerollAdLoaded(mMediator, adView);
    }

    @Override
    public void onPrerollAdShown(View adView) {
        onPrerollAdShown(mMediator, adView);
    }
}
