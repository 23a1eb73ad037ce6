package com.adobe.primetime.va.plugins.ah;

import com.adobe.primetime.va.ErrorInfo;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the heartbeat plugin's error callback. */
public abstract class AdobeHeartbeatPluginDelegate {
    public abstract void onError(ErrorInfo errorInfo);
}
