package com.telvinex.OSMPAdMgr;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;

/**
 * Stand-in for the player SDK's web-ad chrome client (the SDK is not available): a video in the
 * ad's web view shows a blank poster instead of the default one.
 */
public class WebChromeClientCustomPoster extends WebChromeClient {

    @Override
    public Bitmap getDefaultVideoPoster() {
        return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    }
}
