package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's video performance figures (the SDK is not available). */
public interface voOSVideoPerformance {
    int LastTime();

    int SourceTimeNum();

    int CodecTimeNum();

    int RenderTimeNum();

    int JitterNum();

    int CPULoad();
}
