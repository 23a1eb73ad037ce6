package com.google.android.displaybitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Base of the image loaders: holds the placeholder shown while an image loads.
 */
public class ImageWorker {
    protected Bitmap mLoadingBitmap;
    protected int mLoadingResource;

    protected ImageWorker(Context context) {
    }

    /**
     * Set placeholder image to be shown while the image is loading.
     *
     * @param resId Drawable resource id of the placeholder
     */
    public void setLoadingImage(int resId) {
        mLoadingResource = resId;
    }
}
