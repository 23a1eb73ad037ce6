package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's thumbnail type (the SDK is not available). */
public interface VOOSMPThumbnail {
}
