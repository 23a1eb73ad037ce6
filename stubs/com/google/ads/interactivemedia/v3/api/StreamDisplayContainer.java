package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;

/** Stand-in for the IMA ad SDK (not served here; an ad service): where a stream with ads is shown; none is shown here. */
public class StreamDisplayContainer {

    public void setAdContainer(ViewGroup container) {
    }

    public void setVideoStreamPlayer(VideoStreamPlayer player) {
    }
}
