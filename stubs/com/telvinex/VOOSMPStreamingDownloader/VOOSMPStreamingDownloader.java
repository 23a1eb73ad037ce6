package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DOWNLOADER_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;

/** Stand-in for the player SDK's stream downloader (the SDK is not available). */
public interface VOOSMPStreamingDownloader extends VOCommonPlayerAssetSelection {
    VO_OSMP_RETURN_CODE init(VOOSMPStreamingDownloaderListener listener, VOOSMPStreamingDownloaderInitParam initParam);

    VO_OSMP_RETURN_CODE open(String url, int drmType, String drmExtraData, VOOSMPStreamingDownloaderOpenParam openParam);

    VO_OSMP_RETURN_CODE start();

    VO_OSMP_RETURN_CODE pause();

    VO_OSMP_RETURN_CODE resume();

    VO_OSMP_RETURN_CODE stop();

    VO_OSMP_RETURN_CODE close();

    VO_OSMP_RETURN_CODE destroy();

    VO_OSMP_RETURN_CODE deleteContent(String uri);

    VO_OSMP_RETURN_CODE addConfiguration(String config);

    VO_OSMP_RETURN_CODE setHttpHeader(String name, String value);

    VO_OSMP_RETURN_CODE setDRMFilePath(String path);

    VO_OSMP_RETURN_CODE setDRMLibrary(String libName, String apiName);

    VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String id);

    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);

    VO_OSMP_RETURN_CODE renewDRMLicense();

    VO_OSMP_DOWNLOADER_STATE getCurrentState();

    VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus();

    String getDRMLicenseInfo();

    String getDRMUniqueIdentifier();

    VOOSMPStreamingDownloaderListener.VOOSMPStreamingDownloaderProgressInfo getDuration();
}
