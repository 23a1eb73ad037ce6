package com.google.ads.interactivemedia.v3.api;

import java.util.Map;

/** Stand-in for the IMA ad SDK (not served here; an ad service): an ad event. */
public interface AdEvent {

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, STARTED, FIRST_QUARTILE, MIDPOINT,
        THIRD_QUARTILE, COMPLETED, ALL_ADS_COMPLETED, SKIPPED, CLICKED, LOG, CUEPOINTS_CHANGED
    }

    AdEventType getType();

    Ad getAd();

    Map<String, String> getAdData();
}
