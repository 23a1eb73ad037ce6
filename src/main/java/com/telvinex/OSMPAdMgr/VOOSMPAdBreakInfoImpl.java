/*
 * Describes one ad break: its placement type, its count of standalone ads, and whether it contains
 * an ad pod. The constructor sets all three, and the interface getters read them back. Each
 * is-roll check compares the stored type with one constant, so a break built with
 * VO_OSMP_AD_BREAK_TYPE_MAX or null answers false to all three. The nested enum turns integer
 * break codes into types.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOOSMPAdBreakInfoImpl implements VOOSMPAdBreakInfo {
    public static final String TAG = "@@@VOOSMPAdBreakInfoImpl";

    /**
     * These fields are public and mutable, so code holding this object can change the type after
     * construction, and the is-roll checks will follow the change.
     */
    public VOOSMP_AD_BREAK_TYPE mBreakType;
    public boolean mHasAdPod = false;
    public int mNumStandaloneAd = 0;

    public VOOSMPAdBreakInfoImpl(VOOSMP_AD_BREAK_TYPE type,int numAds,boolean hasAdPods)
    {
        mBreakType = type;
        mNumStandaloneAd = numAds;
        mHasAdPod = hasAdPods;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.telvinex.OSMPAdMgr.VOOSMPAdBreakInfo#getNumStandaloneAd()
     */
    @Override
    public int getNumStandaloneAd() {
        return mNumStandaloneAd;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telvinex.OSMPAdMgr.VOOSMPAdBreakInfo#hasAdPod()
     */
    @Override
    public boolean hasAdPod() {
        return mHasAdPod;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telvinex.OSMPAdMgr.VOOSMPAdBreakInfo#isMidroll()
     */
    @Override
    public boolean isMidroll() {
        return (mBreakType == VOOSMP_AD_BREAK_TYPE.VO_OSMP_AD_BREAK_MID_ROLL);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telvinex.OSMPAdMgr.VOOSMPAdBreakInfo#isPostroll()
     */
    @Override
    public boolean isPostroll() {
        return (mBreakType == VOOSMP_AD_BREAK_TYPE.VO_OSMP_AD_BREAK_POST_ROLL);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.telvinex.OSMPAdMgr.VOOSMPAdBreakInfo#isPreroll()
     */
    @Override
    public boolean isPreroll() {
        return (mBreakType == VOOSMP_AD_BREAK_TYPE.VO_OSMP_AD_BREAK_PRE_ROLL);
    }

    public enum VOOSMP_AD_BREAK_TYPE {
        VO_OSMP_AD_BREAK_PRE_ROLL (0x00), /*< pre-roll */
        VO_OSMP_AD_BREAK_MID_ROLL (0x01), /*< mid-roll */
        VO_OSMP_AD_BREAK_POST_ROLL (0x02), /*< post-roll */

        /**
         * This is the fallback for unmatched codes. Because its value is -1, valueOf(-1) also
         * returns it, but without logging an error.
         */
        VO_OSMP_AD_BREAK_TYPE_MAX (-1);

        public int mValue;

        VOOSMP_AD_BREAK_TYPE(int value) { mValue = value; }

        /**
         * Scans the constants for a matching code. An unmatched id, such as 5, is logged under the
         * outer class tag and returns VO_OSMP_AD_BREAK_TYPE_MAX, so callers never receive null.
         */
        public static VOOSMP_AD_BREAK_TYPE valueOf(int id) {
            for (int i = 0; i < VOOSMP_AD_BREAK_TYPE.values().length; i++) {
                if (VOOSMP_AD_BREAK_TYPE.values()[i].getValue() == id) {
                    return VOOSMP_AD_BREAK_TYPE.values()[i];
                }
            }
            voLog.e(TAG, "VOOSMP_AD_BREAK_TYPE does not match. id = " + id);
            return VO_OSMP_AD_BREAK_TYPE_MAX;
        }
        public int getValue() { return mValue; }
    }
}
