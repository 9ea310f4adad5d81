// Stand-in for the Tapjoy SDK: no ad network here; requests fill locally.
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
