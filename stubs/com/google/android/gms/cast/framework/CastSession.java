// Stand-in for play-services-cast-framework's CastSession (not served here): the session with
// the stand-in cast device of a selected cast route.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class CastSession extends Session {
    private final CastDevice mCastDevice;
    private final RemoteMediaClient mRemoteMediaClient = new RemoteMediaClient();

    CastSession(String sessionId, CastDevice castDevice) {
        super(sessionId);
        mCastDevice = castDevice;
    }

    public CastDevice getCastDevice() {
        return mCastDevice;
    }

    /** The media channel while connected, else null. */
    public RemoteMediaClient getRemoteMediaClient() {
        return isConnected() ? mRemoteMediaClient : null;
    }
}
