package com.adobe.primetime.va.plugins.videoplayer;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the app side that tells the player plugin what plays. */
public abstract class VideoPlayerPluginDelegate {
    public abstract VideoInfo getVideoInfo();

    public abstract AdInfo getAdInfo();

    public abstract ChapterInfo getChapterInfo();
}
