// Stand-in for the AdColony SDK: no ad network here; requests fill locally.
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
