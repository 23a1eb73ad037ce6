/*
 * Reads the media route button drawable from the MediaRouter theme's styled attributes.
 */
package fi.lanrovia.hbx.api.client.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.ContextThemeWrapper;

import fi.lanrovia.hbx.api.client.R;

public class ColorCastUtil {

    static public Drawable getMediaRouteButtonDrawable(Context context) {
        // Style attributes of the media route button
        TypedArray a = new ContextThemeWrapper(context, R.style.Theme_MediaRouter)
                .obtainStyledAttributes(null, R.styleable.MediaRouteButton,
                        R.attr.mediaRouteButtonStyle, 0);

        // Get the drawable at styleable index 2
        Drawable drawable = a.getDrawable(2);

        // The TypedArray must be recycled after use; the drawable has already been read, so
        // returning it afterwards is unaffected.
        a.recycle();

        return drawable;
    }

}
