package com.telvinex.OSMPAdMgr;

/** Stand-in for the player SDK's empty VAST response information (the SDK's ad manager is not available). */
public interface VOOSMPNoAdVASTInfo extends VOOSMPAdEventInfo {
    String getNoAdVASTUrl();
}
