package com.adobe.primetime.va.plugins.aa;

import java.util.HashMap;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the analytics plugin; it keeps the latest metadata it is given. */
public class AdobeAnalyticsPlugin {
    private final AdobeAnalyticsPluginDelegate mDelegate;
    private AdobeAnalyticsPluginConfig mConfig;
    private HashMap mVideoMetadata;
    private HashMap mAdMetadata;
    private HashMap mChapterMetadata;

    public AdobeAnalyticsPlugin(AdobeAnalyticsPluginDelegate delegate) {
        mDelegate = delegate;
    }

    public void configure(AdobeAnalyticsPluginConfig config) {
        mConfig = config;
    }

    public void setVideoMetadata(HashMap metadata) {
        mVideoMetadata = metadata;
    }

    public void setAdMetadata(HashMap metadata) {
        mAdMetadata = metadata;
    }

    public void setChapterMetadata(HashMap metadata) {
        mChapterMetadata = metadata;
    }
}
