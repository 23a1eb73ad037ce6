package com.telvinex.OSMPUtils;

import android.os.Parcel;

/** Stand-in for the player SDK's rectangle holder (the SDK is not available); parcel order left, top, right, bottom. */
public class voOSRectImpl implements voOSRect {
    private final int mLeft;
    private final int mTop;
    private final int mRight;
    private final int mBottom;

    private voOSRectImpl(int left, int top, int right, int bottom) {
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
    }

    public static voOSRect parse(Parcel parcel) {
        parcel.setDataPosition(0);
        return new voOSRectImpl(parcel.readInt(), parcel.readInt(), parcel.readInt(), parcel.readInt());
    }

    @Override
    public int Left() {
        return mLeft;
    }

    @Override
    public int Top() {
        return mTop;
    }

    @Override
    public int Right() {
        return mRight;
    }

    @Override
    public int Bottom() {
        return mBottom;
    }
}
