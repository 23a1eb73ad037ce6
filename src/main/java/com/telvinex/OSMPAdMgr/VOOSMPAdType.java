/*
 * Defines six enums that pair each constant with an integer code, so codes received as plain ints
 * can be turned back into typed constants. Each enum adds a valueOf(int) overload beside the
 * inherited valueOf(String) and searches for the constant whose code equals the argument. When
 * none matches, it logs an error under TAG and returns that enum's last constant as a catch-all,
 * never null and never an exception.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOOSMPAdType
{
    /**
     * Tag used by every valueOf(int) lookup failure logged in this file.
     */
    public static final String TAG = "@@@VOOSMPAdType";

    public static enum VO_OSMP_AD_CREATIVE_TYPE
    {
        VO_OSMP_AD_CREATIVE_LINEAR(0),
        VO_OSMP_AD_CREATIVE_NONLINEAR(1),
        VO_OSMP_AD_CREATIVE_COMPANION(2),
        /**
         * Integer.MAX_VALUE keeps this catch-all code apart from the real codes 0 to 2; the comma
         * before the semicolon is legal Java.
         */
        VO_OSMP_AD_CREATIVE_NONE(Integer.MAX_VALUE),;

        public int mValue;

        VO_OSMP_AD_CREATIVE_TYPE(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        public static VO_OSMP_AD_CREATIVE_TYPE valueOf(int id)
        {
            VO_OSMP_AD_CREATIVE_TYPE[] temp = VO_OSMP_AD_CREATIVE_TYPE.values();

            // Fast path: when a code equals its declaration index, the id doubles as the array
            // index, e.g. id 1 gives temp[1], NONLINEAR, whose value is 1. The bounds check keeps
            // negative or large ids out of the array; Integer.MAX_VALUE falls through to the scan,
            // which still returns NONE for it.
            if (id >= 0 && id < temp.length && temp[id].getValue() == id)
            {
                return temp[id];
            }

            for (VO_OSMP_AD_CREATIVE_TYPE value : temp)
            {
                if (value.getValue() == id)
                {
                    return value;
                }
            }

            // Reached only when no constant has the code, e.g. id 3 or -1.
            voLog.e(TAG, "VO_OSMP_AD_CREATIVE_TYPE does not match. id = " + id);
            return VO_OSMP_AD_CREATIVE_NONE;
        }
    }

    public static enum VO_OSMP_AD_CALL_TYPE
    {
        VO_OSMP_AD_CALL_VAST(0),
        VO_OSMP_AD_CALL_VMAP(1),
        VO_OSMP_AD_CALL_ADSXML(2),
        VO_OSMP_AD_CALL_IMA(3),
        VO_OSMP_AD_CALL_IMADAI(4),
        /**
         * NONE has code 5 and is an ordinary matchable constant; unmatched codes fall back to
         * TYPE_MAX, not NONE.
         */
        VO_OSMP_AD_CALL_NONE(5),
        VO_OSMP_AD_CALL_MEDIATAILOR(6),

        VO_OSMP_AD_CALL_TYPE_MAX(Integer.MAX_VALUE),;

        public int mValue;

        VO_OSMP_AD_CALL_TYPE(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        public static VO_OSMP_AD_CALL_TYPE valueOf(int id)
        {
            // Linear scan in declaration order with no index shortcut; values() returns a new
            // array copy on each call.
            for (int i = 0; i < VO_OSMP_AD_CALL_TYPE.values().length; i++)
            {
                if (VO_OSMP_AD_CALL_TYPE.values()[i].getValue() == id)
                {
                    return VO_OSMP_AD_CALL_TYPE.values()[i];
                }
            }
            voLog.e(TAG, "VO_OSMP_AD_CALL_TYPE does not match. id = " + id);
            return VO_OSMP_AD_CALL_TYPE_MAX;
        }
    }

    public static enum VO_OSMP_APP_NOTIFICATION_ID
    {
        VO_OSMP_APP_NOTIFICATION_MUTE(0),
        VO_OSMP_APP_NOTIFICATION_UNMUTE(1),
        VO_OSMP_APP_NOTIFICATION_FULLSCREEN(2),
        VO_OSMP_APP_NOTIFICATION_EXIT_FULLSCREEN(3),
        VO_OSMP_APP_NOTIFICATION_CLICK_THROUGH(4),
    	VO_OSMP_APP_NOTIFICATION_VIEW_SIZE_CHANGE(5),

        VO_OSMP_APP_NOTIFICATION_ID_MAX(Integer.MAX_VALUE),;

        public int mValue;

        VO_OSMP_APP_NOTIFICATION_ID(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        public static VO_OSMP_APP_NOTIFICATION_ID valueOf(int id)
        {
            VO_OSMP_APP_NOTIFICATION_ID[] temp = VO_OSMP_APP_NOTIFICATION_ID.values();

            // Same index shortcut as the creative types: codes 0 to 5 equal their indexes, so id 5
            // returns VIEW_SIZE_CHANGE directly.
            if (id >= 0 && id < temp.length && temp[id].getValue() == id)
            {
                return temp[id];
            }

            for (VO_OSMP_APP_NOTIFICATION_ID value : temp)
            {
                if (value.getValue() == id)
                {
                    return value;
                }
            }

            voLog.e(TAG, "VO_OSMP_APP_NOTIFICATION_ID does not match. id = " + id);

            return VO_OSMP_APP_NOTIFICATION_ID_MAX;
        }
    }

    public static enum VO_OSMP_AD_ENGINE_NOTIFY_ID
    {
        VO_OSMP_AD_ENGINE_NT_CONTENTURL(0),

        /**
         * The catch-all code is -1, so valueOf(-1) finds this constant in the scan and returns it
         * without logging.
         */
        VO_OSMP_AD_ENGINE_NT_ID_MAX(-1),;

        public int mValue;

        VO_OSMP_AD_ENGINE_NOTIFY_ID(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        public static VO_OSMP_AD_ENGINE_NOTIFY_ID valueOf(int id)
        {
            for (int i = 0; i < VO_OSMP_AD_ENGINE_NOTIFY_ID.values().length; i++)
            {
                if (VO_OSMP_AD_ENGINE_NOTIFY_ID.values()[i].getValue() == id)
                {
                    return VO_OSMP_AD_ENGINE_NOTIFY_ID.values()[i];
                }
            }
            voLog.e(TAG, "VO_OSMP_AD_ENGINE_NOTIFY_ID does not match. id = " + id);
            return VO_OSMP_AD_ENGINE_NT_ID_MAX;
        }
    }

    public static enum VO_OSMP_AD_RETURN_CODE
    {
        VO_OSMP_AD_ERR_NONE(0),

        /**
         * Hex literals above 0x7FFFFFFF wrap to negative ints in Java, so these codes are
         * negative, e.g. 0X8000000E equals -2147483634.
         */
        VO_OSMP_AD_ERR_UNINITIALIZE(0X80000101),

        VO_OSMP_AD_ERR_UNKNOWN(0X8000000E),

        VO_OSMP_AD_ERR_JNI(0X8000000F),

        VO_OSMP_AD_ERR_LICENSE_FAIL(0X80000011),

        /**
         * Because -1 is matched like any other code, an input of -1 returns this constant with no
         * log line, while other unknown codes return it after logging.
         */
        VO_OSMP_AD_RETURN_CODE_MAX(-1),;

        public int value;

        VO_OSMP_AD_RETURN_CODE(int v)
        {
            this.value = v;
        }

        public int getValue()
        {
            return value;
        }

        public static VO_OSMP_AD_RETURN_CODE valueOf(int id)
        {
            for (int i = 0; i < VO_OSMP_AD_RETURN_CODE.values().length; i++)
            {
                if (VO_OSMP_AD_RETURN_CODE.values()[i].getValue() == id)
                {
                    return VO_OSMP_AD_RETURN_CODE.values()[i];
                }
            }
            voLog.e(TAG, "VO_OSMP_AD_RETURN_CODE does not match. id = " + id);
            return VO_OSMP_AD_RETURN_CODE_MAX;
        }
    }
    
    public static enum VO_OSMP_SDK_ID
    {
        VO_OSMP_SDK_ADOBE_HEARTBEAT(0),
        VO_OSMP_SDK_COMSCORE(1),
        VO_OSMP_SDK_NIELSEN(2),
        VO_OSMP_SDK_DW(3),
    	VO_OSMP_SDK_IMADAI(4),
    	VO_OSMP_SDK_MEDIATAILOR(5),

        VO_OSMP_SDK_NONE(Integer.MAX_VALUE),;

        public int mValue;

        VO_OSMP_SDK_ID(int value)
        {
            mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }

        public static VO_OSMP_SDK_ID valueOf(int id)
        {
        	VO_OSMP_SDK_ID[] temp = VO_OSMP_SDK_ID.values();

            // Codes 0 to 5 match their indexes and are found here; NONE sits at index 6 but has
            // code Integer.MAX_VALUE, so it is found only by the scan.
            if (id >= 0 && id < temp.length && temp[id].getValue() == id)
            {
                return temp[id];
            }

            for (VO_OSMP_SDK_ID value : temp)
            {
                if (value.getValue() == id)
                {
                    return value;
                }
            }

            voLog.e(TAG, "VO_OSMP_SDK_ID does not match. id = " + id);
            return VO_OSMP_SDK_NONE;
        }
    }
}
