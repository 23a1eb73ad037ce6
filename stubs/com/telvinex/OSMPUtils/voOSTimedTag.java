package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's timed tag (ID3 and the like; the SDK is not available). */
public interface voOSTimedTag {
    long TimeStamp();

    byte[] Data();
}
