package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPUtils.voOSSEIPicTiming;

/** Stand-in for the player SDK's SEI picture timing handed to the app (the SDK is not available). */
public class VOOSMPSEIPicTimingImpl {
    private final voOSSEIPicTiming mTiming;

    public VOOSMPSEIPicTimingImpl(voOSSEIPicTiming timing) {
        mTiming = timing;
    }
}
