// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** A loaded native ad: its view reports an impression when first attached and a click when tapped. */
public class NativeAd {
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener eventListener;
    private boolean impressed;

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }

    NativeAd(MoPubAdRenderer renderer) {
        this.renderer = renderer;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view);
    }

    public void prepare(final View view) {
        view.setOnClickListener(v -> {
            if (eventListener != null) eventListener.onClick(v);
        });
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // The impression fires on first attach to a window; the MoPub SDK instead waits
                // until enough of the view stays visible for a time.
                if (!impressed && eventListener != null) {
                    impressed = true;
                    eventListener.onImpression(v);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        eventListener = listener;
    }
}
