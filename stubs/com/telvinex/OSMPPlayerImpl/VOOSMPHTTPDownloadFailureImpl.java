package com.telvinex.OSMPPlayerImpl;

import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;

/** Stand-in for the player SDK's HTTP download-failure report (the SDK is not available). */
public class VOOSMPHTTPDownloadFailureImpl implements VOOSMPHTTPDownloadFailure {
    private final VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON mReason;
    private final String mResponse;
    private final String mURL;
    private final String mResponsePayload;

    public VOOSMPHTTPDownloadFailureImpl(VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason, String response, String url, String responsePayload) {
        mReason = reason;
        mResponse = response;
        mURL = url;
        mResponsePayload = responsePayload;
    }
}
