package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's report on one downloaded chunk (the SDK is not available). */
public interface voOSChunkInfo {
    int Type();

    String RootUrl();

    String Url();

    long StartTime();

    long Duration();

    long TimeScale();

    voOSType.VOOSMP_SRC_ERROR_TYPE ErrorType();

    int ErrorCode();

    long ChunkID();

    long DownloadTime();

    long DownloadSize();

    int Bitrate();
}
