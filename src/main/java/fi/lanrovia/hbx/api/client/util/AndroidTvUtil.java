/*
 * Helpers for Android TV screens: one detects television UI mode, the other loads a blurred, sized
 * backdrop into a leanback BackgroundManager using Glide.
 */
package fi.lanrovia.hbx.api.client.util;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.content.ContextCompat;
import androidx.leanback.app.BackgroundManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import fi.lanrovia.hbx.api.client.R;

public class AndroidTvUtil {

    /**
     * Get if this is an Android TV device or not.
     *
     * @param context to get our resources.
     * @return true if Android TV device, false otherwise.
     */
    public static boolean isTVDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // True only when the current UI mode type is television; other types such as normal or car
        // give false.
        return (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION);
    }

    public static void setBackground(Context context, final BackgroundManager backgroundManager, final Uri backdropUrl, final int backgroundWidth, final int backgroundHeight) {

        // BackgroundManager may not be available
        if (backgroundManager == null) {
            return;
        }

        // Read before the null-URL check, but only used as the Glide fallback and error image.
        Drawable defaultDrawable = ContextCompat.getDrawable(context, R.drawable.tv_default_background);
        int blurRadius = context.getResources().getInteger(R.integer.tv_background_blur);

        if (backdropUrl == null) {
            // A null backdrop clears the current background bitmap instead of showing the default
            // drawable.
            backgroundManager.setBitmap(null);
            return;
        }

        // The server gets the wanted width and the blur radius from a resource, so a width of 1920
        // appends width=1920 and blur with that radius.
        Uri imgUrl = backdropUrl.buildUpon()
                .appendQueryParameter("width", String.valueOf(backgroundWidth))
                .appendQueryParameter("blur", String.valueOf(blurRadius))
                .build();

        // The load is asynchronous; the BackgroundManager changes only when onResourceReady
        // delivers a bitmap center-cropped to the given width and height.
        Glide.with(context)
                .load(imgUrl)
                .asBitmap()
                .centerCrop()
                .fallback(defaultDrawable)
                .error(defaultDrawable)
                .into(new SimpleTarget<Bitmap>(backgroundWidth, backgroundHeight) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        backgroundManager.setBitmap(resource);
                    }
                });
    }
}
