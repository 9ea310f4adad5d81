// Stand-in for the Amazon Mobile Ads SDK: no ad network here; requests fill locally.
package com.amazon.device.ads;

public class AdError {
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
