// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

/** The layout to inflate for a static native ad and the id of its main image view. */
public class ViewBinder {
    final int layoutId;
    final int mainImageId;

    private ViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        mainImageId = builder.mainImageId;
    }

    public static class Builder {
        private final int layoutId;
        private int mainImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
