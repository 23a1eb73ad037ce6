package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): SDK settings. */
public class ImaSdkSettings {
    private String mPlayerType;
    private boolean mDebugMode;

    public void setPlayerType(String playerType) {
        mPlayerType = playerType;
    }

    public void setDebugMode(boolean debugMode) {
        mDebugMode = debugMode;
    }
}
