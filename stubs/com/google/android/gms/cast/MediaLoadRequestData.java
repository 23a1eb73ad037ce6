// Stand-in for play-services-cast's MediaLoadRequestData (not served here): a load request
// for RemoteMediaClient.load.
package com.google.android.gms.cast;

public class MediaLoadRequestData {
    private MediaInfo mMediaInfo;
    private Boolean mAutoplay = true;

    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    /** Null means the receiver's default, which is to play. */
    public Boolean getAutoplay() {
        return mAutoplay;
    }

    public static class Builder {
        private final MediaLoadRequestData mRequest = new MediaLoadRequestData();

        public Builder setMediaInfo(MediaInfo mediaInfo) {
            mRequest.mMediaInfo = mediaInfo;
            return this;
        }

        public Builder setAutoplay(Boolean autoplay) {
            mRequest.mAutoplay = autoplay;
            return this;
        }

        public MediaLoadRequestData build() {
            return mRequest;
        }
    }
}
