// Stand-in for the AdColony SDK: no ad network here; requests fill locally.
package com.adcolony.sdk;

public class AdColonyReward {
    private final String zoneId;

    AdColonyReward(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getZoneID() {
        return zoneId;
    }

    /** One unit per completed video: there is no reward setting here. */
    public int getRewardAmount() {
        return 1;
    }

    public String getRewardName() {
        return "reward";
    }
}
