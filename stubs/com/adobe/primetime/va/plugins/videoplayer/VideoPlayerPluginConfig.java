package com.adobe.primetime.va.plugins.videoplayer;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): player plugin settings. */
public class VideoPlayerPluginConfig {
    public boolean debugLogging;
}
