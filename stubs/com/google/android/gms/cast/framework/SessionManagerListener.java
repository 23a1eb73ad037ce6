// Stand-in for play-services-cast-framework's SessionManagerListener (not served here): the
// session events the app listens to; both have an empty default.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T extends Session> {
    default void onSessionStarted(T session, String sessionId) {
    }

    default void onSessionResumed(T session, boolean wasSuspended) {
    }
}
