// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

import java.util.Map;

public interface AppLovinAdRewardListener {
    /** Called when a rewarded video has played to its end, before the video ends and the ad hides. */
    void userRewardVerified(AppLovinAd ad, Map<String, String> response);
}
