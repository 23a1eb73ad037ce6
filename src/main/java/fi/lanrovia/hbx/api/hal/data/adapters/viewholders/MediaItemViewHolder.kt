/*
 * Abstract RecyclerView holder that remembers the HAL resource last bound to it, so subclasses can
 * override bind to fill their views.
 */
package fi.lanrovia.hbx.api.hal.data.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

/**
 * Base class for media item view holders
 */
abstract class MediaItemViewHolder<T : HalResource>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField
    var mediaItem: T? = null

    open fun bind(vh: MediaItemViewHolder<T>, item: T) {
        // An override that does not call super leaves mediaItem at its earlier value, or null if
        // nothing was bound yet.
        mediaItem = item
    }
}
