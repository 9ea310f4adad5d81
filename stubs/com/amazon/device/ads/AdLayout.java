// Stand-in for the Amazon Mobile Ads SDK: no ad network here; requests fill locally.
package com.amazon.device.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner slot: once filled it holds a plain placeholder creative of its size. */
public class AdLayout extends FrameLayout implements Ad {
    private final AdSize size;
    private AdListener listener;

    public AdLayout(Context context, AdSize size) {
        super(context);
        this.size = size;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdTargetingOptions options) {
        AdRegistration.answer(this, () -> listener, () -> {
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("Ad " + size.width + "x" + size.height);
            creative.setGravity(Gravity.CENTER);
            creative.setTextColor(Color.WHITE);
            creative.setBackgroundColor(Color.DKGRAY);
            addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        });
    }

    public void showAd() {
        setVisibility(VISIBLE);
    }
}
