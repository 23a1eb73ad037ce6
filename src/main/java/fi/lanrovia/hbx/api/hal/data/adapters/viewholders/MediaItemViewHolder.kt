package fi.lanrovia.hbx.api.hal.data.adapters.viewholders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.hal.datastructures.HalResource

/**
 * Base class for media item view holders
 */
abstract class MediaItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    @JvmField
    var mediaItem: HalResource? = null

    /**
     * Subclasses that override bind should call super so mediaItem keeps pointing at the bound
     * item.
     */
    open fun bind(vh: MediaItemViewHolder, item: HalResource) {
        mediaItem = item
    }
}
