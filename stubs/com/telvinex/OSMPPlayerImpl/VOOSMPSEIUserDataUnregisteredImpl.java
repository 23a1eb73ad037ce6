package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voOSSEIUserDataImpl;

/** Stand-in for the player SDK's SEI user data handed to the app (the SDK is not available). */
public class VOOSMPSEIUserDataUnregisteredImpl {
    private voOSSEIUserDataImpl mData;

    public void setData(voOSSEIUserDataImpl data) {
        mData = data;
    }

    public int getFieldCount() {
        return mData.getFieldCount();
    }

    public int getFieldLength(int index) {
        return mData.getFieldLength(index);
    }
}
