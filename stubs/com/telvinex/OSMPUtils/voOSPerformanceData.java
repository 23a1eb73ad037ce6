package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's decoder performance query (the SDK is not available). */
public interface voOSPerformanceData {
    int CodecType();

    int BitRate();

    int VideoWidth();

    int VideoHeight();

    int ProfileLevel();

    int FPS();
}
