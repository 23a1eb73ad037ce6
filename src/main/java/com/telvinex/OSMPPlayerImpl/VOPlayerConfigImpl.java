/*
 * Keeps configuration values in a map keyed by name, loaded from JSON or set directly. valueForKey
 * falls back to the VOPlayerConfig given to the constructor for any key the map lacks. Every
 * method that touches the map synchronizes on the map itself.
 */
package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOPlayerConfig;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class VOPlayerConfigImpl implements VOPlayerConfig {

    /**
     * Untyped map holding JSONObjects from parseJson or any object from setValue; it also serves
     * as the lock.
     */
    public final HashMap mConfigurationMap = new HashMap();
    /**
     * Consulted by valueForKey only for keys this map lacks; null means there is no fallback.
     */
    public VOPlayerConfig mChildConfig = null;

    public VOPlayerConfigImpl() {

    }

    public VOPlayerConfigImpl( VOPlayerConfig parent) {
        mChildConfig = parent;
    }

    /**
     * Keeps only top-level entries whose values are JSON objects, so {"a":{"x":1},"b":2} stores
     * only "a". Existing keys are replaced. Malformed JSON makes the constructor throw before any
     * entry is stored, and the method returns false.
     */
    public boolean parseJson(String configJson) {
        boolean bResult = true;
        synchronized (mConfigurationMap) {
            try {
                JSONObject rootObject = new JSONObject(configJson);
                Iterator<?> iter = rootObject.keys();
                while (iter.hasNext()) {
                    String key = (String) iter.next();
                    if (rootObject.get(key) instanceof JSONObject) {
                        mConfigurationMap.put(key, rootObject.get(key));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                bResult = false;
            }
        }
        return bResult;
    }

    public Object valueForKey(String key) {
        synchronized (mConfigurationMap) {
            // A missing key with no fallback returns the Integer 0, not null.
            Object obj = 0;
            if (mConfigurationMap.containsKey(key)) {
                obj = mConfigurationMap.get(key);
            } else if (mChildConfig != null) {
                // The fallback lookup runs while this map's lock is still held.
                obj = mChildConfig.valueForKey(key);
            }
            return obj;
        }
    }

    public void setValue(String key, Object obj) {
        synchronized (mConfigurationMap) {
            // Replaces any existing value, including one loaded by parseJson.
            mConfigurationMap.put(key, obj);
        }
    }
}
