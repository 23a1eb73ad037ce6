package com.telvinex.OSMPUtils;

/**
 * Stand-in for the player SDK's DRM adapter wrapper (the SDK's native DRM adapters are not
 * available): no adapter can be created.
 */
public class voOSMPDRM {

    /** Always VO_OSMP_ERR_JNI: the adapter library can't be loaded. */
    public int creatDRM(String libraryPath, String adapterName) {
        return 0x8000000F;
    }

    public void destoryDRM() {
    }

    public long getmDrmHandle() {
        return 0;
    }
}
