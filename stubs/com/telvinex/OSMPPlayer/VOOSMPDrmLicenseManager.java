package com.telvinex.OSMPPlayer;

import java.util.HashMap;

/** Stand-in for the player SDK's DRM licence-manager interface (the SDK is not available). */
public interface VOOSMPDrmLicenseManager {
    void addPreference(HashMap<String, Object> preference);

    HashMap<String, Object> getPreference();

    String getVenderID();

    Object getContext();
}
