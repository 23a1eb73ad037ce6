package com.telvinex.OSMPSubTitle;

import android.graphics.Typeface;
import android.view.View;

/**
 * Stand-in for the player SDK's subtitle renderer (a renderer; the SDK is not available): it draws
 * nothing and acts on no setting it is given.
 */
public class VOSubtitleRender {

    public void setSurfaceView(View view) {
    }

    public void setSubtitleTrim(String trim) {
    }

    public void setTypeface(Typeface typeface) {
    }

    public void reset() {
    }
}
