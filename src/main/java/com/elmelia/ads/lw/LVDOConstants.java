package com.elmelia.ads.lw;

public final class LVDOConstants {

    private LVDOConstants() {}

    public enum LVDOErrorCode {
        NO_FILL, INVALID_REQUEST, INTERNAL_ERROR, AD_EXPIRED, NETWORK_ERROR, VIDEO_PLAYBACK_ERROR
    }

    /**
     * A mediator's result in an auction: the status and the measure fill the tracking URL's
     * STATUS and MEASURE placeholders.
     */
    public enum AdStatus {
        WON("1", "won"),
        LOST("1", "lost"),
        RESPONSE_EMPTY("0", "empty"),
        AD_NOT_AVAILABLE_AFTER_AUCTION("0", "late");

        private final String status;
        private final String measure;

        AdStatus(String status, String measure) {
            this.status = status;
            this.measure = measure;
        }

        public String getStatus() { return status; }

        public String getMeasure() { return measure; }
    }
}
