package com.telvinex.OSMPPlayer;

import android.graphics.Rect;

/** Stand-in for the player SDK's thumbnail-URI type (the SDK is not available). */
public interface VOOSMPThumbnailURI {
    int getDuration();

    Rect getRect();

    long getTimestamp();

    String getURI();
}
