/*
 * A Guava Function that maps an item to an image choice; the selectors here return ImageInfo or
 * null.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.widget.ImageView
import com.google.common.base.Function

interface ImageSelector : Function<Any?, Any?> {
    class ImageInfo(val uri: Uri, val scaleType: ImageView.ScaleType)
}
