package com.telvinex.OSMPSubTitle;

import android.graphics.Typeface;
import android.view.View;

/**
 * Stand-in for the player SDK's subtitle renderer (a renderer; the SDK is not available): it draws
 * nothing and only keeps the view, trim text and typeface it is given.
 */
public class VOSubtitleRender {
    private View mView;
    private String mTrim;
    private Typeface mTypeface;

    public void setSurfaceView(View view) {
        mView = view;
    }

    public void setSubtitleTrim(String trim) {
        mTrim = trim;
    }

    public void setTypeface(Typeface typeface) {
        mTypeface = typeface;
    }

    public void reset() {
        mTrim = null;
        mTypeface = null;
    }
}
