// Stand-in for the MoPub SDK: no ad network here; requests fill locally.
package com.mopub.nativeads;

/** The layout to inflate for a video native ad and the id of its media view. */
public class MediaViewBinder {
    final int layoutId;
    final int mediaLayoutId;

    private MediaViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        mediaLayoutId = builder.mediaLayoutId;
    }

    public static class Builder {
        private final int layoutId;
        private int mediaLayoutId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder mediaLayoutId(int id) {
            mediaLayoutId = id;
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
