package com.telvinex.OSMPPlayerImpl;

/** Stand-in for the player SDK's PCM output buffer handed to the app (the SDK is not available). */
public class VOOSMPPCMBufferImpl {
    private final int mTimestamp;
    private final int mBufferSize;
    private final byte[] mBuffer;

    public VOOSMPPCMBufferImpl(int timestamp, int bufferSize, byte[] buffer) {
        mTimestamp = timestamp;
        mBufferSize = bufferSize;
        mBuffer = buffer;
    }
}
