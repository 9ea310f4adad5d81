package com.elmelia.ads.lw;

import android.content.Context;
import android.view.View;

/**
 * PreRollVideoAd's workings: a load runs one preroll auction, or takes the winner a prefetch
 * kept; showAd() has the winner play inside the PreRollVideoAd.
 */
class InternalPreRollVideoAd implements MediationPrerollVideoListener {
    private static final String TAG = "InternalPreRollVideoAd";
    private static final String TYPE = "preroll";
    private static MediationManager sPrefetched;

    private final Context context;
    private final PreRollVideoAd preRollVideoAd;
    private PrerollAdListener listener;
    private MediationManager mediationManager;

    InternalPreRollVideoAd(Context context, PreRollVideoAd preRollVideoAd) {
        this.context = context;
        this.preRollVideoAd = preRollVideoAd;
    }

    /**
     * vastTag, when given, is every partner's video URI instead of its ad unit id.
     */
    static void prefetch(Context context, String vastTag, LVDOAdRequest lvdoRequest, LVDOAdSize requestedAdSize) {
        final MediationManager manager = new MediationManager(context, TYPE);
        manager.setClient(new PrefetchCallback() {
            @Override
            public void onPrefetchComplete(boolean ready) {
                if (ready) sPrefetched = manager;
            }
        });
        manager.start(lvdoRequest, requestedAdSize, vastTag, null, true);
    }

    void loadAd(LVDOAdRequest lvdoRequest, LVDOAdSize requestedAdSize, PrerollAdListener prerollAdListener) {
        listener = prerollAdListener;
        MediationManager prefetched = sPrefetched;
        sPrefetched = null;
        if (prefetched != null && prefetched.isReady()) {
            ElmeliaLogger.d(TAG, "loadAd. prefetched winner: " + prefetched.getWinningPartnerName());
            setMediationManager(prefetched);
            prefetched.setClient(this);
            return;
        }
        setMediationManager(new MediationManager(context, TYPE));
        mediationManager.setClient(this);
        mediationManager.start(lvdoRequest, requestedAdSize, null, null, false);
    }

    void showAd() {
        if (!isReady()) {
            listener.onPrerollAdFailed(null, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
            return;
        }
        mediationManager.getWinner().showPreRollAd(preRollVideoAd);
    }

    boolean isReady() {
        return mediationManager != null && mediationManager.isReady();
    }

    void destroy() {
        if (mediationManager != null) mediationManager.destroy();
    }

    void onResume() {
        if (mediationManager != null) mediationManager.resume();
    }

    void onPause() {
        if (mediationManager != null) mediationManager.pause();
    }

    String getWinningPartnerName() {
        return mediationManager == null ? null : mediationManager.getWinningPartnerName();
    }

    Mediator getWinningMediator() {
        return mediationManager == null ? null : mediationManager.getWinner();
    }

    long getAdExpiry() {
        return mediationManager == null ? 0 : mediationManager.getAdExpiry();
    }

    void setAdExpiry() {
        if (mediationManager != null) mediationManager.setAdExpiry();
    }

    MediationManager getMediationManager() {
        return mediationManager;
    }

    void setMediationManager(MediationManager manager) {
        mediationManager = manager;
    }

    @Override
    public void onPrerollAdLoaded(Mediator mediator, View view) {
        listener.onPrerollAdLoaded(view);
    }

    @Override
    public void onPrerollAdFailed(Mediator mediator, View view, LVDOConstants.LVDOErrorCode errorCode) {
        listener.onPrerollAdFailed(view, errorCode);
    }

    @Override
    public void onPrerollAdShown(Mediator mediator, View view) {
        listener.onPrerollAdShown(view);
    }

    @Override
    public void onPrerollAdClicked(Mediator mediator, View view) {
        listener.onPrerollAdClicked(view);
    }

    @Override
    public void onPrerollAdCompleted(Mediator mediator, View view) {
        listener.onPrerollAdCompleted(view);
    }
}
