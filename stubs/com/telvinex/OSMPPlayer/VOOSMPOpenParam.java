package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's open parameters (the SDK is not available). */
public class VOOSMPOpenParam {
    private int mDecoderType;
    private VOOSMPDrmLicenseManager mDrmLicenseManager;
    private long mDuration = -1;

    public void setDecoderType(int decoderType) {
        mDecoderType = decoderType;
    }

    public int getDecoderType() {
        return mDecoderType;
    }

    public void setDrmLicenseManager(VOOSMPDrmLicenseManager manager) {
        mDrmLicenseManager = manager;
    }

    public VOOSMPDrmLicenseManager getDrmLicenseManager() {
        return mDrmLicenseManager;
    }

    /** The open duration of a push progressive download in ms, -1 when none. */
    public void setDuration(long duration) {
        mDuration = duration;
    }
}
