package com.adobe.primetime.va;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): heartbeat settings. */
public class HeartbeatConfig {
    public boolean debugLogging;
}
