package com.telvinex.OSMPPlayer;

/** Stand-in for the player SDK's 360-video view type (the SDK is not available). */
public interface VOOSMPSphericalVideoView {
}
