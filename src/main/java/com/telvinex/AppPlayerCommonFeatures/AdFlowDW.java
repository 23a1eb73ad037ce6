package com.telvinex.AppPlayerCommonFeatures;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Placeholder that ignores SDK events and returns null for both parameter getters.
 */
public class AdFlowDW
{
    public static final String TAG = "@@@AdFlowDW";

    public AdFlowDW( CAdFlowManager adFlowManger ) {}

    /**
     * Does nothing.
     *
     * @param eventJson Object containing SDK event JSON
     */
    public void onSDKEvent( JSONObject eventJson )
    {

    }

    /**
     * @return always null
     */
    public HashMap getDWEnableSDKParams()
    {
        return null;
    }


    /**
     * @return always null
     */
    public HashMap getDWPlaylistSDKParams()
    {
        return null;
    }
}
