package com.google.android.displaybitmaps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

/**
 * A subclass of {@link ImageResizer} that loads images into views with Glide, appending the target image size to the
 * image URL.
 */
public class ImageFetcher extends ImageResizer {
    public static final String TAG = "ImageFetcher";

    /**
     * Initialize providing a single target image size; the image is resized uniformly.
     */
    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
        init(context);
    }

    /**
     * Initialize providing a target image width and height
     */
    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
        init(context);
    }

    /**
     * Simple network connection check.
     *
     * @param context
     */
    private void checkConnection(Context context) {
        // Only logs when offline; construction still succeeds and loads are still attempted.
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Log.e(TAG, "checkConnection - no connection found");
        }
    }

    /**
     * Simple initialization method called by constructors.
     *
     * @param context The context to use
     */
    private void init(Context context) {
        checkConnection(context);
    }

    /**
     * Returns null when the view shows no bitmap, or a TransitionDrawable whose second layer is
     * not a BitmapDrawable raises ClassCastException.
     */
    public static Bitmap getCurrentBitmapDrawable(ImageView imageView) {
        Drawable drawable = null;
        BitmapDrawable bitmapDrawable = null;

        drawable = imageView.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            drawable = imageView.getDrawable();
            bitmapDrawable = ((BitmapDrawable) drawable);
        } else if (drawable instanceof TransitionDrawable) {
            // The second layer is the drawable being transitioned to.
            final Drawable currentDrawable = ((TransitionDrawable) drawable)
                    .getDrawable(1);
            bitmapDrawable = (BitmapDrawable) currentDrawable;
        }

        if (bitmapDrawable == null) {
            return null;
        }
        return bitmapDrawable.getBitmap();
    }

    /**
     * Loads the image at the given URL into the view, with placeholder and scale type handling enabled.
     *
     * @param data The image URL
     */
    public void loadImage(Object data, ImageView imageView) {
        loadImage(data, imageView, true);
    }

    public void loadImage(Object data, final ImageView imageView, final boolean crossfadeEnabled) {
        // A null URL or an empty string leaves the view untouched; any non-String data fails the
        // cast below, outside the try block.
        if (null == data) {
            return;
        }

        if (((String) data).isEmpty()) {
            return;
        }

        // Any failure while building the URI or starting the request is logged and swallowed, so
        // the view keeps whatever it showed before.
        try {
            final Uri.Builder builder = Uri.parse((String) data).buildUpon();
            // A zero dimension is left out of the query, so a fetcher made with width 0 sends only
            // height, e.g. "?height=200".
            if (0 != mImageWidth) {
                builder.appendQueryParameter("width", String.valueOf(mImageWidth));
            }
            if (0 != mImageHeight) {
                builder.appendQueryParameter("height", String.valueOf(mImageHeight));
            }
            // The uniform flag is sent only when both sizes are positive.
            if (mImageHeight > 0 && mImageWidth > 0) {
                builder.appendQueryParameter("uniform", String.valueOf(mUniform)).build();
            }
            String url = builder.toString();

            // Use glide to get the bitmap.
            DrawableRequestBuilder requestBuilder = Glide.with(mContext).load(url);

            // The original scale type is captured before forcing FIT_XY so the listener can put it
            // back after the load.
            final ImageView.ScaleType orgScaleType = imageView.getScaleType();
            if (orgScaleType != ImageView.ScaleType.FIT_XY && crossfadeEnabled) {
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            }

            // A resource id takes precedence over a loading bitmap; with crossfade disabled no
            // placeholder is set at all.
            if (0 != mLoadingResource && crossfadeEnabled) {
                requestBuilder.placeholder(mLoadingResource);
            } else if (null != mLoadingBitmap && crossfadeEnabled) {
                requestBuilder.placeholder(new BitmapDrawable(mContext.getResources(), mLoadingBitmap));
            }

            if (crossfadeEnabled) {
                // Restore the original scale type once loading ends either way.
                requestBuilder.listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String url, Target<GlideDrawable> target,
                            boolean isFirstResource) {
                        Log.e(TAG, "Glide image load exception: " + e);
                        imageView.setScaleType(orgScaleType);
                        // Returning false lets Glide go on with its own error and result handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                            boolean isFromMemoryCache, boolean isFirstResource) {
                        imageView.setScaleType(orgScaleType);
                        return false;
                    }
                });
            }

            // Without crossfade the scale type is never changed, so no listener is needed to
            // restore it.
            requestBuilder.into(imageView);
        } catch (Exception e) {
            Log.e(TAG, "Exception while building URI.", e);
            return;
        }
    }
}
