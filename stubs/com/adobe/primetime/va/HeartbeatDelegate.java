package com.adobe.primetime.va;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the app's error callback. */
public abstract class HeartbeatDelegate {
    public abstract void onError(ErrorInfo errorInfo);
}
