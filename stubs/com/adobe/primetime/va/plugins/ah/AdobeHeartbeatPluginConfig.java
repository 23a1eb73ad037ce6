package com.adobe.primetime.va.plugins.ah;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): heartbeat plugin settings. */
public class AdobeHeartbeatPluginConfig {
    public final String trackingServer;
    public final String publisher;
    public String ovp;
    public String sdk;
    public boolean debugLogging;

    public AdobeHeartbeatPluginConfig(String trackingServer, String publisher) {
        this.trackingServer = trackingServer;
        this.publisher = publisher;
    }
}
