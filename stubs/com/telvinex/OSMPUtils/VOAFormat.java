package com.telvinex.OSMPUtils;

import android.os.Parcel;

/** Stand-in for the player SDK's audio format query (the SDK is not available); parcel: codec, sample rate, channels. */
public class VOAFormat {
    public final String codec;
    public final int sampleRate;
    public final int channelCount;

    public VOAFormat(String codec, int sampleRate, int channelCount) {
        this.codec = codec;
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public static VOAFormat parse(Parcel parcel) {
        if (parcel == null) {
            return null;
        }
        parcel.setDataPosition(0);
        return new VOAFormat(parcel.readString(), parcel.readInt(), parcel.readInt());
    }
}
