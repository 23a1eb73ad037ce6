package com.telvinex.OSMPAdMgr;

/** Stand-in for the player SDK's information about one ad (the SDK's ad manager is not available). */
public interface VOOSMPAdInfo extends VOOSMPAdEventInfo {
    long getAdDuration();

    String getAdId();

    int getAdPodPos();

    String getAdTitle();

    String getClickThroughUrl();

    String getCreativeId();

    long getSkipoffset();

    boolean isSkippable();

    boolean isVPAID();
}
