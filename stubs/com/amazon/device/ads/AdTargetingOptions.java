// Stand-in for the Amazon Mobile Ads SDK: no ad network here; requests fill locally.
package com.amazon.device.ads;

/** Targeting and floors are not used here: there is no auction. */
public class AdTargetingOptions {
    public AdTargetingOptions setFloorPrice(long floorPrice) {
        return this;
    }
}
