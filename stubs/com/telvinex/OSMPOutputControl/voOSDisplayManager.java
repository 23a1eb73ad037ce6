package com.telvinex.OSMPOutputControl;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

/**
 * Stand-in for the player SDK's display checks (a device part; the SDK is not available): no
 * external display with HDCP exists here, and the physical size is the default display's.
 */
public class voOSDisplayManager {

    public voOSDisplayManager(Context context) {
    }

    public boolean isHDCPForHDMI() {
        return false;
    }

    public boolean isHDCPForMiracast() {
        return false;
    }

    public static Point getPhysicalDisplaySize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return size;
    }
}
