package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DISPLAY_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Stand-in for the player SDK's analytics view of the player (the SDK is not available). */
public interface VOCommonPlayerAnalytics {
    VO_OSMP_RETURN_CODE addAnalyticsInfo(String key, String value);

    VO_OSMP_RETURN_CODE enableAnalyticsAgent(boolean enable);

    VO_OSMP_RETURN_CODE enableAnalyticsDisplay(int seconds);

    VO_OSMP_RETURN_CODE enableAnalyticsFoundation(boolean enable);

    VO_OSMP_RETURN_CODE enableAnalyticsFoundationLocation(boolean enable);

    VO_OSMP_RETURN_CODE setAnalyticsAgentAppID(String appID);

    VO_OSMP_RETURN_CODE setAnalyticsAgentCUID(String cuid);

    VO_OSMP_RETURN_CODE setAnalyticsDisplayType(VO_OSMP_DISPLAY_TYPE type);

    VO_OSMP_RETURN_CODE setAnalyticsFoundationCUID(String cuid);
}
