package com.telvinex.AppPlayerCommonFeatures;

import org.json.JSONObject;

/**
 * Placeholder whose methods accept their calls and do nothing, so callers can use it without
 * checks.
 */
public class AdFlowIMADAI
{
    public static final String TAG = "@@@AdFlowIMADAI";

    public AdFlowIMADAI( CAdFlowManager adFlowManger ) {}

    public void setSurfaceChangeFinished()
    {

    }

    /**
     * Does nothing.
     *
     * @param adDataJSONObject Object containing param JSON
     * @param videoPlayerObject Player object passed along with the event
     */
    public void onSDKEvent( JSONObject adDataJSONObject, Object videoPlayerObject )
    {

    }

    public void startIMADAI()
    {

    }

}
