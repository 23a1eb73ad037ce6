package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA ad SDK (not served here; an ad service): a playback position and duration in ms, which no ad server reads here. */
public class VideoProgressUpdate {
    public static final VideoProgressUpdate VIDEO_TIME_NOT_READY = new VideoProgressUpdate(-1, -1);

    public VideoProgressUpdate(long currentTimeMs, long durationMs) {
    }
}
