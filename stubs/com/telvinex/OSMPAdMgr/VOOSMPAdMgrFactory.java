package com.telvinex.OSMPAdMgr;

/** Stand-in for the player SDK's ad-manager factory (the SDK is not available): it builds the ad manager of this tree. */
public class VOOSMPAdMgrFactory {

    public static VOOSMPAdMgr createInstance() {
        return new VOOSMPAdMgrImpl();
    }
}
