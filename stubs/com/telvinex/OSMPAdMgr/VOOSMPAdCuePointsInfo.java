package com.telvinex.OSMPAdMgr;

/** Stand-in for the player SDK's ad cue points (the SDK's ad manager is not available). */
public interface VOOSMPAdCuePointsInfo extends VOOSMPAdEventInfo {
    float[] getAdCuePoints();
}
