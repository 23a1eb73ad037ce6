package com.adobe.primetime.va.plugins.videoplayer;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the main video. */
public class VideoInfo {
    public String id;
    public String name;
    public String playerName;
    public String streamType;
    public double length;
    public double playhead;
}
