/*
 * Declares an abstract video player wrapper for ads, with an Android View to embed, playback
 * control, position and duration queries, and release or reset. Subclasses supply the playback;
 * `create` is the only way shown to get one, and it always returns a `DefaultVideoAdsView`. The
 * four listener fields are filled only through the setters and are protected so that subclasses
 * can report clicks, preparation, completion and errors through them.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.view.View;

abstract class AbstractVideoAdsView {

    protected AbstractVideoViewClickListener clickListener;
    protected AbstractVideoViewPreparedListener preparedListener;
    protected AbstractVideoViewCompletionListener completionListener;
    protected AbstractVideoViewErrorListener errorListener;

    /**
     * The context is accepted but not stored here, so a subclass that needs it must keep its own
     * reference.
     */
    public AbstractVideoAdsView(Context context) {

    }

    /**
     * Factory that hides the concrete player type: callers hold only the abstract type and never
     * name `DefaultVideoAdsView`.
     */
    static AbstractVideoAdsView create(Context context) {
        return new DefaultVideoAdsView(context);
    }

    public abstract View getView();

    public abstract void seekTo(long position);

    public abstract void setVideoPath(String path);

    public abstract void start();

    public abstract void pause();

    public abstract void stopPlayback();

    public abstract long getCurrentPosition();

    public abstract long getDuration();

    public abstract boolean isPlaying();

    public abstract void release();

    public abstract void reset();

    public void setClickListener(AbstractVideoViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setPreparedListener(AbstractVideoViewPreparedListener listener) {
        this.preparedListener = listener;
    }

    public void setCompletionListener(AbstractVideoViewCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setErrorListener(AbstractVideoViewErrorListener listener) {
        this.errorListener = listener;
    }

    public interface AbstractVideoViewClickListener {
        void onClick(View view);
    }

    public interface AbstractVideoViewPreparedListener {
        void onPrepared();
    }

    public interface AbstractVideoViewCompletionListener {
        void onCompletion();
    }

    /**
     * Unlike the other callbacks it returns a boolean, so the implementer decides the result the
     * player receives for the failure.
     */
    public interface AbstractVideoViewErrorListener {
        boolean onError(Exception exception);
    }
}
