package com.telvinex.OSMPUtils;

import java.util.Arrays;
import java.util.HashMap;

/** Stand-in for the player SDK's HDMI audio capability (the SDK is not available): encodings and plug state. */
public class VOSupportEncoding {
    private final int[] mEncodings;
    private final int mIsPlugged;

    public VOSupportEncoding(int[] encodings, int isPlugged) {
        mEncodings = encodings;
        mIsPlugged = isPlugged;
    }

    public int getIsPlugged() {
        return mIsPlugged;
    }

    /** Each AudioFormat encoding with its number as text. */
    public HashMap<Integer, String> getCapableEncodings() {
        HashMap<Integer, String> map = new HashMap<>();
        for (int encoding : mEncodings) {
            map.put(encoding, String.valueOf(encoding));
        }
        return map;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VOSupportEncoding)) {
            return false;
        }
        VOSupportEncoding other = (VOSupportEncoding) o;
        return mIsPlugged == other.mIsPlugged && Arrays.equals(mEncodings, other.mEncodings);
    }

    @Override
    public int hashCode() {
        return 31 * Arrays.hashCode(mEncodings) + mIsPlugged;
    }
}
