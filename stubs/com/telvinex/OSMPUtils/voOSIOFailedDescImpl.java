package com.telvinex.OSMPUtils;

import android.os.Parcel;

/** Stand-in for the player SDK's failed-download holder (the SDK is not available); parcel: reason, URL, response, payload. */
public class voOSIOFailedDescImpl implements voOSIOFailedDesc {
    private VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON mReason = VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.VOOSMP_SRC_IO_DOWNLOAD_FAIL_CONNECT;
    private String mURL;
    private String mResponse;
    private String mResponsePayload;

    public void parse(Parcel parcel) {
        parcel.setDataPosition(0);
        mReason = VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.valueOf(parcel.readInt());
        mURL = parcel.readString();
        mResponse = parcel.readString();
        mResponsePayload = parcel.readString();
    }

    @Override
    public VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON getReason() {
        return mReason;
    }

    @Override
    public String getResponse() {
        return mResponse;
    }

    @Override
    public String getURL() {
        return mURL;
    }

    public String getResponsePayload() {
        return mResponsePayload;
    }
}
