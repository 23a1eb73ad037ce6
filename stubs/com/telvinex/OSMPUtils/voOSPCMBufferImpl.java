package com.telvinex.OSMPUtils;

import android.os.Parcel;

/** Stand-in for the player SDK's PCM output buffer holder (the SDK is not available); parcel: timestamp, bytes. */
public class voOSPCMBufferImpl {
    private long mTimestamp;
    private byte[] mBuffer = new byte[0];

    public void parse(Parcel parcel) {
        mTimestamp = parcel.readLong();
        mBuffer = parcel.createByteArray();
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    public int getBufferSize() {
        return mBuffer.length;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }
}
