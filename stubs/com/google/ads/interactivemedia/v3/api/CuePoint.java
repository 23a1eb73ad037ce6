package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): an ad break's place in the stream. */
public interface CuePoint {
    double getStartTime();

    double getEndTime();

    boolean isPlayed();
}
