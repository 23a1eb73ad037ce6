package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's SEI picture-timing type (the SDK is not available). */
public interface voOSSEIPicTiming {
}
