package com.telvinex.OSMPSensor;

import android.content.Context;

/**
 * Stand-in for the player SDK's head tracker for 360 video (the SDK and its sensor fusion are
 * not available): no head is tracked, and the head view stays the identity.
 */
public class voSphericalVideoViewImpl {
    public static voSphericalVideoViewImpl createFromContext(Context context) {
        return new voSphericalVideoViewImpl();
    }

    public void startTracking() {
    }

    public void stopTracking() {
    }

    public void pauseTracking() {
    }

    public void resumeTracking() {
    }

    /** The 4x4 head-view matrix, column-major. */
    public float[] getLastHeadView() {
        return new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1};
    }
}
