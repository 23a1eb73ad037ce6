// Stand-in for play-services-cast's CastDevice (not served here): the receiver a Cast session
// talks to, made from the stand-in media route (see androidx.mediarouter's MediaRouter stand-in).
package com.google.android.gms.cast;

public class CastDevice {
    private final String mDeviceId;
    private final String mFriendlyName;

    public CastDevice(String deviceId, String friendlyName) {
        mDeviceId = deviceId;
        mFriendlyName = friendlyName;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
