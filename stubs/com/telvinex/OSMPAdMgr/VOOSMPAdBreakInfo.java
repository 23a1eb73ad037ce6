package com.telvinex.OSMPAdMgr;

/** Stand-in for the player SDK's ad-break information (the SDK's ad manager is not available). */
public interface VOOSMPAdBreakInfo extends VOOSMPAdEventInfo {
    int getNumStandaloneAd();

    boolean hasAdPod();

    boolean isMidroll();

    boolean isPostroll();

    boolean isPreroll();
}
