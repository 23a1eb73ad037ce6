package com.telvinex.OSMPUtils;

import android.os.Parcel;

import java.util.ArrayList;

/** Stand-in for the player SDK's session-data holder (HLS session data; the SDK is not available); parcel: a string list. */
public class voOSSessionDataImpl {
    private final ArrayList<String> mItems = new ArrayList<>();

    public static voOSSessionDataImpl parse(Parcel parcel) {
        parcel.setDataPosition(0);
        voOSSessionDataImpl data = new voOSSessionDataImpl();
        parcel.readStringList(data.mItems);
        return data;
    }

    public ArrayList<String> getItems() {
        return mItems;
    }
}
