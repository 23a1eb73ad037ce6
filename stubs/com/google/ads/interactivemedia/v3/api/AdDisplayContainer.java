package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Stand-in for the IMA ad SDK (not served here; an ad service): where ads are shown. */
public class AdDisplayContainer {
    private ViewGroup mContainer;
    private VideoAdPlayer mPlayer;

    public void setAdContainer(ViewGroup container) {
        mContainer = container;
    }

    public void setPlayer(VideoAdPlayer player) {
        mPlayer = player;
    }
}
