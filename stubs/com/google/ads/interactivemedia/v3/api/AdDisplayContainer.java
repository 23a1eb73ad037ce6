package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

/** Stand-in for the IMA ad SDK (not served here; an ad service): where ads are shown; none are shown here. */
public class AdDisplayContainer {

    public void setAdContainer(ViewGroup container) {
    }

    public void setPlayer(VideoAdPlayer player) {
    }
}
