package com.adobe.primetime.core;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): a completion callback. */
public interface ICallback {
    Object call(Object data);
}
