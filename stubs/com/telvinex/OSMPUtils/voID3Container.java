package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's timed-tag (ID3) store (the SDK is not available). */
public interface voID3Container {
    void onRequest(int id, int param1, int param2, Object obj);

    String getThumbnailByTime(int time);

    void reset();

    void setID3Listener(voCustomerTagWrap.onID3Listener listener);
}
