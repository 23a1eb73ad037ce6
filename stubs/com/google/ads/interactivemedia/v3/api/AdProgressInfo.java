package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): progress of the playing ad. */
public interface AdProgressInfo {
    double getCurrentTime();

    double getDuration();

    int getAdPosition();

    int getTotalAds();

    double getAdBreakDuration();
}
