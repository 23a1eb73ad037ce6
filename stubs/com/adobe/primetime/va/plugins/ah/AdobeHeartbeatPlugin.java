package com.adobe.primetime.va.plugins.ah;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the heartbeat plugin; it only keeps its settings. */
public class AdobeHeartbeatPlugin {
    private final AdobeHeartbeatPluginDelegate mDelegate;
    private AdobeHeartbeatPluginConfig mConfig;

    public AdobeHeartbeatPlugin(AdobeHeartbeatPluginDelegate delegate) {
        mDelegate = delegate;
    }

    public void configure(AdobeHeartbeatPluginConfig config) {
        mConfig = config;
    }
}
