package com.adobe.primetime.va.plugins.aa;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): analytics plugin settings. */
public class AdobeAnalyticsPluginConfig {
    public String channel;
    public boolean debugLogging;
}
