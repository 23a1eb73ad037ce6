package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's DRM init-data interface (the SDK is not available). */
public interface VOOSMPDRMInit {
    long getThirdPartyFunctionSet();

    byte[] getDRMInitData();

    long getDRMInitDataHandle();
}
