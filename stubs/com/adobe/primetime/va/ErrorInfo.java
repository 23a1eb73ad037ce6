package com.adobe.primetime.va;

/** Stand-in for the Adobe video heartbeat SDK (not served here; an analytics service, which is not reached): an error report. */
public class ErrorInfo {
    private final String mMessage;
    private final String mDetails;

    public ErrorInfo(String message, String details) {
        mMessage = message;
        mDetails = details;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDetails() {
        return mDetails;
    }
}
