/*
 * Holds the no-ad VAST URL given at construction and returns it unchanged from getNoAdVASTUrl; a
 * null URL is logged as an error but still stored.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOOSMPNoAdVASTInfoImpl implements VOOSMPNoAdVASTInfo
{
    public final static String TAG = "@@@VOOSMPNoAdVASTInfoImpl";
    public String mNoAdVASTUrl = null;

    public VOOSMPNoAdVASTInfoImpl(String noAdVASTUrl)
    {
        mNoAdVASTUrl = noAdVASTUrl;
        if (mNoAdVASTUrl == null)
        {
            voLog.e(TAG, "noAdVASTUrl is null!");
        }
    }

    @Override
    public String getNoAdVASTUrl()
    {
        return mNoAdVASTUrl;
    }
}
