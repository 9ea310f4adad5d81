// Stand-in for the Criteo SDK: no ad network here; requests fill locally.
package com.criteo;

import android.content.Context;

public class Criteo {
    public enum ADType {
        BANNER, INTERSTITIAL
    }

    public interface OnCriteoAdListener {
        void onAdRequest(ADType adType);

        void onAdFetched(ADType adType);

        void onAdRequestFailed(ADType adType);

        void onAdRequestFiltered(ADType adType);

        void onAdDisplayed(ADType adType);

        void onAdDisplayNoAd(ADType adType);

        void onAdClicked(ADType adType);

        void onAdClosed(ADType adType);
    }

    /**
     * This does nothing here, unlike Criteo's, which initializes the SDK.
     */
    public static void initialize(Context context) {
    }
}
