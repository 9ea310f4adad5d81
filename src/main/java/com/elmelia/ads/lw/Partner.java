/*
 * Turns one JSON settings object into a record of partner details read through package-private
 * getters. String fields fall back to null when their key is absent and numeric fields fall back
 * to 0, so readers must expect both. Only the SDK key can change after construction, through
 * setSdkKey.
 */
package com.elmelia.ads.lw;

import org.json.JSONObject;

/**
 * One entry of the SDK's partner settings (res/raw/elmelia_settings.json): which network serves
 * it, its ad type, its ids and its rank in the auction.
 */
class Partner {
    private final String network;
    private final String type;
    private final String partnerId;
    private final String partnerName;
    private final String zoneId;
    private final String adUnitId;
    private final String adPlacement;
    /**
     * Not final, unlike every other field, because setSdkKey may replace the value read from JSON.
     */
    private String sdkKey;
    private final int order;
    private final int priority;
    private final int adNetworkId;
    private final float yield;
    private final float floor;

    /**
     * Keys are the getters' names in snake_case; a missing key gives null or 0.
     */
    Partner(JSONObject json) {
        // A non-string value is turned into its string form, so zone_id: 12 is read as "12".
        network = json.optString("network", null);
        type = json.optString("type", null);
        partnerId = json.optString("partner_id", null);
        partnerName = json.optString("partner_name", null);
        zoneId = json.optString("zone_id", null);
        adUnitId = json.optString("ad_unit_id", null);
        adPlacement = json.optString("ad_placement", null);
        sdkKey = json.optString("sdk_key", null);
        // optInt gives 0 when the key is missing or its value can't be read as a number.
        order = json.optInt("order");
        priority = json.optInt("priority");
        adNetworkId = json.optInt("ad_network_id");
        // optDouble is narrowed to float, so a yield of 0.1 is stored as the nearest float, not
        // exactly.
        yield = (float) json.optDouble("yield", 0);
        floor = (float) json.optDouble("floor", 0);
    }

    String getNetwork() { return network; }
    String getType() { return type; }
    String getPartnerId() { return partnerId; }
    String getPartnerName() { return partnerName; }
    String getZoneId() { return zoneId; }
    String getAdUnitId() { return adUnitId; }
    String getAdPlacement() { return adPlacement; }
    String getSdkKey() { return sdkKey; }
    void setSdkKey(String sdkKey) { this.sdkKey = sdkKey; }
    int getOrder() { return order; }
    int getPriority() { return priority; }
    int getAdNetworkId() { return adNetworkId; }
    float getYield() { return yield; }
    float getFloor() { return floor; }
}
