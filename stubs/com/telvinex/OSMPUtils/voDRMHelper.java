package com.telvinex.OSMPUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the player SDK's DRM settings helper (the SDK is not available): the preferences as JSON, with the vendor under the given key. */
public class voDRMHelper {

    public static JSONObject getDRMData(String vendorId, String vendorKey, Map<String, Object> preferences) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : preferences.entrySet()) {
                json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
            }
            json.put(vendorKey, vendorId);
        } catch (JSONException e) {
            return null;
        }
        return json;
    }
}
