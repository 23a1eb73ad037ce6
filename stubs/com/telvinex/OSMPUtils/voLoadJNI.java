package com.telvinex.OSMPUtils;

/**
 * Stand-in for the player SDK's native-library loader (the SDK's native libraries are not
 * available): it loads nothing and reports every library as not loaded, so the JNI callers take
 * their "not loaded" paths.
 */
public class voLoadJNI {

    public static boolean loadOneLibInPath(String path) {
        return false;
    }

    public static boolean loadProductLib(String path, String libName) {
        return false;
    }
}
