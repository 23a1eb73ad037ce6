package com.telvinex.OSMPAdMgr;

/** Stand-in for the player SDK's ad-pod information (the SDK's ad manager is not available). */
public interface VOOSMPAdPodInfo extends VOOSMPAdEventInfo {
    int getNumAd();
}
