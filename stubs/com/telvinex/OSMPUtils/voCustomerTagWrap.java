package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's customer-tag (ID3) callback holder (the SDK is not available). */
public class voCustomerTagWrap {

    public interface onID3Listener {
        int onSendID3Event(int id, int param1, int param2, Object obj);
    }
}
