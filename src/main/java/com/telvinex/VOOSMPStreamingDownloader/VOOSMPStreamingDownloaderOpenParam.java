/*
 * Holds the settings for opening a streaming download: a download directory, a DRM license manager
 * and an external subtitle URL. Each setter stores its argument as given, without validation, and
 * returns VO_OSMP_ERR_NONE; each getter returns the stored value, which stays null until set.
 */
package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPType;

public class VOOSMPStreamingDownloaderOpenParam {
    public String mDownloadDir = null;
    public VOOSMPDrmLicenseManager mDrmLicMgr;
    public String mSubtitleURL = null;

    /**
     * Passing null is accepted and resets the directory to its initial value.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setDownloadDir(String dir) {
        this.mDownloadDir = dir;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public String getDownloadDir() {
        return this.mDownloadDir;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setDrmLicenseManager(VOOSMPDrmLicenseManager km) {
        this.mDrmLicMgr = km;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public VOOSMPDrmLicenseManager getDrmLicenseManager() {
        return this.mDrmLicMgr;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setExternalSubtitleURL(String subtitleURL) {
        this.mSubtitleURL = subtitleURL;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public String getSubtitleURL() {
        return this.mSubtitleURL;
    }
}
