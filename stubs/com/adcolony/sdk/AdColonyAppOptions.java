// Stand-in for the AdColony SDK: no ad network here; requests fill locally.
package com.adcolony.sdk;

public class AdColonyAppOptions {
    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        return this;
    }

    public AdColonyAppOptions setUserID(String userId) {
        return this;
    }

    public AdColonyAppOptions setOption(String key, boolean value) {
        return this;
    }
}
