/*
 * Shares one kept auction across all instances: prefetch() stores its manager in sPrefetched when
 * a winner is ready, and the next loadAd() from any instance takes it and clears the slot.
 * loadAd() also sets the listener that every forwarded callback and showAd()'s failure use, so it
 * must run before showAd(). Callbacks arrive from the manager as this object's client and reach
 * the listener without the mediator.
 */
package com.elmelia.ads.lw;

import android.content.Context;
import android.view.View;

/**
 * PreRollVideoAd's workings: a load runs one preroll auction, or takes the winner a prefetch
 * kept; showAd() has the winner play inside the PreRollVideoAd.
 */
class InternalPreRollVideoAd extends InternalAd implements MediationPrerollVideoListener {
    private static final String[] TYPES = {"preroll"};
    /**
     * At most one kept auction; a prefetch that ends without a winner leaves any earlier one in
     * place.
     */
    private static MediationManager sPrefetched;

    private final Context context;
    private final PreRollVideoAd preRollVideoAd;
    private PrerollAdListener listener;

    InternalPreRollVideoAd(Context context, PreRollVideoAd preRollVideoAd) {
        this.context = context;
        this.preRollVideoAd = preRollVideoAd;
    }

    /**
     * vastTag, when given, is every partner's video URI instead of its ad unit id.
     */
    static void prefetch(Context context, String vastTag, LVDOAdRequest lvdoRequest, LVDOAdSize requestedAdSize) {
        final MediationManager manager = new MediationManager(context, TYPES);
        manager.setClient(new PrefetchCallback() {
            @Override
            public void onPrefetchComplete(boolean ready) {
                if (ready) sPrefetched = manager;
            }
        });
        // Prefetch mode gets the 35 s time limit, and no partner is skipped.
        manager.start(lvdoRequest, requestedAdSize, vastTag, null, true);
    }

    void loadAd(LVDOAdRequest lvdoRequest, LVDOAdSize requestedAdSize, PrerollAdListener prerollAdListener) {
        listener = prerollAdListener;
        MediationManager prefetched = sPrefetched;
        // Cleared before load() so two loads never take the same auction; load() drops it if it is
        // no longer ready, e.g. past its 30-minute expiry.
        sPrefetched = null;
        load(prefetched, context, TYPES, lvdoRequest, requestedAdSize, null, false);
    }

    void showAd() {
        if (!isReady()) {
            // Not ready also covers no winner, or a winner that is no longer ready or is past its
            // expiry; the view is null here.
            listener.onPrerollAdFailed(null, LVDOConstants.LVDOErrorCode.AD_EXPIRED);
            return;
        }
        mediationManager.getWinner().showPreRollAd(preRollVideoAd);
    }

    void destroy() {
        destroyView();
    }

    void onResume() {
        resume();
    }

    void onPause() {
        pause();
    }

    Mediator getWinningMediator() {
        return mediationManager == null ? null : mediationManager.getWinner();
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
