package com.adobe.primetime.va.plugins.videoplayer;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): a chapter (content period). */
public class ChapterInfo {
    public double length;
    public Long position;
    public double startTime;
}
