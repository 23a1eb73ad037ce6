package com.adobe.primetime.va.plugins.videoplayer;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): an ad break. */
public class AdBreakInfo {
    public String name;
    public String playerName;
    public Long position;
}
