package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's HTTP header setting (the SDK is not available). */
public interface voOSHTTPHeader {
    String getHeaderName();

    String getHeaderValue();
}
