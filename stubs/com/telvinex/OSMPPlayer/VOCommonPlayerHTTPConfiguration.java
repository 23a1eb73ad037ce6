package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Stand-in for the player SDK's HTTP configuration view of the player (the SDK is not available). */
public interface VOCommonPlayerHTTPConfiguration {
    VO_OSMP_RETURN_CODE enableHTTPGzipRequest(boolean enable);

    VO_OSMP_RETURN_CODE setHTTPHeader(String name, String value);

    VO_OSMP_RETURN_CODE setHTTPProxy(VOOSMPHTTPProxy proxy);

    VO_OSMP_RETURN_CODE setHTTPRetryTimeout(int timeout);

    VO_OSMP_RETURN_CODE setHTTPVerificationInfo(VOOSMPVerificationInfo info);
}
