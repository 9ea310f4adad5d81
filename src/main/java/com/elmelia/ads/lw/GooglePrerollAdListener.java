/*
 * Forwards preroll ad events raised for a view, and the prepare, complete and error events of the
 * main content player, to the matching BaseAdListener handlers together with the stored mediator.
 * GoogleVideoController calls the preroll methods and passes itself as the view.
 */
package com.elmelia.ads.lw;

import android.media.MediaPlayer;
import android.view.View;

/**
 * <class>GooglePrerollAdListener</class> handles ad callbacks from Google Showing Ad
 */

class GooglePrerollAdListener extends BaseAdListener implements PrerollAdListener {

    GooglePrerollAdListener(Mediator mediator, Partner partner, MediationPrerollVideoListener listener) {
        super(mediator, partner, listener);
    }

    @Override
    public void onPrerollAdClicked(View view) {
        onPrerollAdClicked(mMediator, view);
    }

    @Override
    public void onPrerollAdCompleted(View view) {
        onPrerollAdCompleted(mMediator, view);
    }

    @Override
    public void onPrerollAdShown(View view) {
        onPrerollAdShown(mMediator, view);
    }

    @Override
    public void onPrerollAdLoaded(View view) {
        onPrerollAdLoaded(mMediator, view);
    }

    @Override
    public void onPrerollAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
        onPrerollAdFailed(mMediator, view, errorCode);
    }

    /**
     * The main content methods pass the MediaPlayer through unchanged, plus the error code for
     * failures.
     */
    public void onCompleteMainContent(MediaPlayer mediaPlayer) {
        onMainContentCompleted(mMediator, mediaPlayer);
    }

    public void onErrorMainContent(MediaPlayer mediaPlayer, int error) {
        onMainContentFailed(mMediator, mediaPlayer, error);
    }

    public void onPrepareMainContent(MediaPlayer mediaPlayer) {
        onMainContentPrepared(mMediator, mediaPlayer);
    }

}
