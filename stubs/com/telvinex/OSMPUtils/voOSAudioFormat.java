package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's audio format type (the SDK is not available). */
public interface voOSAudioFormat {
}
