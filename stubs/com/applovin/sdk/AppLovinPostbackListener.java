// Stand-in for the AppLovin SDK: no ad network here; requests fill locally.
package com.applovin.sdk;

public interface AppLovinPostbackListener {
    void onPostbackSuccess(String url);

    void onPostbackFailure(String url, int errorCode);
}
