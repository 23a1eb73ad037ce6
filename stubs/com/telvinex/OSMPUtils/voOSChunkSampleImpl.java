package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's chunk sample report (the SDK is not available). */
public class voOSChunkSampleImpl {
    private final int mSampleSize;
    private final long mTimeStamp;
    private final int mCSI;
    private final long mDuration;
    private final long mSampleIndex;
    private final int mCTSOffset;

    public voOSChunkSampleImpl(int sampleSize, long timeStamp, int csi, long duration, long sampleIndex, int ctsOffset) {
        mSampleSize = sampleSize;
        mTimeStamp = timeStamp;
        mCSI = csi;
        mDuration = duration;
        mSampleIndex = sampleIndex;
        mCTSOffset = ctsOffset;
    }
}
