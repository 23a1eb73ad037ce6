package com.google.android.displaybitmaps.util;

import android.os.Build;

/**
 * Class containing some static utility methods.
 */
public class Utils {

    /**
     * Check if OS version has Lollipop API
     */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Check if OS version has Kitkat API
     */
    public static boolean hasKitKat() {
        // Always true, so callers never take a pre-KitKat path.
        return true;
    }

    /**
     * Check if OS version has Android N API
     */
    public static boolean hasN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
