/*
 * Holds ad cue points as a float array. setAdCuePoints fills it and getAdCuePoints returns it;
 * until a non-empty array is set, the getter returns null.
 */
package com.telvinex.OSMPAdMgr;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOOSMPAdCuePointsInfoImpl implements VOOSMPAdCuePointsInfo {
    public static final String TAG = "@@@VOOSMPAdCuePointsInfoImpl";
    public float[] mAdCuePoints = null;
    public VOOSMPAdCuePointsInfoImpl()
    {
    }

    @Override
    public float[] getAdCuePoints() {
        return mAdCuePoints;
    }

    public void setAdCuePoints(float[] arr)
    {
        // Null or empty input is ignored and any earlier points stay. Otherwise the values are
        // copied into a new array.
        if(arr == null || arr.length == 0)
            return;
        int nPoints = arr.length;
        voLog.i(TAG, "setAdCuePoints: " + nPoints);
        mAdCuePoints = new float[nPoints];
        for (int i=0; i<nPoints; i++) {
            mAdCuePoints[i] = arr[i];
            voLog.i(TAG, "mAdCuePoints["+i+"] = "+mAdCuePoints[i]);
        }
    }

}
