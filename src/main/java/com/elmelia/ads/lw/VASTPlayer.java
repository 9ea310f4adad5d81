/*
 * Plays one VAST video ad inside a FrameLayout and reports its lifecycle to tracking URLs, the
 * preroll listener, the event listener and viewability tracking. playVideo builds the video view,
 * and its prepared callback adds the skip and mute buttons and starts a 250 ms playback timer.
 * Once the position passes 500 ms, that timer fires the impressions and starts a 500 ms skip
 * timer, which drives the skip countdown and the quartile and progress trackers. Completion, skip
 * and error each remove the child views and notify the listeners; these and detaching also stop
 * the timers. handlePause stores a position that resumeAd replays on a freshly built video view,
 * and focus changes pause and resume playback together with the volume observer.
 */
package com.elmelia.ads.lw;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmelia.ads.lw.mraid.VDOBrowserActivity;

import java.math.BigDecimal;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class to play instream video ads in a given container layout.
 */
class VASTPlayer extends FrameLayout implements
        AbstractVideoAdsView.AbstractVideoViewClickListener, AbstractVideoAdsView.AbstractVideoViewCompletionListener,
        AbstractVideoAdsView.AbstractVideoViewErrorListener, AbstractVideoAdsView.AbstractVideoViewPreparedListener,
        VolumeChangeListener {

    /**
     * Replaced by every playVideo call and null before the first, which the pause, resume and
     * query methods check.
     */
    private AbstractVideoAdsView videoView;
    private TextView skipButton;
    /**
     * Set by skipAd; after that, focus changes no longer pause or resume playback.
     */
    private boolean skipped = false;
    /**
     * Set when focus is lost during playback, so only the matching focus gain resumes playback and
     * fires the resume tracker.
     */
    private boolean resumeOnFocus = false;
    /**
     * These flags keep the impression, start, quartile, completion and click trackers to one send
     * each; only clickTracked is reset, on every window focus gain.
     */
    private boolean impressionFired = false;
    private boolean startReported = false;
    private boolean firstQuartileReached = false;
    private boolean midpointReached = false;
    private boolean thirdQuartileReached = false;
    private boolean completed = false;
    private boolean clickTracked = false;
    private ElmeliaPrerollAdListener prerollListener;
    private AdEventListener eventListener;
    private VolumeContentObserver volumeObserver;
    private MVDOVastXmlParser vastParser;

    private boolean errored = false;
    /**
     * Released and nulled by cleanup; onCompletion stops and releases it before calling cleanup.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Milliseconds from getCurrentPosition, stored by handlePause and replayed by resumeAd.
     */
    private long resumePosition;
    /**
     * While true, each skip timer tick returns at once, freezing the countdown and the quartile
     * checks.
     */
    private boolean paused;
    /**
     * Both run on their own timer threads, so any UI work they do is posted through
     * LVDOAdUtil.runOnUiThread.
     */
    private Timer skipTimer, playbackTimer;
    private String placement;
    private ViewabilityTracker viewabilityTracker;
    private ViewabilitySession viewabilitySession;
    // Current volume (0..1), rounded to one decimal.
    private double moatVolume;
    /**
     * The icon resource also serves as the mute state: the volume-off icon means muted, and both
     * the mute button and resumeAd read it.
     */
    private int muteIconRes = R.drawable.choc_volume_up_large_white_18dp;
    private ImageView muteButton;
    /**
     * Starts at -1 so that the tick at second 0 is not taken for a second already handled.
     */
    private long lastProgressSecond = -1;

    public VASTPlayer(Context context, MVDOVastXmlParser vastParser, String placement) {
        super(context);

        // placement must not be null, since equals is called on it; "inview" gets a fixed
        // MRECT-sized frame, and other placements fill the parent's width.
        if (placement.equals("inview")) {
            setLayoutParams(createMrectLayoutParams());
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            setLayoutParams(layoutParams);
        }

        this.placement = placement;
        this.vastParser = vastParser;

        ElmeliaLogger.i("VASTPlayer", "  MVDOMediaPlayer constructed");

        volumeObserver = new VolumeContentObserver(getContext(), new Handler(), this);
        // Registered through the application context for CONTENT_URI and its descendants; cleanup
        // unregisters it.
        getContext().getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);

        int priority = vastParser.getPriorityLevel();
        float price = vastParser.getPrice();
        if (volumeSink != null) {
            volumeSink.setPriorityLevel(priority);
            volumeSink.setPrice(price);
        }

        // Placements other than these three keep whatever skip offset the parser already holds.
        if (placement.equals("inview") || placement.equals("rewardvideo")) {
            // No skip offset, so no skip button is shown for these placements
            this.vastParser.setSkipOffset(null);
        } else if (placement.equals("interstitial")) {
            if (TextUtils.isEmpty(this.vastParser.getSkipOffset())) {
                // Default skip offset when none was set
                this.vastParser.setSkipOffset("00:00:07");
            }
        }
    }

    private VolumeSink volumeSink;

    /**
     * The argument must be non-null, because both setters are called on it at once.
     */
    public void setVolumeSink(VolumeSink volumeSink) {
        this.volumeSink = volumeSink;
        // The constructor ran before any sink was set, so the ad's priority and price go on here.
        volumeSink.setPriorityLevel(vastParser.getPriorityLevel());
        volumeSink.setPrice(vastParser.getPrice());
    }

    /**
     * Called from onCompletion and onDetachedFromWindow. A throwable from unregistering the
     * observer or from stopping playback is logged, so the remaining steps still run; on a repeat
     * call the timers and media player are already null.
     */
    void cleanup() {
        cancelTimers();

        if (volumeObserver != null) {
            try {
                getContext().getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
            } catch (Throwable t) {
                ElmeliaLogger.e("VASTPlayer", "cleanup()", t);
            }
        }

        if (videoView != null) {
            try {
                videoView.stopPlayback();
            } catch (Throwable t) {
                ElmeliaLogger.e("VASTPlayer", "cleanup()", t);
            }
        }

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Fields are nulled after cancelling so startSkipTimer, which checks skipTimer == null, can
     * start a new one. The skip timer's own task also calls this.
     */
    private void cancelTimers() {
        try {
            if (skipTimer != null) {
                skipTimer.cancel();
                skipTimer = null;
            }
            if (playbackTimer != null) {
                playbackTimer.cancel();
                playbackTimer = null;
            }
        } catch (Throwable t) {
            ElmeliaLogger.e("VASTPlayer", "", t);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ElmeliaLogger.i("VASTPlayer", " onAttachedToWindow");
    }

    /**
     * Sends every URL the parser holds for eventCode in a single TrackingUrlSender call; any
     * exception, such as a null list, is only logged, so a tracking failure does not interrupt
     * playback.
     */
    private void fireEventTracker(int eventCode, String logText) {
        ElmeliaLogger.i("VASTPlayer", "Start Calling Event Tracker = = = " + logText);
        if (vastParser != null) {
            try {
                List<String> eventCallbackTag = vastParser.getTrackingUrlsForEvent(eventCode);
                String[] eventTrackers = new String[eventCallbackTag.size()];
                eventCallbackTag.toArray(eventTrackers);
                new TrackingUrlSender(getContext()).send(eventTrackers);
            } catch (Exception ex) {
                ElmeliaLogger.i("VASTPlayer", "Exception : " + ex);
            }
        }
    }

    /**
     * curr is the number of whole seconds elapsed and duration the length in whole seconds; each
     * progress tracking whose offset converts to curr is sent.
     */
    private void fireProgressTrackers(long curr, int duration) {

        // Two 500 ms ticks share each whole second; the progress trackers go out on the first.
        if (curr == lastProgressSecond) {
            return;
        }
        lastProgressSecond = curr;
        if (vastParser != null) {
            List<Tracking> trackingList = vastParser.getTrackings();
            for (Tracking tracking : trackingList) {
                // 14: progress event
                if (tracking.getEventIndex() == 14) {
                    // For a 30 s ad whose offset converts to 10, the URL is sent at the first tick
                    // where elapsed is 10.
                    if (curr == vastParser.convertProgressOffsetToSeconds(duration, tracking.getOffset())) {
                        ElmeliaLogger.i("VASTPlayer", "Progress Tracker : " + tracking.getUrl());
                        new TrackingUrlSender(getContext()).send(tracking.getUrl());
                    }
                }
            }
        }

    }

    /**
     * Click trackers go out only once, until a window focus gain resets clickTracked.
     */
    private void fireClickTrackers() {

        //Just track click one time!
        if (clickTracked) {
            return;
        }

        clickTracked = true;

        ElmeliaLogger.i("VASTPlayer", "Start calling click tracker");
        if (vastParser != null) {
            List<String> clickTrackingUrls = vastParser.getClickTrackingUrls();
            String[] events = new String[clickTrackingUrls.size()];
            clickTrackingUrls.toArray(events);
            new TrackingUrlSender(getContext()).send(events);
        }
    }

    /**
     * The flag is checked and set on the UI thread, so the impression URLs and onImpression go out
     * once per player.
     */
    private void fireImpressionTrackers() {
        ElmeliaLogger.i("VASTPlayer", "Start calling impression tracker");
        if (impressionFired) {
            //Avoid double impression!
            return;
        }

        impressionFired = true;

        if (vastParser != null) {
            List<String> impList = vastParser.getImpressionUrls();
            if (impList != null) {
                ElmeliaLogger.i("VASTPlayer", "list size: " + impList.size());
                String[] impressionTrackers = new String[impList.size()];
                impList.toArray(impressionTrackers);
                for (int i = 0; i < impressionTrackers.length; i++) {
                    // Impressions are requested one URL at a time through LVDOAdUtil, unlike the
                    // other trackers, which use TrackingUrlSender.
                    LVDOAdUtil.executeHttpGet(impressionTrackers[i], "chocolate", null);
                }
            }
        }

        if (eventListener != null) {
            eventListener.onImpression(null);
        }
    }

    @Override
    public void onClick(View v) {
        String clickThroughUrl = vastParser.getClickThroughUrl();
        // A click-through URL that does not start with http makes the click do nothing at all: no
        // tracker, no listener and no browser.
        if (!LVDOAdUtil.startsWithHttp(clickThroughUrl)) {
            return;
        }

        fireClickTrackers();

        if (prerollListener != null) {
            prerollListener.onPrerollAdClicked(this);
        }
        if (eventListener != null) {
            eventListener.onAdClicked(null);
        }
        if (viewabilitySession != null) {
            viewabilityTracker.trackClick(viewabilitySession);
        }

        try {
            //Opens the click-through url in the in-app browser.
            ElmeliaLogger.i("VASTPlayer", "LVDOConstants.URL_EXTRA: " + vastParser.getClickThroughUrl());
            Intent launchIntent = new Intent(getContext(), VDOBrowserActivity.class);
            // In test mode a fixed URL is opened in place of the ad's click-through URL.
            if (Chocolate.isTestModeEnabled()) {
                launchIntent.putExtra("extra_url", "https://foxnews.com/");
            } else {
                launchIntent.putExtra("extra_url", vastParser.getClickThroughUrl() + "");
            }
            getContext().startActivity(launchIntent);

        } catch (ActivityNotFoundException ex) {
            ElmeliaLogger.e("VASTPlayer", "BrowserActivity must be define in Manifest file" + ex);
            Uri deepLink = Uri.parse(vastParser.getClickThroughUrl());
            Intent intent = new Intent(Intent.ACTION_VIEW, deepLink);
            getContext().startActivity(intent);
        }
    }

    @Override
    public void onCompletion() {
        ElmeliaLogger.i("VASTPlayer", " Completed...");
        // Setting completed also stops later focus changes from pausing or resuming the ad.
        if (!completed) {
            completed = true;
            fireEventTracker(6, "complete");
        }

        if (skipButton != null) {
            removeView(skipButton);
        }
        removeAllViews();

        // The preroll listener hears of completion before cleanup stops the timers and playback;
        // the event listener and viewability tracker are told last.
        if (prerollListener != null) {
            prerollListener.onPrerollAdCompleted(this);
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }

        cleanup();

        if (eventListener != null) {
            eventListener.onAdCompleted(null);
        }
        if (viewabilityTracker != null) {
            viewabilityTracker.trackCompletion(viewabilitySession);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        ElmeliaLogger.i("VASTPlayer", " onDetachedFromWindow");
        super.onDetachedFromWindow();
        cleanup();
    }

    /**
     * Sets errored so that focus changes no longer touch playback, then reports INTERNAL_ERROR to
     * both listeners.
     */
    @Override
    public boolean onError(Exception e) {

        ElmeliaLogger.e("VASTPlayer", "Playback failed for Ad: error..");
        cancelTimers();

        errored = true;

        if (videoView != null) {
            videoView.stopPlayback();
        }

        removeAllViews();
        if (prerollListener != null) {
            prerollListener.onPrerollAdFailed(this, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
        if (eventListener != null) {
            eventListener.onAdFailed(null, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
        }
        return true;
    }

    @Override
    public void onPrepared(int volume) {
        // A volume of 7 gives 7/15 = 0.466…, which rounds to 0.5; the float cast keeps the
        // division from truncating to 0.
        moatVolume = roundToOneDecimal((float) volume / 15);
        ElmeliaLogger.i("VASTPlayer", "Moat volume on Prepared..." + moatVolume);
    }

    @Override
    public void onVolumeChange(int volume) {

        moatVolume = roundToOneDecimal((float) volume / 15);
        ElmeliaLogger.i("VASTPlayer", "moat volume on change..." + moatVolume);

        ElmeliaLogger.i("VASTPlayer", "avid volume..." + volume);
    }

    /**
     * Losing focus pauses an active ad, fires the pause tracker and stops observing the volume;
     * regaining focus resumes only when resumeOnFocus recorded that loss.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        ElmeliaLogger.i("VASTPlayer", "onWindowFocusChanged hasWindowFocus: " + hasWindowFocus);
        super.onWindowFocusChanged(hasWindowFocus);

        if (skipped) {
            ElmeliaLogger.i("VASTPlayer", "Video has been skipped...");
        } else if (hasWindowFocus) {
            if (videoView != null && resumeOnFocus && !completed && !errored) {
                ElmeliaLogger.i("VASTPlayer", " Resume currentPosition : " + resumePosition);
                resumeOnFocus = false;
                if (!videoView.isPlaying()) {
                    videoView.start();
                    videoView.getView().requestFocus();
                }
                if (volumeObserver != null)
                    getContext().getApplicationContext().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI, true, volumeObserver);
                fireEventTracker(10, "resume");
            }
        } else {
            if (videoView != null && !completed && !errored) {
                ElmeliaLogger.i("VASTPlayer", "Pause currentPosition : " + videoView.getCurrentPosition());
                resumeOnFocus = true;
                fireEventTracker(9, "pause");
                if (videoView.isPlaying()) {
                    try {
                        videoView.pause();
                    } catch (Throwable e) {
                        ElmeliaLogger.e("VASTPlayer", "mAdVideoView.pause: " + e);
                    }
                }

                // Kept, so that regaining focus registers it again.
                if (volumeObserver != null) {
                    getContext().getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
                }
            }
        }

        // Every focus gain re-arms click tracking, so a click made after returning to the ad is
        // tracked again.
        if (hasWindowFocus) {
            clickTracked = false;
        }
    }

    /**
     * Converts the LVDOAdSize.IAB_MRECT size to pixels by multiplying by the display density and
     * truncating; at density 1.5 a dimension of 100 becomes 150 px.
     */
    private RelativeLayout.LayoutParams createMrectLayoutParams() {

        float scale = getResources().getDisplayMetrics().density;

        float width = LVDOAdSize.IAB_MRECT.getWidth() * scale;
        float height = LVDOAdSize.IAB_MRECT.getHeight() * scale;

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, (int) height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        return layoutParams;
    }

    private void addMuteButton() {
        // A rebuilt video view prepares again; its new button replaces the old one.
        removeView(muteButton);
        muteButton = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.choc_mute_button, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        muteButton.setLayoutParams(params);
        addView(muteButton);

        muteButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click mutes while the icon shows volume on and unmutes otherwise, so each
                // click flips the state.
                setMuted(muteIconRes == R.drawable.choc_volume_up_large_white_18dp);
            }
        });

        // Inview placement starts muted
        setMuted(placement.equals("inview"));
    }

    /**
     * Fires the close and then the skip tracker, and reports the ad as completed to both listeners
     * and to viewability, as at a natural end, but without the complete tracker.
     */
    private void skipAd() {
        cancelTimers();

        skipped = true;

        fireEventTracker(12, "close");
        fireEventTracker(13, "skip");

        if (skipButton != null) {
            removeView(skipButton);
        }
        if (videoView != null && videoView.isPlaying()) {
            videoView.stopPlayback();
        }
        removeAllViews();

        if (prerollListener != null) {
            prerollListener.onPrerollAdCompleted(this);
        }

        if (eventListener != null) {
            eventListener.onAdCompleted(null);
        }
        if (viewabilityTracker != null) {
            viewabilityTracker.trackCompletion(viewabilitySession);
        }
    }

    /**
     * Pauses the playback if the video player is active,
     * so that the video can be resumed once the app gains the focus.
     */
    void pauseVideo() {
        if (videoView != null && videoView.isPlaying()) {
            ElmeliaLogger.i("VASTPlayer", " pauseActiveVideo");
            videoView.pause();
        }
    }

    /**
     * Resumes the playback if the video player exists and is not playing.
     */
    void resumeVideo() {
        if (videoView != null && !videoView.isPlaying()) {
            ElmeliaLogger.i("VASTPlayer", " resumeActiveVideo");
            videoView.start();
        }
    }

    boolean isVideoPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /**
     * Set by playVideo; until then resumeAd does nothing, as there is no video view to rebuild.
     */
    private boolean hasVideoStarted;

    /**
     * Relies on handlePause having stored resumePosition: the old video view is removed, a new one
     * is built and started from that position, and paused is cleared so that skip timer ticks run
     * again.
     */
    void resumeAd() {

        ElmeliaLogger.i("VASTPlayer", " onResume currentPosition: "+resumePosition+" "+videoView+" hasVideoStarted: "+hasVideoStarted);
        if (!hasVideoStarted) return;

        try {

            if (videoView != null) {

                removeView(videoView.getView());

                // Re-create the video view and continue from the stored position
                playVideo(resumePosition);

                // Restore the muted state on the new video view
                if (muteIconRes == R.drawable.choc_volume_off_large_white_18dp) {
                    LVDOAdUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // setMuted acts on videoView, which now refers to the view that
                            // playVideo just created.
                            setMuted(true);
                        }
                    }, 100);

                    ElmeliaLogger.i("VASTPlayer", " onResume currentPosition: "+resumePosition+" Should be muted");
                } else {
                    ElmeliaLogger.i("VASTPlayer", " onResume currentPosition: "+resumePosition+" Should not be muted");
                }
            }

        } catch (Exception e) {
            ElmeliaLogger.e("VASTPlayer", "onResume", e);
        }

        paused = false;
    }

    /**
     * Both videoView and muteButton must already exist, as both are dereferenced; the icon chosen
     * here is what later reads treat as the mute state.
     */
    private void setMuted(boolean active) {

        if (active) {
            videoView.release();
            muteIconRes = R.drawable.choc_volume_off_large_white_18dp;

        } else {
            videoView.reset();
            muteIconRes = R.drawable.choc_volume_up_large_white_18dp;
        }

        muteButton.setImageResource(muteIconRes);
    }

    /**
     * Stores the current playback position and marks the player as paused.
     */
    void handlePause() {

        ElmeliaLogger.i("VASTPlayer", " onPause currentPosition: " + resumePosition + " " + videoView + " hasVideoStarted: "+hasVideoStarted);

        if (videoView != null) {
            try {
                resumePosition = videoView.getCurrentPosition();
            } catch (Exception e) {
                ElmeliaLogger.e("VASTPlayer", "onPause", e);
            }
        }

        ElmeliaLogger.i("VASTPlayer", " onPause currentPosition: " + resumePosition);
        paused = true;
    }

    /**
     * Runs on every prepare, including for a view rebuilt by resumeAd: the skip button is created
     * only once, but the mute button is replaced and a new playback timer is started each time.
     */
    @Override
    public void onPrepared() {
        if (!TextUtils.isEmpty(vastParser.getSkipOffset()) && skipButton == null) {
            skipButton = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.choc_skip_button, null, false);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
            skipButton.setLayoutParams(params);
            addView(skipButton);
        }

        addMuteButton();

        ElmeliaLogger.i("VASTPlayer", " mAdVideoView onPrepared()  playing: " + videoView.isPlaying() + "  curr pos: " + videoView.getCurrentPosition());

        startPlaybackTimer();
    }

    /**
     * position is in milliseconds, and 0 or less starts from the beginning without a seek; the
     * parser's first media URL is played.
     */
    void playVideo(long position) {

        hasVideoStarted = true;

        String mediaUrl = vastParser.getFirstMediaUrl();
        createVideoView(mediaUrl);

        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        ElmeliaLogger.i("VASTPlayer", "  MVDOMediaPlayer playVastVideoAd position: " + position);
    }

    /**
     * The player registers itself for click, prepared, completion and error, so every video view
     * callback comes back to this class.
     */
    private void createVideoView(String mediaUrl) {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        videoView = AbstractVideoAdsView.create(getContext());

        videoView.getView().setLayoutParams(layoutParams);
        videoView.setVideoPath(mediaUrl);
        addView(videoView.getView());
        videoView.setClickListener(this);
        videoView.setPreparedListener(this);
        videoView.setCompletionListener(this);
        videoView.setErrorListener(this);
    }

    /**
     * Polls every 250 ms on a timer thread. The first tick past 500 ms of playback cancels the
     * timer and switches to the UI thread, since the views and listeners must be touched there.
     */
    private void startPlaybackTimer() {

        playbackTimer = new Timer();
        int delay = 0;
        int period = 250;

        playbackTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                if (videoView != null && videoView.getCurrentPosition() > 500) {

                    playbackTimer.cancel();

                    LVDOAdUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            fireImpressionTrackers();
                            if (prerollListener != null) {
                                prerollListener.onPrerollAdShown(VASTPlayer.this);
                            }

                            if (skipButton != null) {
                                skipButton.bringToFront();
                            }

                            // The cast applies before the division, and a duration under 1000 ms
                            // gives 0, which startSkipTimer treats as having no duration.
                            int durationSeconds = (int) videoView.getDuration() / 1000;
                            ElmeliaLogger.i("VASTPlayer", "Video ad playing? " + videoView.isPlaying() + "  curr pos: " + videoView.getCurrentPosition());
                            startSkipTimer(durationSeconds);
                        }
                    });
                }
            }
        }, delay, period);
    }

    long getResumePosition() {
        return resumePosition;
    }

    private void startSkipTimer(int durationSeconds) {
        // Computed once when the timer starts, from the duration in whole seconds and the parser's
        // skip offset.
        int skipOffsetSeconds = vastParser.convertProgressOffsetToSeconds((int) videoView.getDuration() / 1000, vastParser.getSkipOffset());
        // A known duration and no running skip timer are both required, so a call made while one
        // is running does nothing.
        if (durationSeconds > 0 && skipTimer == null) {
            int time = 0, period = 500;

            if (!startReported) {
                startReported = true;
                fireEventTracker(2, "start");
            }

            skipTimer = new Timer();
            skipTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        if (paused) {
                            return;
                        }

                        // Whole seconds elapsed, read on the timer thread and captured as a final
                        // value for the UI work below.
                        final long elapsed = videoView.getCurrentPosition() / 1000;

                        LVDOAdUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (skipButton != null) {
                                        skipButton.bringToFront();

                                        // With a 7 s skip offset and 3 s elapsed, the button reads
                                        // "Skip Ad in 4"; from 7 s on it reads "Skip" and skips
                                        // the ad when clicked.
                                        if (elapsed < skipOffsetSeconds) {
                                            skipButton.setText("Skip Ad in " + (skipOffsetSeconds - elapsed));

                                        } else {
                                            skipButton.setText("Skip");
                                            skipButton.setOnClickListener(new OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    skipAd();
                                                }
                                            });
                                        }
                                        skipButton.setVisibility(View.VISIBLE);
                                    }

                                    // Quartiles are checked even when there is no skip button, so
                                    // placements without one still report them.
                                    checkQuartiles(elapsed, durationSeconds);
                                } catch (Exception e) {
                                    ElmeliaLogger.e("VASTPlayer", "skipTimer failed: ", e);
                                }
                            }
                        });

                        // For a 30 s ad the ticks stop once 29 whole seconds have elapsed.
                        if (elapsed >= durationSeconds - 1) {
                            cancelTimers();
                        }
                    } catch (Exception e) {
                        ElmeliaLogger.e("VASTPlayer", "startSkipTimer() failed", e);
                    }
                }
            }, time,
                    period);
        }
    }

    /**
     * Integer division sets the thresholds, so a 30 s ad reaches them at 7, 15 and 22 s; each
     * quartile fires once, and progress trackers are checked on every call.
     */
    private void checkQuartiles(long currentTime, int duration) {
        if (currentTime >= (duration / 4) && !firstQuartileReached) {
            ElmeliaLogger.i("VASTPlayer", "executeQuartileTracker start first q");
            firstQuartileReached = true;
            fireEventTracker(3, "First Quartile");
        }

        if (currentTime >= (duration / 2) && !midpointReached) {
            ElmeliaLogger.i("VASTPlayer", "executeQuartileTracker start midpoint");
            midpointReached = true;
            fireEventTracker(4, "mid point");
        }

        if (currentTime >= (3 * duration / 4) && !thirdQuartileReached) {
            ElmeliaLogger.i("VASTPlayer", "executeQuartileTracker start third q");
            thirdQuartileReached = true;
            fireEventTracker(5, "Third Quartile");
        }

        fireProgressTrackers(currentTime, duration);
    }

    void setPrerollAdListener(ElmeliaPrerollAdListener listener) {
        this.prerollListener = listener;
    }

    void setEventListener(AdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    void setViewabilityTracker(ViewabilityTracker viewabilityTracker) {
        this.viewabilityTracker = viewabilityTracker;
    }

    /**
     * Rounds half-up on the decimal value, so 0.25 becomes 0.3 and 0.24 becomes 0.2.
     */
    private double roundToOneDecimal(double d) {
        BigDecimal bd = BigDecimal.valueOf(d);
        bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    void setViewabilitySession(ViewabilitySession viewabilitySession) {
        this.viewabilitySession = viewabilitySession;
    }

    /**
     * Callback contracts for code outside this class; nothing in this class calls them.
     */
    public interface AutoCloseAdListener {

        public void onAutoCloseAd(boolean isClickEvent);
    }

    public interface CloseAdListener {

        public void onCloseAd();
    }

    public interface PlayAdListener {
        public void onPlayAd(String className, String contentType);
    }

    public interface WrapperClickListener {
        public void onWrapperClick();
    }

    public interface SkipListener {
        public void onSkipAd();
    }
}
