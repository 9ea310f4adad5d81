// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    /** errorCode is AppLovinAdService.NO_FILL (204) when the request did not fill. */
    void failedToReceiveAd(int errorCode);
}
