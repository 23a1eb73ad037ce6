package com.telvinex.OSMPAdMgr;

import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;
import com.telvinex.AppPlayerCommonFeatures.voLog;

/**
 * This is the event listener class
 */
public interface VOOSMPAdEventListener {
    public enum VO_OSMP_AD_EVENT_ID {
        VO_OSMP_AD_EVENT_AD_BREAK_START        (0x00), /**< the Ad break start point */
        VO_OSMP_AD_EVENT_AD_BREAK_END        (0x01), /**< the Ad break end point */
        VO_OSMP_AD_EVENT_AD_POD_START           (0x02), /**< the Ad Pod start point */
        VO_OSMP_AD_EVENT_AD_POD_END             (0x03), /**< the Ad Pod end point */
        VO_OSMP_AD_EVENT_AD_START               (0x04), /**< an Ad start point */
        VO_OSMP_AD_EVENT_AD_END                 (0x05), /**< an Ad end point */
        VO_OSMP_AD_EVENT_AD_CUE_POINTS          (0x06), /**< the Ad cue points */
        VO_OSMP_AD_EVENT_SDK_EVENT              (0x07), /**< an SDK event */
        VO_OSMP_AD_EVENT_NO_AD_VAST             (0x08),  /**< a VAST Ad fail in process */

        /**
         * Sentinel for unmatched ids; -1 never collides with the non-negative real ids from 0x00
         * to 0x08.
         */
        VO_OSMP_AD_EVENT_ID_MAX                 (-1);   /**< max ad event id */

        public int mValue;

        VO_OSMP_AD_EVENT_ID(int value) { mValue = value; }

        /**
         * Unknown ids are logged and mapped to VO_OSMP_AD_EVENT_ID_MAX; callers never get null
         * from this lookup.
         */
        public static VO_OSMP_AD_EVENT_ID valueOf(int id) {
            for (int i = 0; i < VO_OSMP_AD_EVENT_ID.values().length; i++) {
                if (VO_OSMP_AD_EVENT_ID.values()[i].getValue() == id) {
                    return VO_OSMP_AD_EVENT_ID.values()[i];
                }
            }
            voLog.e("@@@VOOSMPAdEventListener", "VO_OSMP_AD_EVENT_ID does not match. id = " + id);
            return VO_OSMP_AD_EVENT_ID_MAX;
        }
        public int getValue() { return mValue; }
    }

    /**
     * Event Listener callback.
     * 
     * @param nID the event id.
     * @param pEventData the event data object.
     * 
     * @return the return code. 
     */
    VO_OSMP_AD_RETURN_CODE onAdEvent(VO_OSMP_AD_EVENT_ID nID, VOOSMPAdEventInfo pEventData);
}
