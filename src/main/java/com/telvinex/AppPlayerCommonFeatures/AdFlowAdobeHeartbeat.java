/*
 * Placeholder with no behaviour: the constructor ignores its arguments and the only method returns
 * null.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;

import java.util.HashMap;

public class AdFlowAdobeHeartbeat
{
    public static final String TAG = "@@@AdFlowAdobeHeartbeat";

    public AdFlowAdobeHeartbeat( Context theContext, CAdFlowManager adFlowManager) {}

    /**
     * @return always null
     */
    public HashMap getAdobeHeartbeatEnableSDKParams()
    {
        return null;
    }

}
