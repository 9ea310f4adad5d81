// Stand-in for the Tapjoy SDK: no ad network here; requests fill locally.
package com.tapjoy;

public class TJError {
    public final int code;
    public final String message;

    TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
