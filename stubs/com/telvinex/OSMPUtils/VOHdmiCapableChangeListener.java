package com.telvinex.OSMPUtils;

import android.content.Context;

/**
 * Stand-in for the player SDK's HDMI capability watcher (a device part; the SDK is not
 * available): no HDMI output exists here, so nothing is reported.
 */
public class VOHdmiCapableChangeListener {

    public interface Listener {
        void onHdmiConnectChanged(VOSupportEncoding support);

        void onHdmiDisconnect();
    }

    public VOHdmiCapableChangeListener(Context context, Listener listener) {
    }

    public void register() {
    }

    public void unregister() {
    }
}
