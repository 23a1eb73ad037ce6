package com.adobe.primetime.va.plugins.ah;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the heartbeat plugin; it sends nothing. */
public class AdobeHeartbeatPlugin {

    public AdobeHeartbeatPlugin(AdobeHeartbeatPluginDelegate delegate) {
    }

    public void configure(AdobeHeartbeatPluginConfig config) {
    }
}
