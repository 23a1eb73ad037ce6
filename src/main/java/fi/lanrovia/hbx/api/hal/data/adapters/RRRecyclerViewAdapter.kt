/*
 * Base RecyclerView adapter for lists of HAL media items. It holds the inflater, the image fetcher
 * and a layout selector that subclasses use to choose and inflate item layouts. initAdapter
 * replaces the shared default selector and sets the fetcher, so it should run before rows are
 * created. Clicks come back through onClick, which finds the row's view holder from view tags and
 * passes Media or MediaBucket items to the registered listener. On its own this class only builds
 * the empty-view holder, so concrete adapters override view creation, binding and item counts.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter

import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmField

import org.koin.core.KoinComponent

abstract class RRRecyclerViewAdapter(context: Context?) : RecyclerView.Adapter<MediaItemViewHolder<HalResource>>(), ReadableRepresentationAdapter, KoinComponent {
    @JvmField
    protected val mInflater: LayoutInflater
    @JvmField
    protected var mImageFetcher: ImageFetcher? = null
    private var onItemClickListener: OnItemClickListener? = null
    /**
     * Until this is called, mMediaLayoutSelector is the shared default instance and mImageFetcher
     * is null.
     */
    override fun initAdapter(mediaLayoutSelector: MediaLayoutSelector, imageFetcher: ImageFetcher?) {
        mMediaLayoutSelector = mediaLayoutSelector
        mImageFetcher = imageFetcher
    }

    /**
     * Fetched from Koin on first access and then cached; the NONE mode means the first access is
     * not synchronized.
     */
    val channelMediaHolder: ChannelMediaHolder by lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<ChannelMediaHolder>()
    }
    /**
     * Holds the shared companion selector until initAdapter swaps in the caller's one.
     */
    @JvmField
    protected var mMediaLayoutSelector: MediaLayoutSelector = defaultLayoutSelector // Shared selector until initAdapter is called

    /**
     * Adds items to adapter
     */
    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
// this method should be override
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Every position maps to the selector's default layout; subclasses override this to choose a
     * layout per item.
     */
    override fun getItemViewType(position: Int): Int {
        return mMediaLayoutSelector.getDefaultLayoutResource()
    }

    /**
     * Accepts both tagging schemes: a row view tagged with its holder, or a child view (such as
     * the play button in RecordingsMediaRVAdapter) tagged with the row view, whose own tag is the
     * holder.
     */
    open fun onClick(v: View) {
        val tag = v.tag
        val holder = if (tag is MediaItemViewHolder<*>) {
            tag
        } else {
            (tag as View).tag as? MediaItemViewHolder<*>
        }
        // Without a listener the click is dropped after the holder lookup.
        val listener = onItemClickListener ?: return
        // The callback depends on the item's type, and any other HalResource type gets no
        // callback; layoutPosition is the row's current position on screen.
        if (holder!!.mediaItem is Media) {
            listener.onMediaItemClick(v, holder.mediaItem as Media, holder.layoutPosition)
        } else if (holder.mediaItem is MediaBucket) {
            listener.onBucketItemClick(v, holder.mediaItem as MediaBucket, holder.layoutPosition)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaItemViewHolder<HalResource> {
        // Any viewType other than EMPTY_VIEW throws, so subclasses that return layout ids from
        // getItemViewType must override this.
        if (viewType == EMPTY_VIEW) return EmptyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.empty_view, parent, false)
        )
        else throw IllegalArgumentException("Only type empty view is supported")
    }

    fun setOnClickListener(onClickListener: OnItemClickListener?) {
        onItemClickListener = onClickListener
    }

    interface OnItemClickListener {
        fun onMediaItemClick(v: View, media: Media, position: Int)
        fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int)
    }

    inner class EmptyViewHolder(itemView: View) : MediaItemViewHolder<HalResource>(itemView)

    companion object {
        const val EMPTY_VIEW = 1000;
        /**
         * A single selector instance shared by every adapter that has not yet had initAdapter
         * called.
         */
        private val defaultLayoutSelector = MediaLayoutSelector()
    }

    init {
        mInflater = LayoutInflater.from(context)
    }
}
