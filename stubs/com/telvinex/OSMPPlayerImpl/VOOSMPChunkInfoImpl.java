package com.telvinex.OSMPPlayerImpl;

/** Stand-in for the player SDK's chunk report handed to the app (the SDK is not available). */
public class VOOSMPChunkInfoImpl {
    private final int mType;
    private final String mRootUrl;
    private final String mUrl;
    private final long mStartTime;
    private final long mDuration;
    private final long mTimeScale;
    private final int mErrorType;
    private final int mErrorCode;
    private final long mChunkID;
    private final long mDownloadTime;
    private final long mDownloadSize;
    private final int mBitrate;

    public VOOSMPChunkInfoImpl(int type, String rootUrl, String url, long startTime, long duration, long timeScale,
                               int errorType, int errorCode, long chunkID, long downloadTime, long downloadSize, int bitrate) {
        mType = type;
        mRootUrl = rootUrl;
        mUrl = url;
        mStartTime = startTime;
        mDuration = duration;
        mTimeScale = timeScale;
        mErrorType = errorType;
        mErrorCode = errorCode;
        mChunkID = chunkID;
        mDownloadTime = downloadTime;
        mDownloadSize = downloadSize;
        mBitrate = bitrate;
    }
}
