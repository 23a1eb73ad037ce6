package com.adobe.primetime.va.plugins.aa;

import com.adobe.primetime.va.ErrorInfo;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the analytics plugin's error callback. */
public abstract class AdobeAnalyticsPluginDelegate {
    public abstract void onError(ErrorInfo errorInfo);
}
