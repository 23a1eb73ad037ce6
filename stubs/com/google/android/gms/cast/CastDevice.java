// Stand-in for play-services-cast's CastDevice (not served here): the receiver a Cast session
// talks to, named after the stand-in media route (see androidx.mediarouter's MediaRouter stand-in).
package com.google.android.gms.cast;

public class CastDevice {
    private final String mFriendlyName;

    public CastDevice(String friendlyName) {
        mFriendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return mFriendlyName;
    }
}
