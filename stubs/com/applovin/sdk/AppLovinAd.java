// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

/** One ad handed out by one request. */
public class AppLovinAd {
    AppLovinAd() {
    }
}
