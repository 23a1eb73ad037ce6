package com.telvinex.OSMPRender;

import android.content.Context;

/**
 * Stand-in for the player SDK's display-vsync helper (a renderer part; the SDK is not available):
 * it follows no vsync and has no native context (0).
 */
public class voVSyncHelper {
    public static voVSyncHelper newVSyncHelper(Context context) {
        return new voVSyncHelper();
    }

    public void init() {
    }

    public void uninit() {
    }

    public void enable() {
    }

    public void disable() {
    }

    public long getContext() {
        return 0;
    }

    public void setVSyncScheme(int scheme) {
    }
}
