/*
 * Wraps an SDK event delivered as a JSON string. The constructor parses the string into
 * mJSONObject. For events whose eventSource is IMADAI, it also fetches an extra object from the
 * manager's IMADAI SDK parameters, named by the event's extraObjParName field. Both results are
 * returned unchanged by the getters.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.AppPlayerCommonFeatures.voLog;

import org.json.JSONException;
import org.json.JSONObject;

public class VOOSMPSDKEventInfoImpl implements VOOSMPSDKEventInfo
{
    public static final String TAG = "@@@VOOSMPSDKEventInfoImpl";
    public JSONObject mJSONObject = null;
    public Object mExtraObject = null;

    public VOOSMPSDKEventInfoImpl(VOOSMPAdMgrImpl mgr, String sdkEventStr)
    {
        // A null or unparsable string leaves mJSONObject null, which in turn leaves mExtraObject
        // null.
        if (sdkEventStr == null)
        {
            voLog.e(TAG, "sdkEventStr is null!");
        }
        else
        {
            try
            {
                mJSONObject = new JSONObject(sdkEventStr);
            }
            catch (JSONException e)
            {
                voLog.e(TAG, (new StringBuilder(
                    "JSONException caught when parsing sdkEvent: ")).append(
                    e.getMessage()).append(". SDKEvent string: ").append(
                    sdkEventStr).toString());
            }
        }

        // Stays null when parsing failed, when the source is not IMADAI, or when the manager
        // lookup returns null.
        mExtraObject = null;
        if (mJSONObject != null
                && "IMADAI".equals(mJSONObject.optString("eventSource")))
        {
            String extraObjParName = mJSONObject.optString("extraObjParName");
            if (extraObjParName != null)
            {
                mExtraObject = mgr.getSDKParam(
                    com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_SDK_ID.VO_OSMP_SDK_IMADAI,
                    extraObjParName);
            }
        }
    }

    @Override
    public Object getExtraObject()
    {
        return mExtraObject;
    }

    @Override
    public JSONObject getJSONObject()
    {
        return mJSONObject;
    }
}
