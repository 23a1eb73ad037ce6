package com.google.android.displaybitmaps.util;

import android.content.Context;

/**
 * A simple subclass of {@link ImageWorker} that holds the target image width and height.
 */
public class ImageResizer extends ImageWorker {
    public static final String TAG = "ImageResizer";
    public Context mContext;
    // Target image width and height.
    public int mImageWidth;
    public int mImageHeight;
    /**
     * Kept as a string because it is appended verbatim as a URL query value.
     */
    public String mUniform = "false";

    /**
     * Initialize without a target image size.
     *
     * @param context
     */
    public ImageResizer(Context context) {
        super(context);
        // Zero means "no size"; the fetcher omits zero dimensions from the URL.
        setImageSize(0, 0);
        mContext = context;
    }

    /**
     * Initialize providing a single target image size; the image is resized uniformly.
     *
     * @param context
     * @param imageSize
     */
    public ImageResizer(Context context, int imageSize) {
        super(context);
        setImageSize(imageSize);
        mContext = context;
    }

    /**
     * Initialize providing a target image width and height.
     *
     * @param context
     * @param imageWidth
     * @param imageHeight
     */
    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        super(context);
        setImageSize(imageWidth, imageHeight);
        mContext = context;
    }

    /**
     * @return the mImageHeight
     */
    public int getImageHeight() {
        return mImageHeight;
    }

    /**
     * @return the mImageWidth
     */
    public int getImageWidth() {
        return mImageWidth;
    }

    /**
     * Set the target image width and height to the same size and resize uniformly.
     *
     * @param size
     */
    public void setImageSize(int size) {
        setImageSize(size, size);
        // Setting a single size always turns uniform on; calling the two-argument setter
        // afterwards does not reset it.
        mUniform = "true";
    }

    /**
     * Set the target image width and height.
     *
     * @param width
     * @param height
     */
    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /**
     * Set if image must uniformly resized or not
     *
     * @param uniform
     */
    public void setUniform(boolean uniform) {
        mUniform = uniform ? "true" : "false";
    }
}
