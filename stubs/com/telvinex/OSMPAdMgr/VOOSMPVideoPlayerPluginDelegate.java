package com.telvinex.OSMPAdMgr;

import com.adobe.primetime.va.plugins.videoplayer.AdInfo;
import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginDelegate;

/**
 * Stand-in for the player SDK's heartbeat player delegate (the SDK is not available): it answers
 * the heartbeat plugin from the tracking controller.
 */
public class VOOSMPVideoPlayerPluginDelegate extends VideoPlayerPluginDelegate {
    private final VOOSMPAdobeHBTrackingController mController;

    public VOOSMPVideoPlayerPluginDelegate(VOOSMPAdobeHBTrackingController controller) {
        mController = controller;
    }

    @Override
    public VideoInfo getVideoInfo() {
        return mController.getVideoInfo();
    }

    @Override
    public AdInfo getAdInfo() {
        return mController.getAdInfo();
    }

    @Override
    public ChapterInfo getChapterInfo() {
        return mController.getChapterInfo();
    }
}
