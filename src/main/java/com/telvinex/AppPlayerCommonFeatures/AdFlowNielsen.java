/*
 * Nielsen hooks for the ad flow, every one with an empty body. The constructor keeps no reference
 * to the manager, and both parameter getters return null. Tracking events, foreground/background
 * changes, activity results and opt-out requests are all ignored.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.app.Activity;
import android.content.Intent;

import com.telvinex.OSMPAdMgr.VOOSMPAdInfo;
import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventInfo;
import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventListener;

import java.util.HashMap;

public class AdFlowNielsen {
    public final static String TAG = "@@@AdFlowNielsen";
    public AdFlowNielsen(CAdFlowManager cAdFlowManager) {
    }


    /**
     * Callers receive null here rather than a map.
     */
    public HashMap getNielsenEnableSDKParams() {
        return null;
    }

    public HashMap getNielsenPlaylistSDKParams() {
        return null;
    }


    public void onTrackingEventForNielsen(VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID eventID,
                                          VOOSMPTrackingEventInfo eventInfo,
                                          VOOSMPAdInfo adInfo) {
    }

    public void notifyAppFgBgChange(boolean fg) {
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void NielsenOptOut(Activity optOutActivity) {
    }
}
