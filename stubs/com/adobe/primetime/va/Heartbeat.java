package com.adobe.primetime.va;

import java.util.List;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the heartbeat that runs the plugins; it only keeps them and its settings. */
public class Heartbeat {
    private final HeartbeatDelegate mDelegate;
    private final List mPlugins;
    private HeartbeatConfig mConfig;

    public Heartbeat(HeartbeatDelegate delegate, List plugins) {
        mDelegate = delegate;
        mPlugins = plugins;
    }

    public void configure(HeartbeatConfig config) {
        mConfig = config;
    }
}
