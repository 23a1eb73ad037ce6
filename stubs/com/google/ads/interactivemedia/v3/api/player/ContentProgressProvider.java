package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA ad SDK (not served here; an ad service): the content player's progress. */
public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
