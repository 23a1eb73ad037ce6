// Stand-in for play-services-cast-framework's Session (not served here): a session with the
// device behind a media route.
package com.google.android.gms.cast.framework;

public abstract class Session {
    private final String mSessionId;
    private boolean mConnected;

    protected Session(String sessionId) {
        mSessionId = sessionId;
    }

    public String getSessionId() {
        return mSessionId;
    }

    public boolean isConnected() {
        return mConnected;
    }

    void setConnected(boolean connected) {
        mConnected = connected;
    }
}
