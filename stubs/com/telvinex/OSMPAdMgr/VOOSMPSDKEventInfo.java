package com.telvinex.OSMPAdMgr;

import org.json.JSONObject;

/** Stand-in for the player SDK's ad-SDK event information (the SDK's ad manager is not available). */
public interface VOOSMPSDKEventInfo extends VOOSMPAdEventInfo {
    Object getExtraObject();

    JSONObject getJSONObject();
}
