package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's analytics-export callback (the SDK is not available). */
public interface VOOSMPAnalyticsExportListener {
    void onVOAnalyticsEvent();
}
