package com.telvinex.OSMPAdMgr;

/** Stand-in for the player SDK's information about an ad event (the SDK's ad manager is not available). */
public interface VOOSMPAdEventInfo {
}
