/*
 * Describes a thumbnail reference made of a URI, a timestamp, a duration and an image region. The
 * Parcel constructor decodes these fields, and the no-argument constructor keeps the defaults:
 * null URI, zeros and an empty Rect.
 */
package com.telvinex.OSMPPlayerImpl;

import android.graphics.Rect;
import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnailURI;

public class VOOSMPThumbnailURIImpl implements VOOSMPThumbnailURI {

    public String m_URI = null;
    public long m_timestamp = 0;
    public int m_duration = 0;
    /**
     * Initialized here so getRect never returns null, even when the Parcel constructor got null
     * and returned early.
     */
    public Rect m_rect = new Rect();

    public VOOSMPThumbnailURIImpl() {}

    public VOOSMPThumbnailURIImpl(Parcel interPlayerData) {
        if (interPlayerData == null) {
            return;
        }
        // Reads from the start in a fixed order: string, long, int, then four ints for left, top,
        // width and height.
        interPlayerData.setDataPosition(0);
        m_URI = interPlayerData.readString();
        m_timestamp = interPlayerData.readLong();
        m_duration = interPlayerData.readInt();
        int nLeft = interPlayerData.readInt();
        int nTop = interPlayerData.readInt();
        int nWidth = interPlayerData.readInt();
        int nHeight = interPlayerData.readInt();
        // Width and height become right and bottom edges; for example, left 10 with width 100
        // gives right 110.
        m_rect = new Rect(nLeft, nTop, nLeft + nWidth, nTop + nHeight);
    }

    @Override
    public int getDuration() {
        return m_duration;
    }

    @Override
    public Rect getRect() {
        return m_rect;
    }

    @Override
    public long getTimestamp() {
        return m_timestamp;
    }

    @Override
    public String getURI() {
        return m_URI;
    }
}
