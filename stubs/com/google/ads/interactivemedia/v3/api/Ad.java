package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): one ad. */
public interface Ad {
    String getAdId();

    String getCreativeId();

    String getTitle();

    double getDuration();

    double getSkipTimeOffset();

    boolean isSkippable();

    AdPodInfo getAdPodInfo();
}
