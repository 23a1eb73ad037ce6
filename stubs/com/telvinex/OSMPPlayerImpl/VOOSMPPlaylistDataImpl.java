package com.telvinex.OSMPPlayerImpl;

/** Stand-in for the player SDK's downloaded-playlist report handed to the app (the SDK is not available). */
public class VOOSMPPlaylistDataImpl {
    private final String mRootUrl;
    private final String mUrl;
    private final String mNewUrl;
    private final byte[] mData;
    private final int mDataSize;
    private final int mPlaylistType;
    private final int mErrorType;
    private final int mErrorCode;

    public VOOSMPPlaylistDataImpl(String rootUrl, String url, String newUrl, byte[] data, int dataSize,
                                  int playlistType, int errorType, int errorCode) {
        mRootUrl = rootUrl;
        mUrl = url;
        mNewUrl = newUrl;
        mData = data;
        mDataSize = dataSize;
        mPlaylistType = playlistType;
        mErrorType = errorType;
        mErrorCode = errorCode;
    }
}
