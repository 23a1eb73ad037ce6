package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the comScore streaming-analytics SDK (not served here; a measurement service, which is not reached): the playing asset's labels. */
public class Asset {
    private final Map<String, String> mLabels = new HashMap<>();

    Asset(Map<String, String> labels) {
        setLabels(labels);
    }

    public void setLabels(Map<String, String> labels) {
        if (labels != null) {
            mLabels.putAll(labels);
        }
    }
}
