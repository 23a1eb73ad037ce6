package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the comScore streaming-analytics SDK (not served here; a measurement service, which is not reached): one playback session. */
public class PlaybackSession {
    private final Map<String, String> mLabels = new HashMap<>();
    private Asset mAsset;

    PlaybackSession(Map<String, String> labels) {
        setLabels(labels);
    }

    public void setLabels(Map<String, String> labels) {
        if (labels != null) {
            mLabels.putAll(labels);
        }
    }

    public Asset getAsset() {
        return mAsset;
    }

    public void setAsset(Map<String, String> labels) {
        mAsset = new Asset(labels);
    }

    public void setAsset(Map<String, String> labels, boolean resumed) {
        mAsset = new Asset(labels);
    }
}
