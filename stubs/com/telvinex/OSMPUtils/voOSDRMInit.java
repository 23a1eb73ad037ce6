package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's DRM init-data holder (the SDK is not available). */
public class voOSDRMInit {
    private final long mHandle;
    private final byte[] mData;

    public voOSDRMInit(long handle, byte[] data) {
        mHandle = handle;
        mData = data;
    }
}
