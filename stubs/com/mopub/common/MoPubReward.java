// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.common;

/** The reward of a completed video; made by the rewarded-video stand-in. */
public class MoPubReward {
    private final String label;
    private final int amount;

    public MoPubReward(String label, int amount) {
        this.label = label;
        this.amount = amount;
    }
}
