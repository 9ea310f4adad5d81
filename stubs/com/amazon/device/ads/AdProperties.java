// Stand-in for the Amazon Mobile Ads SDK: no ad network here; requests fill locally.
package com.amazon.device.ads;

public class AdProperties {
    AdProperties() {
    }
}
