package com.telvinex.OSMPUtils;

import android.os.Parcel;

/**
 * Stand-in for the player SDK's downloaded-playlist report holder (the SDK is not available);
 * parcel: root URL, URL, new URL, data bytes, playlist type, error type, error code.
 */
public class voOSPlaylistDataImpl {
    private String mRootUrl;
    private String mUrl;
    private String mNewUrl;
    private byte[] mData = new byte[0];
    private voOSType.VOOSMP_SRC_PLAYLIST_TYPE mPlaylistType = voOSType.VOOSMP_SRC_PLAYLIST_TYPE.VOOSMP_SRC_PLAYLIST_MASTER;
    private voOSType.VOOSMP_SRC_ERROR_TYPE mErrorType = voOSType.VOOSMP_SRC_ERROR_TYPE.VOOSMP_SRC_ERROR_NONE;
    private int mErrorCode;

    public void parse(Parcel parcel) {
        mRootUrl = parcel.readString();
        mUrl = parcel.readString();
        mNewUrl = parcel.readString();
        mData = parcel.createByteArray();
        mPlaylistType = voOSType.VOOSMP_SRC_PLAYLIST_TYPE.valueOf(parcel.readInt());
        mErrorType = voOSType.VOOSMP_SRC_ERROR_TYPE.valueOf(parcel.readInt());
        mErrorCode = parcel.readInt();
    }

    public String getSZRootUrl() {
        return mRootUrl;
    }

    public String getSZUrl() {
        return mUrl;
    }

    public String getSZNewUrl() {
        return mNewUrl;
    }

    public byte[] getData() {
        return mData;
    }

    public int getDataSize() {
        return mData.length;
    }

    public voOSType.VOOSMP_SRC_PLAYLIST_TYPE getPlaylistType() {
        return mPlaylistType;
    }

    public voOSType.VOOSMP_SRC_ERROR_TYPE getErrorType() {
        return mErrorType;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
