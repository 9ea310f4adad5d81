/*
 * Wraps a Criteo banner as a timed preroll: loadAd creates the banner and registers this object as
 * its listener, and onAdFetched builds a 300 by 250 dp container before forwarding the fetch.
 * showAd then, on the UI thread, places the banner, a countdown label and an optional mute button,
 * and starts the ad sound and a countdown. The ad closes when the timer ends, the skip label is
 * tapped or the container leaves its window, and each of these ends in onAdClosed, which forwards
 * a close only once. Duration, skip time and the mute button must be set before showAd; pause and
 * resume stop and restart the sound and timer from the time left.
 */
package com.elmelia.ads.lw;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.criteo.Criteo;
import com.criteo.view.CriteoBannerAd;

class CriteoPrerollAd implements Criteo.OnCriteoAdListener {
    private CriteoBannerAd criteoBannerAd;
    private FrameLayout adContainerView;
    /**
     * Read only when the ad is rendered, so showMuteButton has to be called before showAd to take
     * effect.
     */
    private boolean doShowMuteButton;
    /**
     * At most one countdown runs, because startCountdown cancels any earlier timer before creating
     * a new one.
     */
    private CountDownTimer timer;
    /**
     * Total ad time in milliseconds. millisRemaining is seeded from it in the constructor and in
     * setDuration, so the first countdown runs for the duration set before showAd.
     */
    private long duration = 16000;
    /**
     * Milliseconds after the start at which skipping is allowed; zero keeps the label at a plain
     * closing countdown with no skip.
     */
    private long millisSkip = 0;
    /**
     * Time left, updated on each tick and set to zero on close; a new countdown runs from it, and
     * resume does nothing once it is zero.
     */
    private long millisRemaining;
    private Criteo.OnCriteoAdListener externalListener;
    private TextView countDownTextView;
    private MediaPlayer mediaPlayer;
    /**
     * Holds the current mute icon and doubles as the mute state that the click handler and resume
     * test.
     */
    private int soundButtonRes = R.drawable.choc_volume_up_small_white_18dp;

    /**
     * Set on the first close and never cleared, so an instance reports at most one close.
     */
    private boolean isDismissed;

    private Activity activity;
    private final float screenDensity;
    private final int width;
    private final int height;
    private static final String TAG = "CriteoPrerollAd";

    @Override
    public void onAdFetched(Criteo.ADType adType) {
        log("onAdFetched");
        // If the activity is gone, the fetch is dropped with no callback to the outer listener.
        if (isActivityDestroyed()) {
            return;
        }
        // A failure while building the container is reported as a failed request, and the fetch
        // itself is then not forwarded.
        try {
            initializeViews();
        } catch (Throwable e) {
            log("onAdFetched failed to initializeViews: " + e);
            onAdRequestFailed(adType);
            return;
        }
        externalListener.onAdFetched(adType);
    }

    @Override
    public void onAdRequest(Criteo.ADType adType) {
        externalListener.onAdRequest(adType);
    }

    public CriteoPrerollAd(Activity activity){
        this.activity = activity;
        this.screenDensity = activity.getResources().getDisplayMetrics().density;
        // Ad size in pixels from 300 by 250 dp; at density 2.0 this gives 600 by 500.
        this.width = (int) (screenDensity * 300);
        this.height = (int) (screenDensity * 250);
        this.millisRemaining = duration;
    }

    private TextView createCountdownTextView(){
        TextView tv = new TextView(activity);
        tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv.setTextColor(Color.parseColor("#FFFFFFFF"));
        tv.setBackgroundColor(Color.parseColor("#AD000000"));
        tv.setPadding(0, 0, 0, 0);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        return tv;
    }

    private void createMuteButton() {
        if (!doShowMuteButton) {
            return;
        }

        final ImageView imageView = (ImageView) activity.getLayoutInflater().inflate(R.layout.choc_mute_button, null, false);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT));

        // The larger top and right padding grows the tappable area above and to the right of the
        // icon, which sits in the bottom left corner.
        imageView.setPadding((int) (3 * screenDensity), (int) (16 * screenDensity), (int) (16 * screenDensity), (int) (3 * screenDensity));

        imageView.setImageResource(R.drawable.choc_volume_up_small_white_18dp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The icon resource decides the direction of the toggle: the volume-up icon
                    // means sound is on, so a tap mutes and switches to the off icon.
                    if (soundButtonRes == R.drawable.choc_volume_up_small_white_18dp) {
                        soundButtonRes = R.drawable.choc_volume_off_small_white_18dp;
                        pauseSound(true);
                    } else {
                        soundButtonRes = R.drawable.choc_volume_up_small_white_18dp;
                        pauseSound(false);
                    }
                } catch (Throwable ignore) {

                }
                // The icon is updated even if pausing or starting the player threw.
                imageView.setImageResource(soundButtonRes);
            }
        });
        adContainerView.addView(imageView);
    }

    /**
     * Set on the label before skip time so a tap there does nothing; once skip time is reached the
     * tick handler swaps in dismissClickListener.
     */
    private View.OnClickListener nonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // clicks are ignored until skipping is allowed
        }

    };
    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Skipping closes through the same path as the timer, so the isDismissed guard applies
            // to it as well.
            onAdClosed(null);
        }
    };

    /**
     * Only the sized container is made here, so getExternalAdView has a view to return after the
     * fetch; the banner is added to it in renderAd.
     */
    private void initializeViews() {
        adContainerView = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
        adContainerView.setLayoutParams(layoutParams);
    }

    private boolean isActivityDestroyed() {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        if (activity.isDestroyed()) {
            return true;
        }
        return false;
    }

    private void log(String msg) {
        Log.i(TAG, msg);
    }

    private void pauseSound(boolean pause) {
        try {
            if (mediaPlayer != null) {
                log("pauseSound ");
                if (pause) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        } catch (Throwable e) {
            log("pauseSound failed: " + e);
        }
    }

    private void playSound() {
        if (isActivityDestroyed()) {
            return;
        }
        try {
            log("playSound ");
            // Releasing any earlier player first keeps just one player alive when resume calls
            // this again.
            stopSound();
            mediaPlayer = MediaPlayer.create(activity,
                    LVDOAdUtil.getAdSoundResource());

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
        } catch (Throwable e) {
            log("playSound failed: " + e);
            // If create failed, mediaPlayer may be null or stale, so start is not reached.
            return;
        }
        try {
            // create hands back a prepared player, so it starts here.
            mediaPlayer.start();
        } catch (Throwable ignore) {
        }
    }

    private void renderAd() {
        // Clearing first lets a repeated render start from an empty container instead of stacking
        // views.
        adContainerView.removeAllViews();
        adContainerView.addView(criteoBannerAd);
        criteoBannerAd.displayAd();

        countDownTextView = createCountdownTextView();
        createMuteButton();
        adContainerView.addView(countDownTextView);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        countDownTextView.setLayoutParams(layoutParams);

        // Sound and countdown start when the ad is rendered, not when the container is attached to
        // a window.
        playSound();
        startCountdown();

        // Removing the container from its window stops the timer and sound and reports a close; if
        // the ad had already closed, onAdClosed returns early.
        adContainerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                log("onViewAttachedToWindow ");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                log("onViewDetachedFromWindow ");
                cleanUp();
                onAdClosed(null);
            }
        });
    }

    private void startCountdown() {
        if (isActivityDestroyed()) {
            return;
        }
        log("startCountdown ");
        if (timer != null) {
            timer.cancel();
        }
        // Counts down from the time left rather than the full duration, so after pause and resume
        // the ad continues where it stopped; ticks come about once a second.
        timer = new CountDownTimer(millisRemaining, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Tick values are stored and the label changed on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        millisRemaining = millisUntilFinished;
                        if (millisSkip > 0) {
                            // duration minus millisSkip is the time left at which skipping opens.
                            // With duration 16000 and millisSkip 5000, a tick at 15000 gives 15000
                            // - 11000 = 4000, shown as Skip in 4; at 11000 or below the result is
                            // zero or negative and the skip label appears.
                            long millisTillSkip = millisRemaining - (duration - millisSkip);
                            if (millisTillSkip <= 0) {
                                countDownTextView.setPadding((int) (3 * screenDensity), (int) (2 * screenDensity), (int) (3 * screenDensity), (int) (2 * screenDensity));
                                // Integer division truncates, so 10999 ms left shows as 10.
                                countDownTextView.setText("(Ad: " + millisUntilFinished / 1000 + ") Skip >> ");
                                countDownTextView.setOnClickListener(dismissClickListener);
                            } else {
                                countDownTextView.setText("Skip in " + millisTillSkip / 1000);
                                countDownTextView.setOnClickListener(nonClickListener);
                            }
                        } else {
                            countDownTextView.setText("Closes in " + millisUntilFinished / 1000);
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching the end closes the ad the same way as a skip does.
                        onAdClosed(null);
                    }
                });
            }
        };
        timer.start();
    }

    private void stopSound() {
        try {
            if (mediaPlayer != null) {
                log("stopSound ");
                mediaPlayer.pause();
                mediaPlayer.release();
                // Nulling after release makes pauseSound and later stopSound calls pass over the
                // released player.
                mediaPlayer = null;
            }
        } catch (Throwable e) {
            log("stopSound failed: " + e);
        }
    }

    public void cleanUp() {
        log("cleanUp ");
        // Unlike pause, the timer is dropped entirely; isDismissed and the views are left as they
        // are.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopSound();
    }

    public View getExternalAdView() {
        return adContainerView;
    }

    public long getMillisRemaining() {
        return millisRemaining;
    }

    public void loadAd(Criteo.OnCriteoAdListener listener, String publisherId) {
        externalListener = listener;
        // A new banner is created on each call; the outer listener is stored first because every
        // Criteo callback here forwards to it.
        criteoBannerAd = new CriteoBannerAd(activity);
        criteoBannerAd.isTestMode(Chocolate.isTestModeEnabled());
        criteoBannerAd.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        // The publisher id must be a decimal integer once trimmed; otherwise parseInt throws
        // NumberFormatException to the caller before any request is made.
        criteoBannerAd.OnCriteoAdInitialization(activity, Integer.parseInt(publisherId.trim()), this);
        criteoBannerAd.requestAd();
    }

    @Override
    public void onAdClicked(Criteo.ADType adType) {
        externalListener.onAdClicked(adType);
    }

    @Override
    public void onAdClosed(Criteo.ADType adType) {
        if (isDismissed) {
            return;
        }
        log("onAdClosed");
        isDismissed = true;
        // Zeroing the time left makes a later resume do nothing.
        millisRemaining = 0;
        externalListener.onAdClosed(adType);
    }

    @Override
    public void onAdDisplayNoAd(Criteo.ADType adType) {
        externalListener.onAdDisplayNoAd(adType);
    }

    @Override
    public void onAdDisplayed(Criteo.ADType adType) {
        externalListener.onAdDisplayed(adType);
    }

    @Override
    public void onAdRequestFailed(Criteo.ADType adType) {
        externalListener.onAdRequestFailed(adType);
    }

    @Override
    public void onAdRequestFiltered(Criteo.ADType adType) {
        externalListener.onAdRequestFiltered(adType);
    }

    public void pause() {
        stopSound();
        // The timer is cancelled but kept, and millisRemaining keeps the last tick value, which
        // resume uses to restart the count.
        if (timer != null) {
            timer.cancel();
        }
    }

    public void resume() {
        if (millisRemaining > 0) {
            playSound();
            // A muted ad stays muted in its new player.
            if (soundButtonRes == R.drawable.choc_volume_off_small_white_18dp) {
                pauseSound(true);
            }
            startCountdown();
        }
    }

    /**
     * Also resets the time left, so the next countdown runs the full new length.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        this.millisRemaining = duration;
    }

    /**
     * Measured from the start of the ad against duration; the tick handler switches the label from
     * the waiting text to the skip text.
     */
    public void setSkipIn(long millisSkip) {
        this.millisSkip = millisSkip;
    }

    /**
     * Rendering runs on the UI thread, and any throwable there is reported to the outer listener
     * as a failed banner request.
     */
    public void showAd() {
        if (isActivityDestroyed()) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    renderAd();
                } catch (Throwable t) {
                    log("showAd failed: " + t);
                    onAdRequestFailed(Criteo.ADType.BANNER);
                }
            }
        });
    }

    public void showMuteButton(boolean doShowMuteButton) {
        this.doShowMuteButton = doShowMuteButton;
    }
}
