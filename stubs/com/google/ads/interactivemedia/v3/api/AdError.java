package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): an ad error. */
public interface AdError {

    enum AdErrorType {
    }

    enum AdErrorCode {
    }

    AdErrorType getErrorType();

    AdErrorCode getErrorCode();

    int getErrorCodeNumber();

    String getMessage();
}
