package com.elmelia.ads.lw;

import android.content.Context;

/**
 * What the facades' workings share: the auction of the last load (or the prefetch it took over),
 * to which readiness, lifecycle and the winner's details go.
 */
abstract class InternalAd {
    protected MediationManager mediationManager;

    /**
     * Takes over a prefetched auction whose winner is ready, else runs a new auction of the
     * given types; either way this object hears its result as the client.
     */
    protected void load(MediationManager prefetched, Context context, String[] types, LVDOAdRequest request,
                        LVDOAdSize size, String skipPartnerName, boolean prefetch) {
        if (prefetched != null && prefetched.isReady()) {
            ElmeliaLogger.d("InternalAd", "load. prefetched winner: " + prefetched.getWinningPartnerName());
            setMediationManager(prefetched);
            prefetched.setClient(this);
            return;
        }
        setMediationManager(new MediationManager(context, types));
        mediationManager.setClient(this);
        mediationManager.start(request, size, null, skipPartnerName, prefetch);
    }

    boolean isReady() {
        return mediationManager != null && mediationManager.isReady();
    }

    void pause() {
        if (mediationManager != null) mediationManager.pause();
    }

    void resume() {
        if (mediationManager != null) mediationManager.resume();
    }

    void destroyView() {
        if (mediationManager != null) mediationManager.destroy();
    }

    String getWinningPartnerName() {
        return mediationManager == null ? null : mediationManager.getWinningPartnerName();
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
}
