/*
 * Immutable width and height in dp; only this package makes sizes, and banner loads request
 * IAB_MRECT, 300 by 250.
 */
package com.elmelia.ads.lw;

/**
 * An ad's size in dp.
 */
public class LVDOAdSize {
    public static final LVDOAdSize IAB_MRECT = new LVDOAdSize(300, 250);

    private final int width;
    private final int height;

    LVDOAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() { return width; }

    public int getHeight() { return height; }
}
