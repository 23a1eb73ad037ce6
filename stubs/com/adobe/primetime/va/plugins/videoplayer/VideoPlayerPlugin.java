package com.adobe.primetime.va.plugins.videoplayer;

import com.adobe.primetime.core.ICallback;

/**
 * Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not
 * reached): the player plugin. Each tracking call reads what plays from the delegate, as the
 * plugin does before reporting, and reports nothing.
 */
public class VideoPlayerPlugin {
    private final VideoPlayerPluginDelegate mDelegate;

    public VideoPlayerPlugin(VideoPlayerPluginDelegate delegate) {
        mDelegate = delegate;
    }

    public void configure(VideoPlayerPluginConfig config) {
    }

    public void trackVideoLoad() {
        mDelegate.getVideoInfo();
    }

    public void trackVideoUnload() {
    }

    public void trackPlay() {
        mDelegate.getVideoInfo();
    }

    public void trackPause() {
        mDelegate.getVideoInfo();
    }

    public void trackSeekStart() {
    }

    public void trackSeekComplete() {
        mDelegate.getVideoInfo();
    }

    public void trackBufferStart() {
    }

    public void trackBufferComplete() {
    }

    public void trackAdStart() {
        mDelegate.getAdInfo();
    }

    public void trackAdComplete() {
    }

    public void trackChapterStart() {
        mDelegate.getChapterInfo();
    }

    public void trackChapterComplete() {
    }

    public void trackComplete(ICallback callback) {
        mDelegate.getVideoInfo();
        callback.call(null);
    }
}
