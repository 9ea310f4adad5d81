/*
 * Routes ad events from the network adapters to one kind of mediation listener, chosen by the
 * constructor that built the instance. Each constructor stores the mediator and partner, then
 * fills a single listener slot and leaves the other three null. Calls for any other format
 * therefore do nothing. Subclasses such as the AppLovin listeners call these methods from SDK
 * callbacks. The native methods pass the stored mediator rather than one given by the caller, and
 * the main-content callbacks only log.
 */
package com.elmelia.ads.lw;

import android.media.MediaPlayer;
import android.view.View;

/**
 * Base of the networks' listener adapters. It holds the mediator and forwards each event to the
 * mediation listener it wraps; native events go to the banner listener with the mediator.
 */
public class BaseAdListener implements MediationInterstitialListener, MediationRewardVideoListener,
        MediationPrerollVideoListener {
    private static final String TAG = "BaseAdListener";

    /**
     * Fixed for the instance's life; subclasses cast mMediator to their own mediator type and read
     * mPartner for logging.
     */
    protected final Mediator mMediator;
    protected final Partner mPartner;
    /**
     * At most one of these four slots is set, by the constructor used; a null listener argument
     * leaves all four null, and then every forward is a no-op.
     */
    private MediationBannerListener bannerListener;
    private MediationInterstitialListener interstitialListener;
    private MediationRewardVideoListener rewardVideoListener;
    private MediationPrerollVideoListener prerollVideoListener;

    /**
     * The overload is picked at compile time from the argument's static type, so a subclass's
     * constructor parameter type decides which format it serves.
     */
    BaseAdListener(Mediator mediator, Partner partner, MediationBannerListener listener) {
        this(mediator, partner);
        bannerListener = listener;
    }

    BaseAdListener(Mediator mediator, Partner partner, MediationInterstitialListener listener) {
        this(mediator, partner);
        interstitialListener = listener;
    }

    BaseAdListener(Mediator mediator, Partner partner, MediationRewardVideoListener listener) {
        this(mediator, partner);
        rewardVideoListener = listener;
    }

    BaseAdListener(Mediator mediator, Partner partner, MediationPrerollVideoListener listener) {
        this(mediator, partner);
        prerollVideoListener = listener;
    }

    /**
     * The four public constructors share this one through this(...), so the final fields are
     * assigned exactly once before a listener slot is filled.
     */
    private BaseAdListener(Mediator mediator, Partner partner) {
        mMediator = mediator;
        mPartner = partner;
    }

    /**
     * Each forward checks its slot for null, so an event for a format this instance was not built
     * for, or for a null listener, is dropped without error.
     */
    @Override
    public void onInterstitialLoaded(Mediator mediator, Object ad) {
        if (interstitialListener != null) interstitialListener.onInterstitialLoaded(mediator, ad);
    }

    @Override
    public void onInterstitialFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        if (interstitialListener != null) interstitialListener.onInterstitialFailed(mediator, ad, errorCode);
    }

    @Override
    public void onInterstitialShown(Mediator mediator, Object ad) {
        if (interstitialListener != null) interstitialListener.onInterstitialShown(mediator, ad);
    }

    @Override
    public void onInterstitialClicked(Mediator mediator, Object ad) {
        if (interstitialListener != null) interstitialListener.onInterstitialClicked(mediator, ad);
    }

    @Override
    public void onInterstitialDismissed(Mediator mediator, Object ad) {
        if (interstitialListener != null) interstitialListener.onInterstitialDismissed(mediator, ad);
    }

    @Override
    public void onRewardedVideoLoaded(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) rewardVideoListener.onRewardedVideoLoaded(mediator, ad);
    }

    @Override
    public void onRewardedVideoFailed(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        if (rewardVideoListener != null) rewardVideoListener.onRewardedVideoFailed(mediator, ad, errorCode);
    }

    @Override
    public void onRewardedVideoShown(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) rewardVideoListener.onRewardedVideoShown(mediator, ad);
    }

    /**
     * Shown error is separate from failed: it reports a show that could not happen, as
     * GoogleMediator sends when no loaded rewarded ad is present.
     */
    @Override
    public void onRewardedVideoShownError(Mediator mediator, Object ad, LVDOConstants.LVDOErrorCode errorCode) {
        if (rewardVideoListener != null) rewardVideoListener.onRewardedVideoShownError(mediator, ad, errorCode);
    }

    @Override
    public void onRewardedVideoCompleted(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) rewardVideoListener.onRewardedVideoCompleted(mediator, ad);
    }

    @Override
    public void onRewardedVideoDismissed(Mediator mediator, Object ad) {
        if (rewardVideoListener != null) rewardVideoListener.onRewardedVideoDismissed(mediator, ad);
    }

    @Override
    public void onPrerollAdLoaded(Mediator mediator, View view) {
        if (prerollVideoListener != null) prerollVideoListener.onPrerollAdLoaded(mediator, view);
    }

    @Override
    public void onPrerollAdFailed(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode) {
        if (prerollVideoListener != null) prerollVideoListener.onPrerollAdFailed(mediator, view, errorCode);
    }

    @Override
    public void onPrerollAdShown(Mediator mediator, View view) {
        if (prerollVideoListener != null) prerollVideoListener.onPrerollAdShown(mediator, view);
    }

    @Override
    public void onPrerollAdClicked(Mediator mediator, View view) {
        if (prerollVideoListener != null) prerollVideoListener.onPrerollAdClicked(mediator, view);
    }

    @Override
    public void onPrerollAdCompleted(Mediator mediator, View view) {
        if (prerollVideoListener != null) prerollVideoListener.onPrerollAdCompleted(mediator, view);
    }

    /**
     * The native methods reuse the banner listener and pass mMediator, so native ads reach the app
     * as banner loaded, failed, clicked and closed events.
     */
    public void onNativeLoaded(View view) {
        if (bannerListener != null) bannerListener.onBannerAdLoaded(mMediator, view);
    }

    public void onNativeAdFailed(View view, LVDOConstants.LVDOErrorCode errorCode) {
        if (bannerListener != null) bannerListener.onBannerAdFailed(mMediator, view, errorCode);
    }

    public void onNativeAdClicked(View view) {
        if (bannerListener != null) bannerListener.onBannerAdClicked(mMediator, view);
    }

    public void onNativeAdClosed(View view) {
        if (bannerListener != null) bannerListener.onBannerAdClosed(mMediator, view);
    }

    /**
     * These three only log; a subclass can override them to react to the main content's player.
     */
    public void onMainContentCompleted(Mediator mediator, MediaPlayer mediaPlayer) {
        ElmeliaLogger.d(TAG, "main content completed: " + mediator);
    }

    public void onMainContentPrepared(Mediator mediator, MediaPlayer mediaPlayer) {
        ElmeliaLogger.d(TAG, "main content prepared: " + mediator);
    }

    public void onMainContentFailed(Mediator mediator, MediaPlayer mediaPlayer, int error) {
        ElmeliaLogger.d(TAG, "main content failed: " + mediator + " error: " + error);
    }
}
