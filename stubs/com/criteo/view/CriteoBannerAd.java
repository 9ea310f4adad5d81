// Stand-in for the Criteo SDK: no ad network here; requests fill locally.
package com.criteo.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.criteo.Criteo;

/** A banner view for one zone: a positive zone id fills; displayAd() puts a plain creative in it. */
public class CriteoBannerAd extends FrameLayout {
    private int zoneId;
    private Criteo.OnCriteoAdListener listener;
    private boolean fetched;

    public CriteoBannerAd(Context context) {
        super(context);
    }

    public void OnCriteoAdInitialization(Context context, int zoneId, Criteo.OnCriteoAdListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    /**
     * The flag is ignored here, unlike the Criteo SDK, which switches to test ads with it.
     */
    public void isTestMode(boolean testMode) {
    }

    public Criteo.OnCriteoAdListener getOnCriteoAdListener() {
        return listener;
    }

    public void requestAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            fetched = zoneId > 0;
            if (fetched) {
                listener.onAdFetched(Criteo.ADType.BANNER);
            } else {
                listener.onAdRequestFailed(Criteo.ADType.BANNER);
            }
        });
    }

    public void displayAd() {
        if (!fetched) {
            listener.onAdDisplayNoAd(Criteo.ADType.BANNER);
            return;
        }
        removeAllViews();
        // A fixed text creative takes the place of the ad the Criteo SDK renders.
        TextView creative = new TextView(getContext());
        creative.setText("Ad");
        creative.setGravity(Gravity.CENTER);
        creative.setTextColor(Color.WHITE);
        creative.setBackgroundColor(Color.DKGRAY);
        creative.setOnClickListener(v -> listener.onAdClicked(Criteo.ADType.BANNER));
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
}
