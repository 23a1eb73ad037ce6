// Stand-in for play-services-cast-framework's CastOptions (not served here).
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.framework.media.CastMediaOptions;

public class CastOptions {
    private final String mReceiverApplicationId;
    private final CastMediaOptions mCastMediaOptions;

    private CastOptions(String receiverApplicationId, CastMediaOptions castMediaOptions) {
        mReceiverApplicationId = receiverApplicationId;
        mCastMediaOptions = castMediaOptions;
    }

    public String getReceiverApplicationId() {
        return mReceiverApplicationId;
    }

    public CastMediaOptions getCastMediaOptions() {
        return mCastMediaOptions;
    }

    public static class Builder {
        private String mReceiverApplicationId;
        private CastMediaOptions mCastMediaOptions;

        public Builder setReceiverApplicationId(String receiverApplicationId) {
            mReceiverApplicationId = receiverApplicationId;
            return this;
        }

        public Builder setCastMediaOptions(CastMediaOptions castMediaOptions) {
            mCastMediaOptions = castMediaOptions;
            return this;
        }

        public CastOptions build() {
            return new CastOptions(mReceiverApplicationId, mCastMediaOptions);
        }
    }
}
