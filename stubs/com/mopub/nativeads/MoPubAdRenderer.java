// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Builds a native ad's view: inflates the given layout and fills its main view with a plain creative. */
public abstract class MoPubAdRenderer {
    private final int layoutId;
    private final int mainViewId;

    MoPubAdRenderer(int layoutId, int mainViewId) {
        this.layoutId = layoutId;
        this.mainViewId = mainViewId;
    }

    View createAdView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    void renderAdView(View view) {
        View main = view.findViewById(mainViewId);
        if (main != null) {
            main.setBackgroundColor(Color.DKGRAY);
        }
    }
}
