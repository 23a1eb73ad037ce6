// Stand-in for play-services-cast's MediaLoadRequestData (not served here): a load request
// for RemoteMediaClient.load.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private final MediaInfo mMediaInfo;
    private final Boolean mAutoplay;

    private MediaLoadRequestData(MediaInfo mediaInfo, Boolean autoplay) {
        mMediaInfo = mediaInfo;
        mAutoplay = autoplay;
    }

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /** Null means the receiver's default, which is to play. */
    public Boolean getAutoplay() {
        return mAutoplay;
    }

    public static class Builder {
        private MediaInfo mMediaInfo;
        private Boolean mAutoplay = true;

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            mMediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            mAutoplay = autoplay;
            return this;
        }

        public MediaLoadRequestData build() {
            return new MediaLoadRequestData(mMediaInfo, mAutoplay);
        }
    }
}
