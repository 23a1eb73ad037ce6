/*
 * Holds one thumbnail's image bytes, byte count, width, height and timestamp. The values are
 * filled either by the constructor or by parse from a Parcel, and the getters return the fields
 * unchanged.
 */
package com.telvinex.OSMPPlayerImpl;

import android.os.Parcel;

import com.telvinex.OSMPPlayer.VOOSMPThumbnail;

public class VOOSMPThumbnailImpl implements VOOSMPThumbnail {

    /**
     * Stays null after parse when the decoded size is zero or negative.
     */
    public byte[] tbData = null;
    public int dataSize = 0;
    public int width = 0;
    public int height = 0;
    public int timeStamp = 0;

    public VOOSMPThumbnailImpl() {

    }

    /**
     * Keeps a reference to the caller's array, not a copy.
     */
    public VOOSMPThumbnailImpl(byte[] data , int size, int width, int height, int time) {
        this.tbData = data;
        this.dataSize = size;
        this.width = width;
        this.height = height;
        this.timeStamp = time;
    }

    public int getDataSize() {

        return dataSize;
    }

    public int getHeight() {

        return height;
    }

    public byte[] getThumbnailData() {

        return tbData;
    }

    public int getTimestamp() {

        return timeStamp;
    }

    public int getWidth() {

        return width;
    }

    public boolean parse(Parcel interPlayerData) {
        if (interPlayerData == null) {
            return false;
        }

        // Rewinds so the whole Parcel is read from the start, in order: int size, byte array, int
        // width, int height, long timestamp.
        interPlayerData.setDataPosition(0);
        this.dataSize = interPlayerData.readInt();
        if (this.dataSize > 0) {
            this.tbData = new byte[dataSize];
            // Android's readByteArray fills the given array and throws if the stored length
            // differs, so the leading size must match the array that follows.
            interPlayerData.readByteArray(this.tbData);
        }

        this.width = interPlayerData.readInt();
        this.height = interPlayerData.readInt();
        // Narrowing the long to int keeps only its low 32 bits.
        this.timeStamp = (int)interPlayerData.readLong();

        return  true;
    }
}
