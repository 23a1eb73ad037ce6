package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

/** Stand-in for the IMA ad SDK (not served here; an ad service): where a stream with ads is shown. */
public class StreamDisplayContainer {
    private ViewGroup mContainer;
    private VideoStreamPlayer mPlayer;

    public void setAdContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setVideoStreamPlayer(VideoStreamPlayer player) {
        mPlayer = player;
    }
}
