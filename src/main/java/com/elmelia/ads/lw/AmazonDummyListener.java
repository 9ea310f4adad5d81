package com.elmelia.ads.lw;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;

// Used only while AmazonMediator.init prefetches; a real load replaces it.
class AmazonDummyListener implements AdListener {
    private static final String TAG = AmazonMediator.TAG;

    @Override
    public void onAdLoaded(Ad ad, AdProperties adProperties) {
        ElmeliaLogger.d(TAG, "prefetch dummy listener. onAdLoaded.");
        onDone();
    }

    @Override
    public void onAdFailedToLoad(Ad ad, AdError adError) {
        ElmeliaLogger.d(TAG, "prefetch dummy listener. onAdFailedToLoad. adError: " + (adError != null ? adError.getMessage() : null));
        onDone();
    }

    @Override
    public void onAdExpanded(Ad ad) {
        ElmeliaLogger.d(TAG, "prefetch dummy listener. onAdExpanded.");
    }

    @Override
    public void onAdCollapsed(Ad ad) {
        ElmeliaLogger.d(TAG, "prefetch dummy listener. onAdCollapsed.");
    }

    @Override
    public void onAdDismissed(Ad ad) {
        ElmeliaLogger.w(TAG, "prefetch dummy listener. onAdDismissed.");
    }

    // Called when the prefetch load ends, loaded or failed; AmazonMediator chains the next one here.
    void onDone() {
    }
}
