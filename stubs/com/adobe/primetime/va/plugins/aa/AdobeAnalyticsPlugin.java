package com.adobe.primetime.va.plugins.aa;

import java.util.HashMap;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the analytics plugin; it sends no metadata. */
public class AdobeAnalyticsPlugin {

    public AdobeAnalyticsPlugin(AdobeAnalyticsPluginDelegate delegate) {
    }

    public void configure(AdobeAnalyticsPluginConfig config) {
    }

    public void setVideoMetadata(HashMap metadata) {
    }

    public void setAdMetadata(HashMap metadata) {
    }

    public void setChapterMetadata(HashMap metadata) {
    }
}
