package com.adobe.primetime.va;

import java.util.List;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): the heartbeat that runs the plugins; it runs and reports nothing. */
public class Heartbeat {

    public Heartbeat(HeartbeatDelegate delegate, List plugins) {
    }

    public void configure(HeartbeatConfig config) {
    }
}
