/*
 * Holds a config string and an enabled flag that can travel through an Android Parcel.
 * writeToParcel writes the string and then one byte, and the private Parcel constructor reads them
 * back in that same order.
 */
package com.elmelia.ads.lw;

import android.os.Parcel;
import android.os.Parcelable;

class LVDOAdConfig implements Parcelable {

    public static final Creator<LVDOAdConfig> CREATOR = new Creator<LVDOAdConfig>() {
        public LVDOAdConfig createFromParcel(Parcel parcel) {
            return new LVDOAdConfig(parcel);
        }

        public LVDOAdConfig[] newArray(int size) {
            return new LVDOAdConfig[size];
        }
    };
    private boolean enabled = false;
    private String configData;

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(configData);
        dest.writeByte((byte) (enabled ? 1 : 0));
    }

    LVDOAdConfig() {
    }

    /**
     * Reads must follow the write order above: string first, then the byte, where any nonzero
     * value means enabled.
     */
    private LVDOAdConfig(Parcel in) {
        configData = in.readString();
        enabled = in.readByte() != 0;
    }
}
