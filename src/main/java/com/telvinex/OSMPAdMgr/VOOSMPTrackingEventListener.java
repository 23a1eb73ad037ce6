package com.telvinex.OSMPAdMgr;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public interface VOOSMPTrackingEventListener {

    /**
     * The numeric values are the codes exchanged with the event source; valueOf(int) depends on
     * each value being unique.
     */
    enum VO_OSMP_TRACKING_EVENT_ID
    {
        VO_OSMP_TRACKING_EVENT_OPEN_COMPLETE(0),
        VO_OSMP_TRACKING_EVENT_RUN (1),
        VO_OSMP_TRACKING_EVENT_START (2),
        VO_OSMP_TRACKING_EVENT_END(3),
        VO_OSMP_TRACKING_EVENT_STOP(4),
        VO_OSMP_TRACKING_EVENT_PAUSE(5),
        VO_OSMP_TRACKING_EVENT_UNPAUSE(6),
        VO_OSMP_TRACKING_EVENT_MUTE(7),
        VO_OSMP_TRACKING_EVENT_UNMUTE(8),
        VO_OSMP_TRACKING_EVENT_SEEK(9),
        VO_OSMP_TRACKING_EVENT_SEEK_END(10),
        VO_OSMP_TRACKING_EVENT_SKIP_AD(11),
        VO_OSMP_TRACKING_EVENT_FULLSCREEN(12),
        VO_OSMP_TRACKING_EVENT_EXIT_FULLSCREEN(13),
        VO_OSMP_TRACKING_EVENT_ERROR(14),
        VO_OSMP_TRACKING_EVENT_REACHED_AD_POSITION_MS(15),
        VO_OSMP_TRACKING_EVENT_VIEWED_AD_DURATION_PCT(16),
        VO_OSMP_TRACKING_EVENT_SUSPEND(17),
        VO_OSMP_TRACKING_EVENT_RESUME(18),
        VO_OSMP_TRACKING_EVENT_BUF_START(19),
        VO_OSMP_TRACKING_EVENT_BUF_END (20),
        VO_OSMP_TRACKING_EVENT_CLICK_THROUGH(21),
        VO_OSMP_TRACKING_EVENT_CLOSE(22),
        VO_OSMP_TRACKING_EVENT_HEARTBEAT(23),
        VO_OSMP_TRACKING_EVENT_CAPTION_ON(24),
        VO_OSMP_TRACKING_EVENT_CAPTION_OFF(25),
        /**
         * -1 marks "unknown": it is what valueOf returns when no value matches, and it is the
         * default type of a new tracking event info object.
         */
        VO_OSMP_TRACKING_EVENT_ID_MAX(-1);
        

        public int mValue = 0;
        VO_OSMP_TRACKING_EVENT_ID(int Value) {
            mValue = Value;
        }

        /**
         * Returns the event ID with the given value, or VO_OSMP_TRACKING_EVENT_ID_MAX if none matches.
         */
        public static VO_OSMP_TRACKING_EVENT_ID valueOf(int value) {
            // Linear search through values(). Each values() call returns a new array copy, so the
            // loop copies the array on every pass; that is acceptable for about 27 constants.
            for (int i = 0; i < values().length; i++) {
                if (values()[i].getValue() == value) {
                    return values()[i];
                }
            }
            // An unknown id is logged and mapped to ID_MAX rather than thrown, so callers must
            // check for ID_MAX. Calling valueOf(-1) returns ID_MAX with no log entry, because -1
            // is ID_MAX's own value.
            voLog.e("@@@VOOSMPTrackingEventListener", "VO_OSMP_TRACKING_EVENT_ID does not match. id = " + value);
            return VO_OSMP_TRACKING_EVENT_ID_MAX;
        }

        public int getValue() {
            return mValue;
        }
    }
    
    /**
     * Callback used to notify the current tracking event type.
     * 
     * @param type The current tracking event type.
     * @param voOSMPTrackingEventInfo The current tracking event info.
     * @return the return code
     * @see VO_OSMP_TRACKING_EVENT_ID
     */
    VOOSMPAdType.VO_OSMP_AD_RETURN_CODE onTrackingEvent(VO_OSMP_TRACKING_EVENT_ID type, VOOSMPTrackingEventInfo voOSMPTrackingEventInfo);

   /**
    * Whether the listener handles VAST events.
    *
    * @see #onTrackingEvent(VO_OSMP_TRACKING_EVENT_ID, VOOSMPTrackingEventInfo)
    */
   boolean handleVASTEvents();
}
