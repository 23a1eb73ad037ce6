package com.telvinex.OSMPUtils;

import android.os.Parcel;

/** Stand-in for the player SDK's video format query (the SDK is not available); parcel: codec, width, height, frame rate. */
public class VOVFormat {
    public final String codec;
    public final int width;
    public final int height;
    public final double frameRate;

    public VOVFormat(String codec, int width, int height, double frameRate) {
        this.codec = codec;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
    }

    public static VOVFormat parse(Parcel parcel) {
        if (parcel == null) {
            return null;
        }
        parcel.setDataPosition(0);
        return new VOVFormat(parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readDouble());
    }
}
