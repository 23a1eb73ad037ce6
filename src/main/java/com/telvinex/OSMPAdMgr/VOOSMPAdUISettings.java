package com.telvinex.OSMPAdMgr;

import android.content.Context;
import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPType;

public class VOOSMPAdUISettings
{

    /**
     * Public fields can be set directly, bypassing the setters.
     */
    public View mView = null;
    public Context mContext = null;

    /**
     * Starts as an empty string, not null. The setter can still store null.
     */
    public String mVPAIDUIConfiguration = "";


    /**
    * Function intends to provide view for rendering the ads.
    *
    * @param view - A valid view object
    * @return VO_OSMP_RETURN_CODE - Always VO_OSMP_ERR_NONE.
    */
    public VOOSMPType.VO_OSMP_RETURN_CODE setVideoView(View view) {

        // Null is accepted, and the call still reports success.
        mView = view;

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
    * Function intends to get the view used for rendering the ads.
    *
    * @return View 
    */
    public View getVideoView()
    {
        return mView;
    }


    /**
    * Function intends to provide context for rendering the ads.
    *
    * @param context - A valid context object
    * @return VO_OSMP_RETURN_CODE - Always VO_OSMP_ERR_NONE.
    */
    public VOOSMPType.VO_OSMP_RETURN_CODE setContext(Context context) {

        // Null is accepted without a check.
        mContext = context;

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
    * Function intends to get the context used to create the ads.
    *
    * @return Context 
    */
    public Context getContext()
    {
        return mContext;
    }


     /**
     * Function intends to configure the UI for VPAID playback.
     *
     * @param values - The VPAID UI configuration string.
     * @return VO_OSMP_RETURN_CODE - Always VO_OSMP_ERR_NONE.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setVPAIDUIConfiguration(String values) {

        // No parsing or validation is done here, so any string, including null, is stored as is.
        mVPAIDUIConfiguration = values;

        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Function intends to get the configuration for VPAID. 
     */
    public String getVPAIDUIConfiguration()
    {
        return mVPAIDUIConfiguration;
    }

}
