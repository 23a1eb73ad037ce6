// Stand-in for play-services-cast-framework's SessionManagerListener (not served here): session
// life-cycle events; every method has an empty default.
package com.google.android.gms.cast.framework;

public interface SessionManagerListener<T extends Session> {
    default void onSessionStarting(T session) {
    }

    default void onSessionStarted(T session, String sessionId) {
    }

    default void onSessionStartFailed(T session, int error) {
    }

    default void onSessionEnding(T session) {
    }

    default void onSessionEnded(T session, int error) {
    }

    default void onSessionResuming(T session, String sessionId) {
    }

    default void onSessionResumed(T session, boolean wasSuspended) {
    }

    default void onSessionResumeFailed(T session, int error) {
    }

    default void onSessionSuspended(T session, int reason) {
    }
}
