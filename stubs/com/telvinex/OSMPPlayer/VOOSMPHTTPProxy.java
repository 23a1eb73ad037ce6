package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's HTTP proxy setting (the SDK is not available). */
public class VOOSMPHTTPProxy {
    private final String mHost;
    private final int mPort;

    public VOOSMPHTTPProxy(String host, int port) {
        mHost = host;
        mPort = port;
    }

    public String getProxyHost() {
        return mHost;
    }

    public int getProxyPort() {
        return mPort;
    }
}
