package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's SEI picture-timing holder (the SDK is not available). */
public class voOSSEIPicTimingImpl implements voOSSEIPicTiming {
    private final int[] mFields;

    private voOSSEIPicTimingImpl(int[] fields) {
        mFields = fields;
    }

    public static voOSSEIPicTiming parse(int[] fields) {
        return new voOSSEIPicTimingImpl(fields);
    }
}
