package com.adobe.primetime.va.plugins.videoplayer;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): an ad. */
public class AdInfo {
    public String id;
    public String name;
    public double length;
    public Long position;
}
