package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's RTSP port setting (the SDK is not available). */
public class voOSConnectPortInfoImpl {
    private final int mAudioPort;
    private final int mVideoPort;

    public voOSConnectPortInfoImpl(int audioPort, int videoPort) {
        mAudioPort = audioPort;
        mVideoPort = videoPort;
    }

    public int AudioConnectPort() {
        return mAudioPort;
    }

    public int VideoConnectPort() {
        return mVideoPort;
    }
}
