package com.telvinex.VOOSMPStreamingDownloader;

import android.content.Context;

import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;

/** Stand-in for the player SDK's downloader init parameters (the SDK is not available). */
public class VOOSMPStreamingDownloaderInitParam {
    private Context mContext;
    private String mLibraryPath;
    private VOOSMPDrmLicenseManager mDrmLicenseManager;

    public void setContext(Context context) {
        mContext = context;
    }

    public void setLibraryPath(String path) {
        mLibraryPath = path;
    }

    public void setDrmLicenseManager(VOOSMPDrmLicenseManager manager) {
        mDrmLicenseManager = manager;
    }
}
