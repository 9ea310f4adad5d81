// Stand-in for Google Mobile Ads' RewardItem: no ad network here; only the type onRewarded receives.
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
