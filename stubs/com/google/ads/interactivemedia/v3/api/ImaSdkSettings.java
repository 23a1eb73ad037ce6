package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): SDK settings, which nothing here acts on. */
public class ImaSdkSettings {

    public void setPlayerType(String playerType) {
    }

    public void setDebugMode(boolean debugMode) {
    }
}
