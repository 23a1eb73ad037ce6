package com.adobe.primetime.va.plugins.videoplayer;

import com.adobe.primetime.core.ICallback;

/**
 * Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not
 * reached): the player plugin. Each tracking call reads what plays from the delegate, as the
 * plugin does before reporting, and reports nothing.
 */
public class VideoPlayerPlugin {
    private final VideoPlayerPluginDelegate mDelegate;
    private VideoPlayerPluginConfig mConfig;
    private VideoInfo mVideo;
    private AdInfo mAd;
    private ChapterInfo mChapter;

    public VideoPlayerPlugin(VideoPlayerPluginDelegate delegate) {
        mDelegate = delegate;
    }

    public void configure(VideoPlayerPluginConfig config) {
        mConfig = config;
    }

    public void trackVideoLoad() {
        mVideo = mDelegate.getVideoInfo();
    }

    public void trackVideoUnload() {
        mVideo = null;
    }

    public void trackPlay() {
        mVideo = mDelegate.getVideoInfo();
    }

    public void trackPause() {
        mVideo = mDelegate.getVideoInfo();
    }

    public void trackSeekStart() {
    }

    public void trackSeekComplete() {
        mVideo = mDelegate.getVideoInfo();
    }

    public void trackBufferStart() {
    }

    public void trackBufferComplete() {
    }

    public void trackAdStart() {
        mAd = mDelegate.getAdInfo();
    }

    public void trackAdComplete() {
        mAd = null;
    }

    public void trackChapterStart() {
        mChapter = mDelegate.getChapterInfo();
    }

    public void trackChapterComplete() {
        mChapter = null;
    }

    public void trackComplete(ICallback callback) {
        mVideo = mDelegate.getVideoInfo();
        callback.call(null);
    }
}
