package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's timed tag holder (the SDK is not available). */
public class voOSTimedTagImpl implements voOSTimedTag {
    private final long mTimeStamp;
    private final byte[] mData;

    public voOSTimedTagImpl(long timeStamp, int size, byte[] data, int flag, Object reserved) {
        mTimeStamp = timeStamp;
        mData = data;
    }

    @Override
    public long TimeStamp() {
        return mTimeStamp;
    }

    @Override
    public byte[] Data() {
        return mData;
    }
}
