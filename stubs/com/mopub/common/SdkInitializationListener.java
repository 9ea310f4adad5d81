// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
