package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_MODULE_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;

/** Stand-in for the player SDK's status view of the player (the SDK is not available). */
public interface VOCommonPlayerStatus {
    String getDRMUniqueIdentifier();

    long getDuration();

    long getMaxPosition();

    long getMinPosition();

    VO_OSMP_STATE getPlayerState();

    long getPosition();

    String getVersion(VO_OSMP_MODULE_TYPE type);

    boolean isLiveStreaming();
}
