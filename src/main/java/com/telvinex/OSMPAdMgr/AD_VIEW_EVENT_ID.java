/*
 * Maps integer ad-view event codes to named constants and back. Each constant carries its code,
 * and valueOf scans all the constants to find the one whose code matches.
 */
package com.telvinex.OSMPAdMgr;

/*
 * ad view's event id
 */
public enum AD_VIEW_EVENT_ID {
    AD_VIEW_EVENT_AD_LOADED(0),
    AD_VIEW_EVENT_AD_START(1),
    AD_VIEW_EVENT_AD_STOP(2),
    AD_VIEW_EVENT_AD_END(3),
    AD_VIEW_EVENT_AD_ERROR(4),
    AD_VIEW_EVENT_AD_DURATION(5),
    AD_VIEW_EVENT_AD_SKIP(6),
    AD_VIEW_EVENT_AD_POSITION(7),
    AD_VIEW_EVENT_AD_PAUSE(8),
    AD_VIEW_EVENT_AD_MUTE(9),

    AD_VIEW_EVENT_MAX(Integer.MAX_VALUE);

    public int value;

    AD_VIEW_EVENT_ID(int value) {
        this.value = value;
    }

    /**
     * Overloads the built-in valueOf(String) with a linear scan over the codes. An unknown ID such
     * as 42 returns AD_VIEW_EVENT_MAX rather than null or an exception.
     */
    public static AD_VIEW_EVENT_ID valueOf(int ID) {
        for (int i = 0; i < values().length; ++i) {
            if (values()[i].getValue() == ID)
                return values()[i];
        }
        return AD_VIEW_EVENT_MAX;
    }

    public int getValue() {
        return value;
    }
}
