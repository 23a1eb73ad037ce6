package com.telvinex.OSMPAdMgr;

import android.content.Context;
import android.view.View;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/**
 * This is a data wrapper class for parameters to create the IMA ad SDK
 * 
 */

/**
 * Sets the required parameters for the IMA ad SDK
 **/

public class VOOSMPAdIMASettings {
    /**
     * Both fields start null and are set only through the setters; whatever was last stored is
     * returned.
     */
    public Context mContext;
    public View mView;

    /**
     * open for internal use. Get the application context for creating the IMA SDK context.
     * 
     * @return the application context. 
     */
    public Context getContext() {
        return mContext;
    }
    
    /**
     * open for internal use. Get the view created by the SDK.
     * 
     * @return the view instance. 
     */
    public View getView() {
        return mView;
    }
    
    /**
     * Set the application context for creating the IMA SDK context.
     * 
     * @param cxt the context.
     * @return the error code. 
     */
    public VO_OSMP_RETURN_CODE setContext(Context cxt) {
        mContext = cxt;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    
    /**
     * Set the view instance.
     * 
     * @param view the view.
     * @return the error code. 
     */
    public VO_OSMP_RETURN_CODE setView(View view) {
        mView = view;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
}
