package com.elmelia.ads.lw;

import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;

// Used only while AdColonyMediator.init prefetches; a real load replaces it.
class AdColonyDummyRewardListener implements AdColonyRewardListener {
    private static final String TAG = "AdColonyMediator";

    /**
     * Only logs: a reward from a prefetched ad shown before any load took it over reaches no one.
     */
    @Override
    public void onReward(AdColonyReward reward) {
        ElmeliaLogger.w(TAG, "onReward() dummy listener, zone: " + (reward != null ? reward.getZoneID() : null));
    }
}
