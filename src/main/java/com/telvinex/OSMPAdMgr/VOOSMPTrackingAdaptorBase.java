/*
 * Base class for tracking adaptors. It keeps a string-keyed parameter map with typed getters and
 * setters that log and return null or a default when a stored value has the wrong type. It
 * forwards playback and ad-state queries to the ad manager, and merges label sets from stored
 * parameters and a Parcel into a fresh HashMap or JSONObject. The SDK hooks in this base return
 * fixed success values. An optional Handler bound to the main looper carries messages from
 * sendMessageToMainThread to handleMessageOnMainThread, so initEventHandlerOnMainThread must run
 * before any message is sent.
 */
package com.telvinex.OSMPAdMgr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VOOSMPTrackingAdaptorBase {
    public static final String TAG = "@@@VOOSMPTrackingAdaptorBase";

    /**
     * Shared store behind every typed getter and setter. Keys are cast to String when iterated,
     * and values keep whatever boxed type was stored, so a value must be read back with the getter
     * for that exact type.
     */
    public HashMap mParams = null;

    /**
     * Set once in the constructor from VOOSMPAdMgrImpl.getInstance(). The playback-state getters
     * below forward to it directly, while isLive, lockAdsMgr and unlockAdsMgr check it for null
     * first.
     */
    public VOOSMPAdMgrImpl mAdMgr = null;

    /**
     * Opaque handle that starts at 0 and changes only through setNativeContext; nothing in this
     * class interprets it.
     */
    public long mNativeContext;

    /**
     * Stays null until initEventHandlerOnMainThread finds a main looper; sendMessageToMainThread
     * dereferences it without a check.
     */
    public EventHandler mEventHandler = null;

    public static boolean isClassAvailable(String pluginName, String className) {
        boolean result = false;

        // Class.forName also initializes the class. Only ClassNotFoundException is caught, so a
        // linkage or initializer error still propagates to the caller.
        try {
            Class.forName(className);
            result = true;
        } catch (ClassNotFoundException e) {
            voLog.e(TAG, "Could not find class required by " + pluginName + ": " + className);
        }

        return result;
    }

    /**
     * Returns true for an empty list; a null list throws when its iterator is requested.
     */
    public static boolean areClassesAvailable(String pluginName, List classNames) {
        boolean allExist = true;

        Iterator it = classNames.iterator();
        while (it.hasNext()) {
            String className = (String) it.next();

            // The non-short-circuit &= keeps calling isClassAvailable after the first failure, so
            // every missing class is logged and not just the first one.
            allExist &= VOOSMPTrackingAdaptorBase.isClassAvailable(pluginName, className);
        }

        return allExist;
    }

    /**
     * Values must be Strings or null and keys must be mutually comparable Strings, because the map
     * is copied into a TreeMap and each entry is cast to String.
     */
    public static void dumpLabels(String logTextPrefix, Map labels) {
        if (labels == null) {
            voLog.i(TAG, logTextPrefix + "<null labels map>");
            return;
        }

        if (labels.isEmpty()) {
            voLog.i(TAG, logTextPrefix + "<no labels>");
            return;
        }

        // show in lexical/alphabetical order
        Map sorted = new TreeMap(labels);
        // The TreeMap copy leaves the caller's map untouched and yields keys in natural String
        // order, for example "b","a" prints as a then b.
        Iterator iter = sorted.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry mapEntry = (Map.Entry) iter.next();
            String key = (String) mapEntry.getKey();
            String value = (String) mapEntry.getValue();

            if (value == null) {
                voLog.i(TAG, logTextPrefix + "   " + key + " = null");
            } else {
                voLog.i(TAG, logTextPrefix + "   " + key + " = \"" + value + "\"");
            }
        }
    }

    // gets string listing of HashMap key names
    public static String getKeyNames(HashMap map) {
        // Joins keys with ", " in HashMap iteration order, which is unspecified; keys a and b give
        // "a, b" or "b, a", and an empty map gives "". A null map throws.
        String keyNames = new String();

        Set set = map.keySet();
        Iterator iter = set.iterator();

        while (iter.hasNext()) {
            String key = (String) iter.next();

            if (keyNames.equals("")) {
                keyNames = key;
            } else {
                keyNames = keyNames + ", " + key;
            }
        }

        return keyNames;
    }

    /**
     * Get an array of the names of keys in a {@link JSONObject}.
     * @return An array of Strings where the content a string representation of all keys
     * or null if the {@link JSONObject} is empty.
     */
    public static String[] getNames(JSONObject o) {
        // Sizing the array from length() relies on keys() returning exactly that many names.
        int len = o.length();
        // Returning null for an empty object lets getJSONParamWithParcel substitute an empty array
        // before calling the copying constructor.
        if (len == 0)
          return null;
        Iterator<String> it = o.keys();
        String[] arr = new String[len];
        int i = 0;
        while (it.hasNext()) {
            arr[i] = it.next();
            i++;
        }
        return arr;
    }


    /**  JSONObject convenience methods  */
    public void JSONObjectPutBoolean(JSONObject j, String key, boolean b) {
        // Each JSONObjectPut helper logs and swallows JSONException, so a failed put leaves the
        // object unchanged and the caller is never told. This pattern is repeated below.
        try {
            j.put(key, b);
        } catch (JSONException e) {
            voLog.e(TAG, "JSONException setting " + key + " to " + b + ": " + e.getMessage());
        }
    }

    public void JSONObjectPutDouble(JSONObject j, String key, double i) {
        // org.json rejects NaN and infinite doubles with JSONException, and that case ends up only
        // in the log.
        try {
            j.put(key, i);
        } catch (JSONException e) {
            voLog.e(TAG, "JSONException setting " + key + " to " + i + ": " + e.getMessage());
        }
    }

    public void JSONObjectPutInteger(JSONObject j, String key, int i) {
        try {
            j.put(key, i);
        } catch (JSONException e) {
            voLog.e(TAG, "JSONException setting " + key + " to " + i + ": " + e.getMessage());
        }
    }

    public void JSONObjectPutJSONArray(JSONObject j, String key, JSONArray a) {
        try {
            j.put(key, a);
        } catch (JSONException e) {
            voLog.e(TAG, "JSONException setting " + key + " to " + a + ": " + e.getMessage());
        }
    }

    public void JSONObjectPutJSONObject(JSONObject j, String key, JSONObject a) {
        try {
            j.put(key, a);
        } catch (JSONException e) {
            voLog.e(TAG, "JSONException setting " + key + " to " + a + ": " + e.getMessage());
        }
    }

    public void JSONObjectPutLong(JSONObject j, String key, long l) {
        try {
            j.put(key, l);
        } catch (JSONException e) {
            voLog.e(TAG, "JSONException setting " + key + " to " + l + ": " + e.getMessage());
        }
    }

    public void JSONObjectPutString(JSONObject j, String key, String s) {
        try {
            j.put(key, s);
        } catch (JSONException e) {
            voLog.e(TAG, "JSONException setting " + key + " to " + s + ": " + e.getMessage());
        }
    }


    public VOOSMPTrackingAdaptorBase() {
        super();

        // The ad manager is fetched before anything else so the forwarding getters work right
        // after construction; the map starts empty and the handler unset.
        mAdMgr = VOOSMPAdMgrImpl.getInstance();
        mNativeContext = 0;
        mParams = new HashMap();
        mEventHandler = null;
    }

    public boolean currPeriodIsAd() {
        return mAdMgr.currPeriodIsAd();
    }

    public boolean currPeriodIsContent() {
        return mAdMgr.currPeriodIsContent();
    }

    /**
     * Ignores actionName and always reports VO_OSMP_AD_ERR_NONE in this class.
     */
    public VOOSMPAdType.VO_OSMP_AD_RETURN_CODE execSDKAction (String actionName) {
        return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }

    public VOOSMPAdMgrImpl getAdMgr() {
        return mAdMgr;
    }

    public boolean getBooleanParam(String key) {
      return getBooleanParam(key, false);
    }

    /**
     * A null key, a missing key, a null value or a non-Boolean value all yield defaultValue;
     * getBooleanParamObj logs the type mismatch.
     */
    public boolean getBooleanParam(String key, boolean defaultValue) {
      Boolean b = getBooleanParamObj(key);
      if (b == null) {
        return defaultValue;
      }

      return b.booleanValue();
    }

    public Boolean getBooleanParamObj(String key) {
      if (key == null) {
        return null;
      }

      Object o = mParams.get(key);
      if (o == null) {
        return null;
      }

      Boolean booleanParam = null;

      try {
        // A failed cast is logged and returns null, so the caller cannot tell a wrong type from a
        // missing key.
        booleanParam = (Boolean) o;
      } catch (ClassCastException e) {
        voLog.e(TAG, "Type of value is not Boolean for " + key);
        return null;
      }

      return booleanParam;
    }

    public long getContentDuration()
    {
        return mAdMgr.getContentDuration();
    }

    public Context getContextParam(String key) {
        if (key == null) {
            return null;
        }

        Object o = mParams.get(key);
        if (o == null) {
            return null;
        }

        Context contextParam = null;

        try {
            // On a failed cast contextParam is still null, so this also returns null, with only an
            // error log as the difference.
            contextParam = (Context) o;
        } catch (ClassCastException e) {
            voLog.e(TAG, "Type of value is not Context for " + key);
        }

        return contextParam;
    }

    public long getCurrAdBreakIdx()
    {
        return mAdMgr.getCurrAdBreakIdx();
    }

    public long getCurrAdDuration()
    {
        return mAdMgr.getCurrAdDuration();
    }

    public String getCurrAdID()
    {
        return mAdMgr.getCurrAdID();
    }

    public long getCurrAdOrContentPos()
    {
        return mAdMgr.getCurrAdOrContentPos();
    }

    public long getCurrAdPos()
    {
        return mAdMgr.getAdPosition();
    }

    public long getCurrAdPosInPod()
    {
        return mAdMgr.getCurrAdPosInPod();
    }

    public String getCurrAdTitle()
    {
        return mAdMgr.getCurrAdTitle();
    }

    public long getCurrContentPeriodDuration() {
        return mAdMgr.getCurrContentPeriodDuration();
    }

    public long getCurrContentPeriodStartPos() {
        return mAdMgr.getCurrContentPeriodStartPos();
    }

    public long getCurrContentPos() {
        return mAdMgr.getCurrContentPos();
    }

    public String getCurrCreativeID() {
        return mAdMgr.getCurrCreativeID();
    }

    public long getCurrPartNumber()
    {
        return mAdMgr.getCurrPartNumber();
    }

    public long getCurrPos() {
        return mAdMgr.getCurrPos();
    }

    public long getCurrTotalParts()
    {
        return mAdMgr.getCurrTotalParts();
    }

    public HashMap getHashStrStrParam(String key) {
        if (key == null) {
            return null;
        }

        Object o = mParams.get(key);
        if (o == null) {
            return null;
        }

        HashMap hashParam = null;

        try {
            // Only the HashMap type is checked, not the types of its entries. A map with
            // non-String values passes here and fails later where entries are cast to String, for
            // example in dumpLabels.
            hashParam = (HashMap) o;
        } catch (java.lang.ClassCastException e) {
            voLog.e(TAG, "Type of value is not HashMap<String, String> for " + key);
            return null;
        }

        return hashParam;
    }

    /**
     * The value must be stored as an Integer; a stored Long 5L fails the cast in
     * getIntegerParam(String), logs an error and gives defaultValue.
     */
    public int getIntegerParam(String key, int defaultValue) {
        Integer integerParamObj = getIntegerParam(key);
        if (integerParamObj == null) {
            return defaultValue;
        } else {
            return integerParamObj.intValue();
        }
    }   // end getIntegerParam(String, int)

    public Integer getIntegerParam(String key) {
        if (key == null) {
            return null;
        }

        Object o = mParams.get(key);
        if (o == null) {
            return null;
        }

        Integer integerParam = null;

        try {
            integerParam = (Integer) o;
        } catch (java.lang.ClassCastException e) {
            voLog.e(TAG, "Type of value is not Integer for " + key);
            return null;
        }

        return integerParam;
    }   // end getIntegerParam()

    /**
     * Serializes in compact form with no indentation; gives null when the key is missing or holds
     * a non-JSONObject.
     */
    public String getJSONObjectParamAsString(String key) {
        JSONObject json = getJSONParam(key);
        if (json == null) {
            return null;
        }
        return json.toString();
    }

    public JSONObject getJSONParam(String key) {
        if (key == null) {
            return null;
        }

        Object o = mParams.get(key);
        if (o == null) {
            return null;
        }

        JSONObject jsonParam = null;

        try {
            jsonParam = (JSONObject) o;
        } catch (java.lang.ClassCastException e) {
            voLog.e(TAG, "Type of value is not JSONObject for " + key);
            return null;
        }

        return jsonParam;
    }

    /**
     * Builds a label object from the stored JSONObject under param1, then applies Parcel labels
     * over it so the Parcel wins on conflicts. For example, stored {"a":"1"} plus Parcel label a=2
     * gives {"a":"2"}. The result is null only when nothing is found and createIfEmpty is false.
     */
    public JSONObject getJSONParamWithParcel(String param1, Parcel parcelWithLabels, boolean createIfEmpty) {
        JSONObject paramJ = null;

        // get/fill in json object parameters
        paramJ = getJSONParam(param1);
        if (paramJ == null) {
            voLog.i(TAG, "Parameter " + param1 + " is not set, or is empty");
        } else {
            voLog.i(TAG, "Number of labels in parameter " + param1 + ": " + paramJ.length());

            try {
                // toString(2) pretty-prints with two-space indent for the log only; the object
                // itself is not changed.
                voLog.i(TAG, "Contents: " + paramJ.toString(2));
            } catch (JSONException e) {
                voLog.e(TAG, "JSONException caught when dumping paramJ: " + e.getMessage());
            }

            // note: JSONObject doesn't have a cheap copy constructor, but the general constructor allows us to limit
            // the copied key/values by providing the names of the keys to copy
            String[] names = getNames(paramJ);
            try {
                paramJ = new JSONObject(paramJ, names != null ? names : new String[0]);     // using paramJ as the source
            } catch (JSONException e) {
                voLog.e(TAG, "JSONException caught when copying paramJ: " + e.getMessage());
                // If copying fails, the stored labels are dropped; Parcel labels can still create
                // a new object below.
                paramJ = null;
            }
        }   // end else param exists in hash

        long numParcelLabels = 0;

        if (parcelWithLabels == null) {
            voLog.e(TAG, "parcel is null");
        } else {
            // Rewinding to position 0 makes each call read the Parcel from its start, so the same
            // Parcel can be passed again.
            parcelWithLabels.setDataPosition(0);        // reset

            // Expected Parcel layout is a long count followed by that many pairs of strings, key
            // then value; getLabelsFromParamsAndParcel reads the same layout.
            numParcelLabels = parcelWithLabels.readLong();
            voLog.i(TAG, "Parcel has " + numParcelLabels + " labels");
        }

        // if parcel has labels, add them to the result
        if (numParcelLabels != 0) {
            // create result JSONObject if the hash didn't have entries
            if (paramJ == null) {
                paramJ = new JSONObject();
            }

            // Each pair must be read in key-then-value order; reading out of order would shift
            // every later pair.
            for (int i = 0; i < numParcelLabels; i++) {
                String param = parcelWithLabels.readString();
                String value = parcelWithLabels.readString();

                String oldValue = paramJ.optString(param);
                if (oldValue == value
                    || oldValue != null
                    && value != null
                    && oldValue.equals(value)) {
                    voLog.i(TAG, "Keeping " + param + " = " + value);
                } else {
                    if (oldValue == null) {
                        voLog.i(TAG, "Setting " + param + " = " + value);
                    } else {
                        voLog.i(TAG, "Overwriting " + param + " = " + value + " (was: " + oldValue + ")");
                    }

                    try {
                        paramJ.put(param, value);
                    } catch (JSONException e) {
                        voLog.e(TAG, "JSONException caught when inserting " + param + " = " + value
                                + " into result" + e.getMessage());
                    }
                }
            }   // end for
        }   // end if parcel has labels

        // if nothing found, create empty JSONObject
        if ((paramJ == null) && (createIfEmpty == true)) {
            // With createIfEmpty true the caller always receives a non-null object.
            paramJ = new JSONObject();       // guarantees never returning null
        }

        return paramJ;
    }   // end getJSONParamWithParcel

    /**
     * Get labels as a {@link HashMap} with two Strings from parameter (param1)
     * and from a {@link Parcel} (named parcelWithLabels).
     * @param param1 Parameter to be searched
     * @param parcelWithLabels The value of this is used only if it has a non-zero number of items.
     * @return A HashMap<String, String> containing the labels, or null if none were found
     * and createIfEmpty is false
     */
    public HashMap getLabelsFromParamAndParcel(String param1, Parcel parcelWithLabels, boolean createIfEmpty) {
        // Passing null as param2 makes the merge loop stop after param1.
        return getLabelsFromParamsAndParcel(param1, null, parcelWithLabels, createIfEmpty);
    }   // end getLabelsFromParamAndParcel(String param1, Parcel parcelWithLabels)

    /**
     * Get labels as a {@link HashMap} with two Strings from parameters (param1 and
     * optionally param2) and from a {@link Parcel} (named parcelWithLabels).
     * Note that if the contents of param1/param2 conflicts with parcelWithLabels,
     * the content from parcelWithLabels is preferred.
     * @param param1 Parameter to be searched (this parameter cannot be null)
     * @param param2 This parameter is optional -- do not pass in an empty String since
     * that will be treated as a non-null key
     * @param parcelWithLabels The value of this is used only if it has a non-zero number of items.
     * @return A HashMap<String, String> containing the labels, or null if none were found
     * and createIfEmpty is false
     */
    public HashMap getLabelsFromParamsAndParcel(String param1, String param2, Parcel parcelWithLabels, boolean createIfEmpty)
    {
        // result is created lazily, so it stays null unless a parameter map or Parcel label is
        // found; the maps in mParams are never modified because their entries are copied into
        // result.
        HashMap result = null;
        HashMap hash;

        // get/fill in HashMaps
        for (int hashIter = 1; hashIter <= 2; hashIter++) {
            String param = null;

            if (hashIter == 1) {
                param = param1;

                // A null param1 is only logged: getHashStrStrParam(null) returns null, so the loop
                // moves on to param2.
                if (param == null) {
                    voLog.e(TAG, "param1 cannot be null");
                }
            } else {
                param = param2;

                // param2 is optional
                if (param == null) {
                    break;
                }
            }

            // Maps are merged in order param1 then param2, so param2 wins on shared keys. For
            // example, {a:1,b:2} then {b:3} gives {a:1,b:3}.
            hash = getHashStrStrParam(param);
            if (hash == null) {
                voLog.i(TAG, "Parameter " + param + " is not set, or is empty");
            } else {
                voLog.i(TAG, "Number of labels in parameter " + param + ": " + hash.size());

                // dumpLabels casts every value to String, so a map with non-String values throws
                // here.
                dumpLabels("", hash);

                if (result == null) {
                    result = new HashMap();
                }

                result.putAll(hash);
            }   // end else param exists in hash
        }   // end for hashIter

        long numParcelLabels = 0;

        if (parcelWithLabels != null) {
            // Unlike getJSONParamWithParcel, a null Parcel is skipped silently and simply
            // contributes no labels.
            parcelWithLabels.setDataPosition(0);        // reset

            numParcelLabels = parcelWithLabels.readLong();
            voLog.i(TAG, "Parcel has " + numParcelLabels + " labels");
        }

        if (numParcelLabels != 0) {
            // create result hash map if the params had no entries
            if (result == null) {
                result = new HashMap();
            }

            // Parcel labels are applied last and override both parameter maps. Continuing the
            // example, Parcel label b=4 makes the result {a:1,b:4}.
            for (int i = 0; i < numParcelLabels; i++) {
                String param = parcelWithLabels.readString();
                String value = parcelWithLabels.readString();

                String oldValue = (String)result.get(param);
                // The == test covers two nulls, and also the same String instance, before equals
                // is tried; an unchanged value is only logged.
                if (oldValue == value
                    || oldValue != null
                    && value != null
                    && oldValue.equals(value)) {
                    voLog.i(TAG, "Keeping " + param + " = " + value);
                } else {
                    if (oldValue == null) {
                        voLog.i(TAG, "Setting " + param + " = " + value);
                    } else {
                        voLog.i(TAG, "Overwriting " + param + " = " + value + " (was: " + oldValue + ")");
                    }

                    result.put(param, value);
                }
            }   // end for
        }   // end if parcel has labels

        // if nothing found, create empty hash map
        if ((result == null) && (createIfEmpty == true)) {
            // With createIfEmpty true the caller always receives a non-null map.
            result = new HashMap();     // guarantees never returning null
        }

        return result;
    }   // end getLabelsFromParamsAndParcel(String param1, String param2, Parcel parcelWithLabels)

    /**
     * Accepts either boxed type and widens an Integer to Long, so a stored Integer 7 is returned
     * as 7L. Any other type is logged and gives null.
     */
    public Long getLongOrIntegerParam(String key) {
        if (key == null) {
            return null;
        }

        Object o = mParams.get(key);
        if (o == null) {
            return null;
        }

        Long longParam = null;

        try {
            // A failed Long cast is expected here and is ignored so that the Integer cast can be
            // tried next.
            longParam = (Long) o;
        } catch (java.lang.ClassCastException e) {
            // NOP
        }

        if (longParam != null) {
            return longParam;
        }

        Integer intParam = null;

        try {
            intParam = (Integer) o;
        } catch (java.lang.ClassCastException e) {
            voLog.e(TAG, "Type of value is not Long or Integer for " + key);
            return null;
        }

        return new Long(intParam.intValue());
    }   // end getLongOrIntegerParam()

    /**
     * Stricter than getLongOrIntegerParam: an Integer value, such as one stored by
     * setIntegerParam, fails the cast and gives null.
     */
    public Long getLongParam(String key) {
        if (key == null) {
            return null;
        }

        Object o = mParams.get(key);
        if (o == null) {
            return null;
        }

        Long longParam = null;

        try {
            longParam = (Long) o;
        } catch (java.lang.ClassCastException e) {
            voLog.e(TAG, "Type of value is not Long for " + key);
            return null;
        }

        return longParam;
    }   // end getLongParam()

    public long getMainStreamDuration() {
        return mAdMgr.getMainStreamDuration();
    }

    public long getNativeContext() {
        return mNativeContext;
    }

    public Object getParam(String key) {
        if (key == null) {
            return null;
        }

        return mParams.get(key);
    }

    /**
     * defaultValue is returned only when the key is absent. A key mapped to null, which
     * setStringParam(key, null) can create, gives null rather than the default.
     */
    public Object getParam(String key, Object defaultValue) {
        if (key == null) {
            return defaultValue;
        }

        Object value = mParams.get(key);
        if (value != null) {
            return value;
        }

        // value is null here, so this distinguishes an explicit null mapping from a missing key.
        if (mParams.containsKey(key)) {
            return value;
        }

        return defaultValue;
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller alter this adaptor's
     * parameters directly.
     */
    public HashMap getParams() {
        return mParams;
    }

    public String getStringParam(String key) {
        if (key == null) {
            return null;
        }

        Object o = mParams.get(key);
        if (o == null) {
            return null;
        }

        String stringParam = null;

        try {
            stringParam = (String) o;
        } catch (java.lang.ClassCastException e) {
            voLog.e(TAG, "Type of value is not String for " + key);
            return null;
        }

        // Every successful read logs the key and its value.
        voLog.i(TAG, "Param: " + key + ", value: " + stringParam);

        return stringParam;
    }

    /**
     * Invoked by EventHandler on the main looper's thread for each message sent through
     * sendMessageToMainThread; it does nothing in this class.
     */
    public void handleMessageOnMainThread(Message msg) {
        // override this method
    }

    public void initEventHandlerOnMainThread() {
        // bind the handler to the main thread's looper
        Looper looper = Looper.getMainLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(this, looper);

            voLog.i(TAG, "initialized EventHandler on getMainLooper()");
        } else {
            // Without a looper the handler stays null, and a later sendMessageToMainThread would
            // throw NullPointerException.
            mEventHandler = null;
        }
    }

    /**
     * Hook that reports success without doing anything in this class.
     */
    public boolean initializeJavaSDK() {
        // override this method
        return true;
    }

    /**
     * Checks for a null manager and reports not live, unlike the plain forwarding getters.
     */
    public boolean isLive() {
        if (mAdMgr == null) {
            voLog.i(TAG, "mAdMgr is null");
            return false;
        }

        return mAdMgr.isLive();
    }

    /**
     * Also true for a key explicitly mapped to null, because only containsKey is consulted.
     */
    public boolean isParamSet(String key) {
        if (key == null) {
            return false;
        }

        return mParams.containsKey(key);
    }

    /**
     * Hook that always reports the SDK as available in this class.
     */
    public boolean isSDKAvailable() {
        // override this method
        return true;
    }

    /**
     * Should be balanced by unlockAdsMgr; both do nothing except log when the manager is null.
     */
    public void lockAdsMgr () {
        if (mAdMgr == null) {
            voLog.i(TAG, "mAdMgr is null");
            return;
        }

        mAdMgr.lockAdsMgr();
    }

    /**
     * Requires initEventHandlerOnMainThread to have set mEventHandler. obtainMessage takes a
     * Message from Android's pool, and delivery is asynchronous through the main looper's queue.
     */
    public void sendMessageToMainThread(int what, int arg0, int arg1, Object o) {
        Message message = mEventHandler.obtainMessage(what, arg0, arg1, o);
        mEventHandler.sendMessage(message);
    }

    public void setBooleanParam(String key, boolean value) {
        if (key == null) {
            return;
        }

        // Autoboxing stores a Boolean, which is the only type getBooleanParamObj accepts.
        mParams.put(key, value);
    }

    public void setIntegerParam(String key, int value) {
        if (key == null) {
            return;
        }

        // Stored as Integer, so getIntegerParam and getLongOrIntegerParam can read it but
        // getLongParam cannot.
        mParams.put(key, value);
    }

    /**
     * The string is parsed once here so that getJSONParam and getJSONParamWithParcel receive a
     * JSONObject and not raw text.
     */
    public void setJSONObjectParamFromString(String key, String value) {
        if (key == null || value == null) {
            return;
        }

        // only place value in hash if can be converted to JSONObject
        JSONObject json = null;
        try {
            json = new JSONObject(value);
        } catch (JSONException e) {
            voLog.e(TAG, new StringBuilder().append("JSONException caught when parsing ").append(key)
                    .append(" to JSONObject: ")
                    .append(e.getMessage())
                    .append(". String: ")
                    .append(value)
                    .toString());
        }

        // On a parse failure any value already stored under key is left unchanged.
        if (json != null) {
            mParams.put(key, json);
        }
    }

    public void setNativeContext(long nativeContext) {
        mNativeContext = nativeContext;
    }

    /**
     * Unlike setStringParam, a null value removes the key, so isParamSet reports false afterwards.
     */
    public void setParam(String key, Object value) {
        if (key == null) {
            voLog.e(TAG, "null param name");
            return;
        }

        if (value == null) {
            mParams.remove(key);
        } else {
            mParams.put(key, value);
        }
    }

    /**
     * Merges params into the stored map. Keys absent from params keep their values, null values
     * remove keys through setParam, and a null params clears everything.
     */
    public void setParams(HashMap params) {
        // Iterating the stored map while setParam removes from it could throw
        // ConcurrentModificationException, so the same instance is rejected.
        if (mParams == params) {
            voLog.w(TAG, "params is the same HashMap as the stored parameters!");
            return;
        }

        if (params == null) {
            mParams.clear();
            return;
        }

        Set keys = params.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            // Each key must be a String or the cast throws, possibly after some entries have
            // already been applied.
            String key = (String)iter.next();

            setParam(key, params.get(key));
        }
    }

    /**
     * A null value is stored as an explicit null mapping rather than removing the key, which
     * getParam(key, default) and isParamSet treat as set.
     */
    public void setStringParam(String key, String value) {
        if (key == null) {
            return;
        }

        mParams.put(key, value);
    }

    /**
     * Hook that reports success without doing anything in this class.
     */
    public boolean unInitializeJavaSDK() {
        // override this method
        return true;
    }

    /**
     * Counterpart to lockAdsMgr, with the same null-manager logging.
     */
    public void unlockAdsMgr () {
        if (mAdMgr == null) {
            voLog.i(TAG, "mAdMgr is null");
            return;
        }

        mAdMgr.unlockAdsMgr();
    }

    /**
     * Inner Handler bound to the looper given at construction; it forwards each message to the
     * adaptor passed in.
     */
    public class EventHandler extends Handler {
        public VOOSMPTrackingAdaptorBase mAdaptor = null;

        public EventHandler(VOOSMPTrackingAdaptorBase adaptor, Looper looper) {
            super(looper);
            mAdaptor = adaptor;
        }

        /**
         * Runs on the looper's thread and passes the Message unchanged to
         * handleMessageOnMainThread.
         */
        @Override
        public void handleMessage(Message msg) {
            mAdaptor.handleMessageOnMainThread(msg);
        }
    }   // end EventHandler
}
