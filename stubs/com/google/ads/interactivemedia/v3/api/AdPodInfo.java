package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): an ad's place in its pod. */
public interface AdPodInfo {
    int getAdPosition();

    int getPodIndex();

    double getTimeOffset();

    int getTotalAds();
}
