// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
