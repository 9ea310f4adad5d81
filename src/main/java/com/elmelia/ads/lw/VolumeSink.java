package com.elmelia.ads.lw;

/**
 * Receives the priority level and price a VAST ad carries in its extensions.
 */
interface VolumeSink {
    void setPriorityLevel(int priorityLevel);

    void setPrice(float price);
}
