// Stand-in for the Criteo SDK: no ad network here; requests fill locally.
package com.criteo.sync.sdk;

public class CriteoSync {
    public static void setUserConsent(boolean consent) {
    }
}
