package com.elmelia.ads.lw;

import com.google.android.gms.ads.AdListener;

// Used only for prefetching at the beginning!
class GoogleDummyInterstitialAdListener extends AdListener {
    /**
     * Every callback here only logs. A prefetched ad's load, failure or click never reaches a
     * mediator or a listener.
     */
    private static final String TAG = "GoogleMediatorIAL";

    public GoogleDummyInterstitialAdListener() {
    }

    /**
     * Invoked when an ad is clicked.
     */
    public void onAdClicked() {
        ElmeliaLogger.d(TAG, "nativePrefech() onAdClicked()");
    }

    /**
     * Called when the user is about to return to the application after clicking on an ad.
     */
    public void onAdClosed() {
        ElmeliaLogger.d(TAG, "nativePrefech() onAdClosed()");
    }

    /**
     * Called when an ad request failed.
     * @param errorCode  is one of the {@link com.google.android.gms.ads.AdRequest} error codes
     */
    public void onAdFailedToLoad(int errorCode) {
        // errorCode is neither logged nor passed on, so the cause of a prefetch failure is lost.
        ElmeliaLogger.d(TAG, "nativePrefech() onAdFailedToLoad()");
    }

    /**
     * Invoked when an impression is recorded for an ad.
     */
    public void onAdImpression() {
        ElmeliaLogger.d(TAG, "nativePrefech() onAdImpression()");
    }

    /**
     * Called when an ad leaves the application (for example, to go to the browser).
     */
    public void onAdLeftApplication() {
        ElmeliaLogger.d(TAG, "nativePrefech() onAdLeftApplication()");
    }

    /**
     * Called when an ad is loaded.
     */
    public void onAdLoaded() {
        ElmeliaLogger.d(TAG, "nativePrefech() onAdLoaded()");
    }

    /**
     * Called when an ad is opened, i.e. when it draws an overlay that covers the screen.
     */
    public void onAdOpened() {
        ElmeliaLogger.d(TAG, "nativePrefech() onAdOpened()");
    }
}
