package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RTSP_CONNECTION_TYPE;

/** Stand-in for the player SDK's RTSP configuration view of the player (the SDK is not available). */
public interface VOCommonPlayerRTSPConfiguration {
    VO_OSMP_RETURN_CODE enableRTSPOverHTTP(boolean enable);

    VO_OSMP_RETURN_CODE setRTSPConnectionTimeout(int timeout);

    VO_OSMP_RETURN_CODE setRTSPConnectionType(VO_OSMP_RTSP_CONNECTION_TYPE type);

    VO_OSMP_RETURN_CODE setRTSPMaxSocketErrorCount(int count);

    VO_OSMP_RETURN_CODE setRTSPOverHTTPConnectionPort(int port);
}
