package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's rectangle (the SDK is not available). */
public interface voOSRect {
    int Left();

    int Top();

    int Right();

    int Bottom();
}
