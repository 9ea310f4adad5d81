/*
 * Plays an IMA video ad inside a view: the constructor builds an inner container, then creates an
 * ads loader and requests the ad tag into that container. When the loader hands back an ads
 * manager, its events and errors are routed to handleAdEvent and handleError, and the manager is
 * initialised; the LOADED event tells the listener, after which startToPlayAd starts playback.
 * Started and resume-requested events become shown and completed callbacks unless an error was
 * seen, and window focus changes pause and resume a displayed ad. setAdListener must be called
 * before the loader reports anything, because the handlers use the listener without a null check.
 */
package com.elmelia.ads.lw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;

@SuppressLint("ViewConstructor")
class GoogleVideoController extends RelativeLayout {
    private static final String TAG = "GoogleVideoController";

    /**
     * Inner container that the ad is drawn into; it has to exist before requestAds runs.
     */
    private ViewGroup mAdContainer;
    private Activity mActivity;
    /**
     * True from the pause request or start until completion; focus handling pauses or resumes only
     * while it is set.
     */
    private boolean mIsAdDisplayed;

    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private ImaSdkFactory mSdkFactory;

    private GooglePrerollAdListener mGooglePrerollAdListener;
    /**
     * Set only when this view paused the ad, so regaining focus resumes just an ad that it had
     * paused itself.
     */
    private boolean mIsAdPaused = false;
    /**
     * Never cleared, so after any error the later start and completion events are logged instead
     * of reported.
     */
    private boolean mIsAdError = false;
    private String mAdTagUrl;

    public GoogleVideoController(Context context, String adTagUrl) {
        super(context);
        this.mAdTagUrl = adTagUrl;
        // The context must be an Activity, or this cast throws ClassCastException.
        this.mActivity = (Activity) context;
        // setupView must run before initAd, since requestAds attaches the container it creates.
        setupView();
        initAd();
    }

    private void adCompleted() {
        mIsAdDisplayed = false;
        if (!mIsAdError) {
            mGooglePrerollAdListener.onPrerollAdCompleted(this);
        } else {
            ElmeliaLogger.e(TAG, "Ad Playback Error");
        }

        // Clearing the views removes the ad container once the ad is done, whether or not an error
        // was seen.
        removeAllViews();
    }

    /**
     * Method to call when video starts.
     */
    private void adStarted() {
        mIsAdDisplayed = true;
        if (!mIsAdError) {
            mGooglePrerollAdListener.onPrerollAdShown(this);
        } else {
            ElmeliaLogger.e(TAG, "Ad Playback Error");
            removeAllViews();
        }
    }

    private void handleAdEvent(AdEvent adEvent) {
        ElmeliaLogger.v(TAG, "Event : " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                mGooglePrerollAdListener.onPrerollAdLoaded(this);
                break;
            case CONTENT_PAUSE_REQUESTED:
                // The ads manager asks the app to pause the content and play
                // the ad.
                mIsAdDisplayed = true;
                break;
            case STARTED:
                adStarted();
                break;
            case CONTENT_RESUME_REQUESTED:
                // The ads manager asks the app to resume the content since
                // the ad
                // has completed.
                adCompleted();
                break;
            case ALL_ADS_COMPLETED:
                if (mAdsManager != null) {
                    mAdsManager.destroy();
                }
                break;
            default:
                // Other event types are only logged.
                return;
        }
    }

    private void handleError() {
        ElmeliaLogger.e(TAG, "Google Ad Error...");
        mIsAdError = true;
        // Loader and manager errors both end here and are reported as INTERNAL_ERROR.
        mGooglePrerollAdListener.onPrerollAdFailed(this, LVDOConstants.LVDOErrorCode.INTERNAL_ERROR);
    }

    private void initAd() {
        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(mActivity);
        requestAds(mAdTagUrl);

        mAdsLoader.addAdsLoadedListener(new AdsLoader.AdsLoadedListener() {
            @Override
            public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                mAdsManager = adsManagerLoadedEvent.getAdsManager();
                mAdsManager.addAdEventListener(new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent event) {
                        handleAdEvent(event);
                    }
                });
                mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent adErrorEvent) {
                        handleError();
                    }
                });

                mAdsManager.init();
            }
        });

        mAdsLoader.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent event) {
                handleError();
            }
        });
    }

    private void requestAds(String adTagUrl) {
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setAdContainer(mAdContainer);

        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);

        mAdsLoader.requestAds(request);
    }

    private void setupView() {
        mAdContainer = new RelativeLayout(mActivity);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        mAdContainer.setLayoutParams(params);
        addView(mAdContainer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            if (mAdsManager != null && mIsAdDisplayed && mIsAdPaused) {
                mAdsManager.resume();
                mIsAdPaused = false;
            }
        } else {
            if (mAdsManager != null && mIsAdDisplayed) {
                mAdsManager.pause();
                mIsAdPaused = true;
            }
        }
    }

    public void setAdListener(GooglePrerollAdListener listener) {
        mGooglePrerollAdListener = listener;
    }

    public void startToPlayAd() {
        // Does nothing until the ads manager has loaded, so callers wait for the loaded callback
        // before calling this.
        if (mAdsManager != null) {
            mAdsManager.start();
        }
    }
}
