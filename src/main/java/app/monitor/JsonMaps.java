/*
 * Converts between flat JSON objects and Java maps. fromJson parses a JSON string into
 * string-to-string pairs, while toJson and arrayToJson build a JSONObject from a map or from an
 * array keyed by position. Each method logs a JSONException and returns what it has built so far
 * rather than throwing.
 */
package app.monitor;

import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A collection of methods for converting between JSON objects and java Maps.
 */
public final class JsonMaps {

    public static Map<String, String> fromJson(String json) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                // getString turns non-string values into their string form. A parse error on the
                // input leaves the map empty, and an error on a later key keeps the keys already
                // read.
                map.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            Log.e("k", "Error while converting from json", e);
        }

        return map;
    }

    public static JSONObject toJson(Map<?, ?> map) {
        JSONObject json = new JSONObject();

        if (map != null) {
            for (Entry<?, ?> entry : map.entrySet()) {
                try {
                    // String.valueOf turns a null key into "null". Keys with the same string form
                    // overwrite each other, and the last one iterated wins.
                    json.put(String.valueOf(entry.getKey()), entry.getValue());
                } catch (JSONException e) {
                    Log.e("k", "Error while converting to json", e);
                }
            }
        }

        return json;
    }

    public static JSONObject arrayToJson(String[] array) {
        JSONObject json = new JSONObject();

        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                try {
                    // Each index becomes the key: for {"a","b","c"}, key "2" maps to "c".
                    json.put(String.valueOf(i), array[i]);
                } catch (JSONException e) {
                    Log.e("k", "Error while converting to json", e);
                }
            }
        }

        return json;
    }
}
