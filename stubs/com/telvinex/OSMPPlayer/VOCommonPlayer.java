package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SEI_INFO_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;

/**
 * Stand-in for the player SDK's player interface (the SDK is not available): one player object
 * serves as all eight views (UIPlayer.setPlayerInterfaces assigns it to each).
 */
public interface VOCommonPlayer extends VOCommonPlayerAnalytics, VOCommonPlayerStatus, VOCommonPlayerControl,
        VOCommonPlayerConfiguration, VOCommonPlayerRTSPConfiguration, VOCommonPlayerHTTPConfiguration,
        VOCommonPlayerAssetSelection, VOCommonPlayerSubtitle {

    VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE engine, VOOSMPInitParam initParam);

    VO_OSMP_RETURN_CODE open(String url, VO_OSMP_SRC_FLAG flag, VO_OSMP_SRC_FORMAT format, VOOSMPOpenParam openParam);

    VO_OSMP_RETURN_CODE prepare(String url, VOOSMPOpenParam openParam);

    VO_OSMP_RETURN_CODE start();

    VO_OSMP_PLAYER_ENGINE getPlayerType();

    long getPTSPosition();

    long getUTCPosition();

    Object getParameter(int id);

    Object getSEIInfo(long time, VO_OSMP_SEI_INFO_FLAG flag);

    VO_OSMP_RETURN_CODE enableClientSideDVR(long timeInSeconds, long sizeInMegaBytes);

    VO_OSMP_RETURN_CODE disableClientSideDVR();

    VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable);

    VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable);

    String getAnalyticsExportPacket();

    String getAnalyticsVoExportPacket();

    VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener);

    VO_OSMP_RETURN_CODE setAnalyticsVoExportListener(VOOSMPAnalyticsExportListener listener);

    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName);

    VO_OSMP_RETURN_CODE setPlayerConfig(VOPlayerConfig config);
}
