package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * Stand-in for the player SDK's chunk report holder (the SDK is not available); it reads the
 * fields from the parcel in the order of voOSChunkInfo.
 */
public class voOSChunkInfoImpl implements voOSChunkInfo {
    private int mType;
    private String mRootUrl;
    private String mUrl;
    private long mStartTime;
    private long mDuration;
    private long mTimeScale;
    private voOSType.VOOSMP_SRC_ERROR_TYPE mErrorType = voOSType.VOOSMP_SRC_ERROR_TYPE.VOOSMP_SRC_ERROR_NONE;
    private int mErrorCode;
    private long mChunkID;
    private long mDownloadTime;
    private long mDownloadSize;
    private int mBitrate;

    public void parse(Parcel parcel) {
        mType = parcel.readInt();
        mRootUrl = parcel.readString();
        mUrl = parcel.readString();
        mStartTime = parcel.readLong();
        mDuration = parcel.readLong();
        mTimeScale = parcel.readLong();
        mErrorType = voOSType.VOOSMP_SRC_ERROR_TYPE.valueOf(parcel.readInt());
        mErrorCode = parcel.readInt();
        mChunkID = parcel.readLong();
        mDownloadTime = parcel.readLong();
        mDownloadSize = parcel.readLong();
        mBitrate = parcel.readInt();
    }

    @Override
    public int Type() {
        return mType;
    }

    @Override
    public String RootUrl() {
        return mRootUrl;
    }

    @Override
    public String Url() {
        return mUrl;
    }

    @Override
    public long StartTime() {
        return mStartTime;
    }

    @Override
    public long Duration() {
        return mDuration;
    }

    @Override
    public long TimeScale() {
        return mTimeScale;
    }

    @Override
    public voOSType.VOOSMP_SRC_ERROR_TYPE ErrorType() {
        return mErrorType;
    }

    @Override
    public int ErrorCode() {
        return mErrorCode;
    }

    @Override
    public long ChunkID() {
        return mChunkID;
    }

    @Override
    public long DownloadTime() {
        return mDownloadTime;
    }

    @Override
    public long DownloadSize() {
        return mDownloadSize;
    }

    @Override
    public int Bitrate() {
        return mBitrate;
    }
}
