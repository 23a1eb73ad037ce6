package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's bitrate-adaptation threshold (the SDK is not available). */
public interface voOSSrcBAThreshold {
    int getUpper();

    int getLower();
}
