package com.nielsen.app.sdk;

/** Stand-in for the Nielsen measurement SDK (not served here; a measurement service, which is not reached): its event callback. */
public interface IAppNotifier {
    void onAppSdkEvent(long timestamp, int eventCode, String eventMessage);
}
