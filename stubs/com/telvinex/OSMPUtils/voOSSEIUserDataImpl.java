package com.telvinex.OSMPUtils;

import android.os.Parcel;

/** Stand-in for the player SDK's SEI user-data holder (the SDK is not available); parcel: count, then each field's bytes. */
public class voOSSEIUserDataImpl {
    private byte[][] mFields = new byte[0][];

    public void parse(Parcel parcel) {
        parcel.setDataPosition(0);
        mFields = new byte[parcel.readInt()][];
        for (int i = 0; i < mFields.length; i++) {
            mFields[i] = parcel.createByteArray();
        }
    }

    public int getFieldCount() {
        return mFields.length;
    }

    public int getFieldLength(int index) {
        return mFields[index].length;
    }
}
