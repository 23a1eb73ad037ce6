package com.telvinex.AppPlayerCommonFeatures;

import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventInfo;
import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventListener;

import java.util.HashMap;

/**
 * Placeholder whose tracking callback does nothing and whose parameter getters return null.
 */
public class AdFlowComScore
{
    public static final String TAG = "@@@AdFlowComScore";

    public AdFlowComScore( CAdFlowManager adFlowManager) {}

    /**
     * Does nothing.
     *
     * @param eventID ID of the SDK tracking event
     * @param trackingEventInfo Container of the SDK tracking event information
     */
    public void onTrackingEventForComScore( VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID eventID,
                                            VOOSMPTrackingEventInfo trackingEventInfo )
    {
    }

    /**
     * @return always null
     */
    public HashMap getComScoreEnableSDKParams()
    {
        return null;
    }

    /**
     * @return always null
     */
    public HashMap getComScorePlaylistSDKParams()
    {
        return null;
    }

}
