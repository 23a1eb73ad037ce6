/*
 * Picks a Media item's poster as a center-cropped image, or returns null when the item or its
 * posterHref is missing.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.widget.ImageView
import fi.lanrovia.hbx.api.hal.datastructures.Media

class MediaImageSelector : ImageSelector {
    fun apply(programMedia: Media?): ImageSelector.ImageInfo? {
        if (programMedia == null) return null
        return if (programMedia.posterHref != null) {
            val uri: Uri = Uri.parse(programMedia.posterHref)
            ImageSelector.ImageInfo(uri, ImageView.ScaleType.CENTER_CROP)
        } else {
            null
        }
    }

    /**
     * The generic form casts to Media?; null yields null, and a non-Media input throws
     * ClassCastException.
     */
    override fun apply(input: Any?): Any? = apply(input as Media?)
}
