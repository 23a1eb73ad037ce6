package com.telvinex.AppPlayerCommonFeatures;

/**
 * Stand-in for the player SDK sample's playback-time listener (not available); the app only
 * creates it and hands it to the player.
 */
public class VOCommonPlayerTimeListenerImpl {
}
