/*
 * Adapts an Android VideoView to the AbstractVideoAdsView contract. Playback calls go straight to
 * the VideoView, and its media callbacks are relayed to the base class's listeners as they are set
 * at the moment each event fires. The MediaPlayer from the latest prepare is kept so the mute flag
 * can be applied to it. stopPlayback drops that player, and the next prepare applies the flag
 * again.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

/**
 * The player view: a VideoView whose prepared, completion, error and click events go to the
 * listeners of AbstractVideoAdsView. release() mutes and reset() unmutes the sound.
 */
class DefaultVideoAdsView extends AbstractVideoAdsView {

    private final VideoView videoView;
    // The player of the current playback, from onPrepared; VideoView makes a new one each time.
    private MediaPlayer mediaPlayer;
    private boolean muted;

    DefaultVideoAdsView(Context context) {
        super(context);
        videoView = new VideoView(context);
        // The volume is applied on every prepare; without this, a mute set before the video was
        // ready would be lost.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                applyVolume();
                // Listeners are read when the event fires, so ones set after construction still
                // receive it.
                if (preparedListener != null) {
                    preparedListener.onPrepared();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion();
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false, when no listener is set or the listener declines, leaves the
                // error to VideoView's own handling.
                return errorListener != null
                        && errorListener.onError(new Exception("media player error " + what + ", " + extra));
            }
        });
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });
    }

    /**
     * With no player yet, before prepare or after stopPlayback, only the flag changes and the next
     * onPrepared applies it. For example, muted gives volume 0 on both channels; otherwise both
     * get 1.
     */
    private void applyVolume() {
        if (mediaPlayer != null) {
            float volume = muted ? 0f : 1f;
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public View getView() {
        return videoView;
    }

    @Override
    public void seekTo(long position) {
        // VideoView takes int milliseconds, so the long position is narrowed here.
        videoView.seekTo((int) position);
    }

    @Override
    public void setVideoPath(String path) {
        videoView.setVideoPath(path);
    }

    @Override
    public void start() {
        videoView.start();
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void stopPlayback() {
        videoView.stopPlayback();
        // Cleared so volume changes before the next prepare do not touch a stopped player.
        mediaPlayer = null;
    }

    @Override
    public long getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * Mutes the sound, now and for a later playback of this view.
     */
    @Override
    public void release() {
        muted = true;
        applyVolume();
    }

    /**
     * Unmutes the sound.
     */
    @Override
    public void reset() {
        muted = false;
        applyVolume();
    }
}
