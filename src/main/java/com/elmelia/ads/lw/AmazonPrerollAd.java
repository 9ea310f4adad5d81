/*
 * Shows a 300x250 Amazon banner as a timed preroll with a countdown label, optional mute button
 * and sound. loadAd creates the AdLayout and sets this object as its listener. onAdLoaded builds
 * the container frame and forwards the event, and showAd then renders the banner, label and button
 * on the UI thread and starts sound and a CountDownTimer. The timer updates the label each second
 * and ends the ad through onAdDismissed, which notifies the caller at most once. Callers must call
 * loadAd, wait for onAdLoaded, then call showAd, with setDuration, setSkipIn and showMuteButton
 * called before showAd.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;

class AmazonPrerollAd implements AdListener {
    private static final String TAG = "AmazonPrerollAd";
    private Activity activity;
    private FrameLayout adContainerView;
    private AdLayout amazonAdLayout;
    private CountDownTimer timer;
    /**
     * Receives the forwarded AdListener events; assigned in loadAd right after the load request is
     * issued.
     */
    private AdListener externalListener;
    /**
     * Total ad time in ms. The constructor copies this into millisRemaining, and setDuration
     * does the same, so the countdown starts from the duration set before showAd.
     */
    private long duration = 16000L;
    /**
     * Countdown time left, refreshed on every tick; set to zero on dismissal so resume no longer
     * restarts anything.
     */
    private long millisRemaining;
    /**
     * Elapsed ms after which the label turns into a skip link; 0 means no skip is offered.
     */
    private long millisSkip = 0;
    private TextView countDownTextView;
    private final float screenDensity;
    private MediaPlayer mediaPlayer;
    /**
     * Set by the first onAdDismissed and never cleared, so later calls from the timer, a skip tap
     * or detaching are ignored.
     */
    private boolean isDismissed;
    /**
     * Doubles as the mute state: the volume-off icon means the user muted the ad.
     */
    private int soundButtonRes = R.drawable.choc_volume_up_small_white_18dp;
    private boolean doShowMuteButton;

    private int width;
    private int height;

    public AmazonPrerollAd(Activity activity) {
        this.activity = activity;

        //get the screen density.
        screenDensity = activity.getResources().getDisplayMetrics().density;
        // Converts 300x250 dp to pixels, e.g. density 2.0 gives 600x500 px.
        width = (int)(screenDensity * 300);
        height = (int)(screenDensity * 250);

        millisRemaining = duration;
    }

    //-------------------------------------------------------------

    private TextView createCountdownTextView() {
        TextView textView = new TextView(activity);
        textView.setLayoutParams(new ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT));

        textView.setTextColor(Color.parseColor("#FFFFFFFF"));
        textView.setBackgroundColor(Color.parseColor("#AD000000"));
        textView.setPadding(0, 0, 0, 0);
        textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        return textView;
    }

    private void createMuteButton() {
        // Only shown when showMuteButton(true) was called before showAd, since renderAd calls this
        // method.
        if(!doShowMuteButton) return;
        final ImageView imageView = (ImageView) activity.getLayoutInflater().inflate(R.layout.choc_mute_button, null, false);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
            ( ViewGroup.LayoutParams.WRAP_CONTENT
            , ViewGroup.LayoutParams.WRAP_CONTENT
            , Gravity.LEFT | Gravity.BOTTOM);
        imageView.setLayoutParams(params);
        // Larger top and right padding widens the touch area toward the inside of the ad while the
        // icon stays in the bottom-left corner.
        imageView.setPadding((int)(3.0f* screenDensity),
                (int)(16.0f*screenDensity),
                (int)(16.0f*screenDensity),
                (int)(3.0f*screenDensity));
        imageView.setImageResource(R.drawable.choc_volume_up_small_white_18dp);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Toggles on the current icon; with no player pauseSound does nothing, but the
                    // icon still flips.
                    if(soundButtonRes == R.drawable.choc_volume_up_small_white_18dp) {
                        soundButtonRes = R.drawable.choc_volume_off_small_white_18dp;
                        pauseSound(true);
                    } else {
                        soundButtonRes = R.drawable.choc_volume_up_small_white_18dp;
                        pauseSound(false);
                    }
                }
                catch(Throwable e) {
                }
                imageView.setImageResource(soundButtonRes);
            }
        });

        adContainerView.addView(imageView);
    }

    private void initializeViews() {
        adContainerView = new FrameLayout(activity);
        FrameLayout.LayoutParams adContainerViewLP = new FrameLayout.LayoutParams(width, height);
        adContainerView.setLayoutParams(adContainerViewLP);
    }

    //-------------------------------------------------------------

    private boolean isActivityDestroyed() {
        // isDestroyed is checked after the null check because calling it on a null activity would
        // throw.
        if (activity == null || activity.isFinishing()) return true;
        if (activity.isDestroyed()) return true;
        return false;
    }

    //-------------------------------------------------------------

    private void log(String msg) { Log.i(TAG, msg); }

    private void pauseSound(boolean pause) {
        try {
            if(mediaPlayer != null) {
                log("pauseSound ");
                if(pause){
                    mediaPlayer.pause();
                }
                else {
                    mediaPlayer.start();
                }
            }
        }
        catch (Throwable e) {
            log("pauseSound failed: " + e);
        }
    }

    /**
     * stopSound runs first so only one player exists at a time.
     */
    private void playSound() {
        if (isActivityDestroyed()) return;

        try {
            log("playSound ");
            stopSound();
            // If create returns null, the next call throws; that is caught and logged, and no
            // sound plays.
            mediaPlayer = MediaPlayer.create(activity, LVDOAdUtil.getAdSoundResource());
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer player) {
                    mediaPlayer.start();
                }
            });
        }
        catch (Throwable e) {
            log("playSound failed: " + e);
            return;
        }

        try {
            // create hands back a prepared player, so it starts here.
            mediaPlayer.start();
        }
        catch (Throwable e) {
        }
    }

    private void renderAd() {
        // Clearing first keeps a repeated renderAd from stacking views; the add order draws the
        // label and mute button above the banner.
        adContainerView.removeAllViews();
        adContainerView.addView(amazonAdLayout);

        countDownTextView = createCountdownTextView();
        adContainerView.addView(countDownTextView);

        createMuteButton();

        // Pins the label to the top-left; the params take effect on the next layout pass.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams
        ( ViewGroup.LayoutParams.WRAP_CONTENT
        , ViewGroup.LayoutParams.WRAP_CONTENT
        , Gravity.LEFT | Gravity.TOP);
        countDownTextView.setLayoutParams(params);

        playSound();
        startCountdown();
        // Removing the container from the window stops the timer and sound and dismisses the ad;
        // isDismissed blocks a second notice if the timer already ended it.
        adContainerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                log("onViewAttachedToWindow ");
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                log("onViewDetachedFromWindow ");
                cleanUp();
                onAdDismissed(null);
            }
        });
    }

    /**
     * Set during the skip wait so taps on the label are consumed and do nothing.
     */
    private View.OnClickListener nonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

        }
    };

    private View.OnClickListener dismissClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onAdDismissed(null);
        }
    };

    /**
     * Cancels any running timer so only one ticks, and starts from millisRemaining so resume
     * continues where pause stopped.
     */
    private void startCountdown() {
        if(isActivityDestroyed()) return;

        log("startCountdown ");

        if(timer != null) {
            timer.cancel();
        }
        timer = new CountDownTimer(millisRemaining, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // Label and state updates are posted to the UI thread, because the label is a
                // view.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        millisRemaining = millisUntilFinished;
                        if(millisSkip > 0) {
                            // Example: duration 16000 and millisSkip 5000 put the skip point at
                            // 11000 remaining; with 14000 left this gives 3000 and shows "Skip in
                            // 3", and at 11000 or less the label becomes a skip link.
                            long millisUntilSkip = millisRemaining - (duration - millisSkip);
                            if (millisUntilSkip <= 0) {
                                countDownTextView.setPadding(
                                        (int)(3.0f* screenDensity),
                                        (int)(2.0f* screenDensity),
                                        (int)(3.0f* screenDensity),
                                        (int)(2.0f* screenDensity));
                                // Integer division rounds down, so 10999 ms shows as 10.
                                countDownTextView.setText("(Ad: " + (millisUntilFinished / 1000) + ") Skip >> ");
                                countDownTextView.setOnClickListener(dismissClickListener);
                            } else {
                                countDownTextView.setText("Skip in " + (millisUntilSkip / 1000));
                                countDownTextView.setOnClickListener(nonClickListener);
                            }
                        }
                        else {
                            countDownTextView.setText("Closes in " + (millisUntilFinished / 1000));
                        }
                    }
                });
            }

            @Override
            public void onFinish() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The end of the countdown goes through the same once-only dismissal as a
                        // skip tap.
                        onAdDismissed(null);
                    }
                });
            }
        };
        timer.start();
    }

    /**
     * Nulling the field after release makes pauseSound and later stopSound calls skip the player.
     */
    private void stopSound() {
        try {
            if(mediaPlayer != null) {
                log("stopSound ");
                mediaPlayer.pause();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        catch (Throwable e) {
            log("stopSound failed: " + e);
        }
    }

    //-------------------------------------------------------------

    public void cleanUp() {
        log("cleanUp ");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        stopSound();
    }

    public View getExternalAdView() {
        return adContainerView;
    }

    /**
     * Equals duration before showAd, the last tick value while running or paused, and 0 after
     * dismissal.
     */
    public long getMillisRemaining() {
        return millisRemaining;
    }

    //-------------------------------------------------------------
    // Events

    public void loadAd(AdListener adListener) {
        //create an ad layout
        amazonAdLayout = new AdLayout(activity, AdSize.SIZE_300x250);
        LinearLayout.LayoutParams amazonAdLayoutLP = new LinearLayout.LayoutParams(width, height);
        amazonAdLayout.setLayoutParams(amazonAdLayoutLP);

        // Events from the AdLayout arrive here and are forwarded to externalListener.
        amazonAdLayout.setListener(this);
        AdTargetingOptions adOptions = new AdTargetingOptions();

        amazonAdLayout.loadAd(adOptions);
        externalListener = adListener;
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        log("onAdCollapsed");
        externalListener.onAdCollapsed(ad);
    }

    @Override
    public void onAdDismissed(Ad ad) {
        if(isDismissed) return;
        log("onAdDismissed");
        isDismissed = true;
        // Zeroing makes resume a no-op after dismissal.
        millisRemaining = 0;
        externalListener.onAdDismissed(ad);
    }

    @Override
    public void onAdExpanded(Ad ad) {
        log("onAdExpanded");
        externalListener.onAdExpanded(ad);
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError error) {
        log("onAdFailedToLoad error: " + error);
        externalListener.onAdFailedToLoad(ad, error);
    }

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        log("onAdLoaded");
        // With a destroyed activity this returns without building views or notifying the external
        // listener.
        if (isActivityDestroyed()) return;
        try {
            initializeViews();
        }
        catch (Throwable throwable) {
            log("onAdLoaded failed to initializeViews: " + throwable);
            // An init failure is reported through this class's own onAdFailedToLoad with a null ad
            // and error, which forwards it.
            onAdFailedToLoad(null, null);
            return;
        }
        // The container exists only from here on, so getExternalAdView returns null until the ad
        // has loaded.
        externalListener.onAdLoaded(ad, adProperties);
    }

    //-------------------------------------------------------------

    public void pause() {
        // The timer is cancelled but kept, and millisRemaining holds the last tick value for
        // resume.
        stopSound();
        if(timer != null) {
            timer.cancel();
        }
    }

    public void resume() {
        // Runs only while time remains, i.e. the ad has not been dismissed or finished.
        if(millisRemaining > 0) {
            playSound();
            // A muted ad stays muted in its new player.
            if(soundButtonRes == R.drawable.choc_volume_off_small_white_18dp) pauseSound(true);
            startCountdown();
        }
    }

    /**
     * Also resets the countdown start, so it must be called before showAd to take effect on a
     * fresh ad.
     */
    public void setDuration(long duration) {
        this.duration = duration;
        millisRemaining = duration;
    }

    /**
     * Passing 0 turns the skip link off and the label shows "Closes in" instead.
     */
    public void setSkipIn(long millis) {
        millisSkip = millis;
    }

    /**
     * Any exception from renderAd is reported as a load failure. This includes the one raised when
     * the container was never created because onAdLoaded had not run yet.
     */
    public void showAd() {
        if(isActivityDestroyed()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    renderAd();
                }
                catch (Throwable e) {
                    log("showAd failed: " + e);
                    onAdFailedToLoad(null, null);
                }
            }
        });
    }

    /**
     * Read by createMuteButton during renderAd, so it must be set before showAd.
     */
    public void showMuteButton(boolean showMuteButton) {
        doShowMuteButton = showMuteButton;
    }
}
