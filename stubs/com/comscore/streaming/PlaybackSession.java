package com.comscore.streaming;

import java.util.Map;

/** Stand-in for the comScore streaming-analytics SDK (not served here; a measurement service, which is not reached): one playback session. */
public class PlaybackSession {
    private Asset mAsset;

    PlaybackSession() {
    }

    public void setLabels(Map<String, String> labels) {
    }

    public Asset getAsset() {
        return mAsset;
    }

    public void setAsset(Map<String, String> labels) {
        mAsset = new Asset();
    }

    public void setAsset(Map<String, String> labels, boolean resumed) {
        mAsset = new Asset();
    }
}
