package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's DRM / HTTP verification data (the SDK is not available). */
public class VOOSMPVerificationInfo {
    private int mDataFlag;
    private String mVerificationString;

    public void setDataFlag(int flag) {
        mDataFlag = flag;
    }

    public void setVerificationString(String verificationString) {
        mVerificationString = verificationString;
    }

    public String getVerificationString() {
        return mVerificationString;
    }
}
