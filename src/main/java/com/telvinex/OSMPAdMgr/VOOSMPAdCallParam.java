package com.telvinex.OSMPAdMgr;

import android.content.Context;
import android.view.View;

import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_CALL_TYPE;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;

/**
 * This is a data wrapper class for parameters used for requesting ad calls.
 * 
 */

public class VOOSMPAdCallParam {
    public VOOSMPAdIMASettings mIMASettings = null;
    public VOOSMPAdUISettings mUISettings = null;

    public String mAdCallUrl;
    public VO_OSMP_AD_CALL_TYPE mAdCallType;

    /**
     * open for internal use. Get the type of ad calls
     */
    public VO_OSMP_AD_CALL_TYPE getAdCallType() {
        return mAdCallType;
    }

    /**
     * open for internal use. Get the Ad tag url.
     * 
     * @return the tag url. 
     */
    public String getAdCallUrl() {
        return mAdCallUrl;
    }

    /**
     * open for internal use. Get the application context for creating the SDK context.
     * 
     * @return the application context. 
     */
    public Context getContext() {
        // IMA settings win only when the call type is IMA and they are set; otherwise the UI
        // settings are used. Returns null when neither applies.
        Context cx = null;
        // An IMA call with null IMA settings falls through to the UI settings rather than failing.
        if((mAdCallType == VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_IMA) 
                && (mIMASettings != null)) {
            cx = mIMASettings.getContext();
        }
        else if (mUISettings != null) {
            cx = mUISettings.getContext();
        }
        return cx;
    }

    /**
     * open for internal use. Get the parameters for initializing VPAID ad creatives
     * 
     * @return the UI configuration in String format.
     */
    public String getVPAIDUIConfiguration() {
        // Defaults to an empty string, not null, when no UI settings are set.
        String vpaidUIConfig = "";
        if (mUISettings != null) {
            vpaidUIConfig = mUISettings.getVPAIDUIConfiguration();
        }
        return vpaidUIConfig;
    }

    /**
     * open for internal use. Get the view created by the SDK.
     * 
     * @return the view instance. 
     */
    public View getView() {
        // Same precedence as getContext: the IMA view for IMA calls, otherwise the UI settings'
        // video view, otherwise null.
        View userview = null;
        if((mAdCallType == VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_IMA) && 
           (mIMASettings != null)) {
            userview = mIMASettings.getView();
        }
        else if (mUISettings != null) {
            userview = mUISettings.getVideoView();
        }
        return userview;
    }

    /**
     * Set the type of ad calls(IMA / VPAID)
     * 
     * @param type the type of the Ad calls.
     * 
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setAdCallType(VO_OSMP_AD_CALL_TYPE type) {
        mAdCallType = type;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }

    /**
     * Set the Ad tag url.
     * 
     * @param url the tag url.
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setAdCallUrl(String url) {
        mAdCallUrl = url;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }

    /**
     * Set the Ad IMA settings.
     * 
     * @param settings the IMA Ad settings.
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setIMASettings(VOOSMPAdIMASettings settings) {
        mIMASettings = settings;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }

    /**
     * Set the Ad UI settings.
     * 
     * @param settings the UI settings.
     * @return the error code. 
     */
    public VO_OSMP_AD_RETURN_CODE setUISettings(VOOSMPAdUISettings settings) {
        mUISettings = settings;
        return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
    }
}
