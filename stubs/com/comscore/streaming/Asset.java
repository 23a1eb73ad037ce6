package com.comscore.streaming;

import java.util.Map;

/** Stand-in for the comScore streaming-analytics SDK (not served here; a measurement service, which is not reached): the playing asset. */
public class Asset {

    Asset() {
    }

    public void setLabels(Map<String, String> labels) {
    }
}
