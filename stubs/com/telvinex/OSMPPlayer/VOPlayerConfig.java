package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's player-configuration lookup (the SDK is not available). */
public interface VOPlayerConfig {
    Object valueForKey(String key);
}
