package com.telvinex.OSMPUtils;

import android.content.Context;

/**
 * Stand-in for the player SDK's Bluetooth audio watcher (a device part; the SDK is not
 * available): no Bluetooth device is watched, so no status change is reported.
 */
public class voBluetoothManager {

    public interface onStatusChangeListener {
        int SetParam(long id, Object value);
    }

    public voBluetoothManager(Context context, onStatusChangeListener listener) {
    }

    public void init() {
    }

    public void uninit() {
    }
}
