package com.telvinex.OSMPPlayerImpl;

import java.util.List;

/** Stand-in for the player SDK's session data handed to the app (the SDK is not available). */
public class VOOSMPSessionDataImpl {
    private final List<String> mItems;

    public VOOSMPSessionDataImpl(List<String> items) {
        mItems = items;
    }
}
