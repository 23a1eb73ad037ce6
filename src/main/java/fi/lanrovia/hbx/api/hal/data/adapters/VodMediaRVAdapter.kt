/*
 * Feeds a RecyclerView with a mixed list of VOD titles and media buckets, each drawn by its own
 * view holder type. Readable representations are turned into objects by HalObjectInstantiator, and
 * only VodMedia and MediaBucket results are kept in items. For each position, getItemViewType asks
 * the layout selector for a type from the item's class. onCreateViewHolder inflates that type's
 * layout and gets a holder from the shared viewHolderSelector, which maps VodMedia to
 * VodViewHolder and MediaBucket to BucketViewHolder. Both holders size the poster from the image
 * fetcher's dimensions, fill their text views, and either load the poster link or show a
 * placeholder. Push gestures are attached on long press only when the resource flag read in init
 * is set.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaViewHolderSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

public class VodMediaRVAdapter public constructor(private val context: Context) :
    RRRecyclerViewAdapter(context), View.OnClickListener {
    private val items: ArrayList<HalResource>
    private val pushGestureEnabled: Boolean
    /**
     * Appends without the lock used in addFromReadableRepresentation and without checking types,
     * so any HalResource passed here is shown.
     */
    public override fun add(halResources: List<HalResource>) {
        items.addAll(halResources)
    }

    public override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        // Instantiated objects of any type other than VodMedia or MediaBucket are skipped
        // silently, so the item count can be lower than the number of representations passed in.
        synchronized(items) {
            for (rr in readableRepresentations) {
                val obj: Any? = HalObjectInstantiator.getObjectFromReadableRepresentation(rr)
                if (obj is VodMedia) {
                    items.add(obj as HalResource)
                } else if (obj is MediaBucket) {
                    items.add(obj as HalResource)
                }
            }
        }
    }

    public fun getItem(position: Int): HalResource {
        return items.get(position)
    }

    public override fun getItemCount(): Int {
        return items.size
    }

    public override fun getItemId(position: Int): Long {
        // With stable ids turned on in init, the id comes from the resource link's hash when the
        // item has one; an item without a link falls back to its position, so its id changes if
        // items are inserted before it.
        return if (items.get(position)
                .resourceLink != null
        ) items.get(position).resourceLink.hashCode().toLong() else position.toLong()
    }

    public override fun getItemViewType(position: Int): Int {
        // The view type depends only on the item's runtime class, so all VodMedia items share one
        // type and all MediaBucket items share another.
        return mMediaLayoutSelector.getType(items.get(position).javaClass)
    }

    public override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        holder.bind(holder, getItem(position))
    }

    public override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): MediaItemViewHolder<HalResource> {
        val v: View = mInflater.inflate(mMediaLayoutSelector.getLayout(viewType), parent, false)
        // The selector's stored class is cast to a holder class, and the cast is unchecked; the
        // holder's generic item type is only checked when bind runs.
        val viewTypeClazz: Class<out MediaItemViewHolder<HalResource>> =
            mMediaLayoutSelector.getTypeClass(viewType) as
                    Class<out MediaItemViewHolder<HalResource>>
        // VodViewHolder and BucketViewHolder are inner classes, which need this adapter as their
        // enclosing instance, so the adapter is passed along with the inflated view.
        val vh: MediaItemViewHolder<HalResource> = viewHolderSelector.getViewHolder(
            viewTypeClazz,
            this, v
        )
        v.setOnClickListener(this)
        // The holder is stored as the view's tag so click handling on the view can get it back.
        v.setTag(vh)
        return vh
    }

    public inner class VodViewHolder public constructor(v: View) :
        MediaItemViewHolder<VodMedia>(v) {
        public val titleView: TextView = v.findViewById<TextView>(R.id.movie_poster_title)
        public val genreView: TextView? = v.findViewById<TextView>(R.id.movie_poster_genre)
        public val descriptionView: TextView? = v.findViewById<TextView>(R.id.movie_poster_description)
        public val yearView: TextView? = v.findViewById<TextView>(R.id.movie_poster_year)
        public val logoView: ImageView = v.findViewById<ImageView>(R.id.logo)
        public val progressBar: ProgressBar? = v.findViewById<ProgressBar>(R.id.program_progress)
        public override fun bind(vh: MediaItemViewHolder<VodMedia>, item: VodMedia) {
            // Same item already shown at the current image height: nothing to rebind
            if (item == vh.mediaItem) {
                var ivh: VodViewHolder = vh as VodViewHolder
                if (ivh.logoView.getLayoutParams().height == mImageFetcher!!.getImageHeight()) {
                    return
                }
            }
            super.bind(vh, item)
            var ivh: VodViewHolder = vh as VodViewHolder
            var vm: VodMedia? = ivh.mediaItem
            if (vm != null) {
                ivh.titleView.setText(vm.title)
                if (ivh.genreView != null) {
                    ivh.genreView.setText(vm.mediaCategoriesString)
                }
                if (ivh.yearView != null) {
                    // An empty year string hides the year view instead of leaving a blank line.
                    if (vm.yearString.isEmpty()) {
                        ivh.yearView.setVisibility(View.GONE)
                    } else {
                        ivh.yearView.setVisibility(View.VISIBLE)
                        ivh.yearView.setText(vm.yearString)
                    }
                }
                if (ivh.descriptionView != null) {
                    // The resource flag vod_show_only_description is read on every bind and
                    // decides which form of short description is shown.
                    ivh.descriptionView.setText(
                        vm.getShortDescription(
                            context.getResources()
                                .getBoolean(R.bool.vod_show_only_description)
                        )
                    )
                }
                if (pushGestureEnabled) {
                    var gestureListener: PushGestureListener? = PushGestureListener(
                        context,
                        ivh.itemView,
                        ivh.mediaItem
                    )
                    ivh.itemView.setOnLongClickListener(gestureListener)
                }
                var posterLink: Link? = vm.posterLink
                var ivLogoParams: ViewGroup.LayoutParams = ivh.logoView.getLayoutParams()
                // The logo takes the fetcher's exact image size, for example 200 by 300, so
                // posters line up whatever the bitmap size is.
                ivLogoParams.height = mImageFetcher!!.getImageHeight()
                ivLogoParams.width = mImageFetcher!!.getImageWidth()
                var itemParams: ViewGroup.LayoutParams = ivh.itemView.getLayoutParams()
                // An item width set to wrap content is pinned to the image width, while a fixed or
                // match-parent width is left alone; the height always wraps its content.
                if (itemParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    itemParams.width = mImageFetcher!!.getImageWidth()
                }
                itemParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                // With no poster link, the placeholder drawable is shown so a recycled row does
                // not keep the previous item's poster.
                if (posterLink != null) {
                    mImageFetcher?.loadImage(posterLink.getHref(), ivh.logoView)
                } else {
                    ivh.logoView.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.image_placeholder)
                    )
                }
                if (progressBar != null) {
                    if (!item.sessions.isEmpty()) {
                        // The maximum is the duration in seconds and the progress is the first
                        // session's position in seconds; for example, a 90-minute title watched
                        // for 30 minutes gives a maximum of 5400 and progress of 1800, one third
                        // full. A title with no sessions hides the bar.
                        progressBar.setMax((item.duration.toStandardSeconds())?.getSeconds() ?: 0)
                        progressBar.setProgress(
                            item.sessions.first()!!.position.getStandardSeconds()
                                .toInt()
                        )
                        progressBar.setVisibility(View.VISIBLE)
                    } else {
                        progressBar.setVisibility(View.GONE)
                    }
                }
            }
        }
    }

    public inner class BucketViewHolder public constructor(v: View) :
        MediaItemViewHolder<MediaBucket>(v) {
        public val titleView: TextView = v.findViewById<TextView>(R.id.movie_poster_title)
        public val genreView: TextView? = v.findViewById<TextView>(R.id.movie_poster_genre)
        public val descriptionView: TextView? = v.findViewById<TextView>(R.id.movie_poster_description)
        public val yearView: TextView? = v.findViewById<TextView>(R.id.movie_poster_year)
        public val itemCountView: TextView? = v.findViewById<TextView>(R.id.general_item_count)
        public val logoView: ImageView = v.findViewById<ImageView>(R.id.logo)
        /**
         * Unlike VodViewHolder, this bind has no early return, so every bind redoes all the work.
         */
        public override fun bind(vh: MediaItemViewHolder<MediaBucket>, item: MediaBucket) {
            super.bind(vh, item)
            var ivh: BucketViewHolder = vh as BucketViewHolder
            ivh.titleView.setText(ivh.mediaItem?.name)
            // The bucket's first top-hit entry supplies the genre, year, description and poster,
            // so the bucket must have at least one top hit, and that entry must be a VodMedia.
            var vm: VodMedia = ivh.mediaItem!!.topHitList.get(0) as VodMedia
            if (ivh.genreView != null) {
                ivh.genreView.setText(vm.mediaCategoriesString)
                ivh.genreView.setVisibility(
                    if (Strings.isNullOrEmpty(vm.mediaCategoriesString)) View.GONE else View.VISIBLE
                )
            }
            if (ivh.itemCountView != null) {
                // item.count is used twice: once to choose the plural form and once as the format
                // argument. For example, a count of 1 picks the singular string and 12 picks the
                // plural.
                var quantity: String? = context.getResources().getQuantityString(
                    R.plurals.general_item_count,
                    item.count, item.count
                )
                ivh.itemCountView.setText(quantity)
                // The count view is hidden if the resolved string is null or empty.
                ivh.itemCountView.setVisibility(
                    if (Strings.isNullOrEmpty(quantity)) View.GONE else View.VISIBLE
                )
            }
            if (ivh.yearView != null) {
                if (vm.yearString.isEmpty()) {
                    ivh.yearView.setVisibility(View.GONE)
                } else {
                    ivh.yearView.setVisibility(View.VISIBLE)
                    ivh.yearView.setText(vm.yearString)
                }
            }
            if (ivh.descriptionView != null) {
                ivh.descriptionView.setText(
                    vm.getShortDescription(
                        context.getResources()
                            .getBoolean(R.bool.vod_show_only_description)
                    )
                )
            }
            if (pushGestureEnabled) {
                // The listener gets the bucket itself, not the top-hit title whose details are
                // shown.
                var gestureListener: PushGestureListener? = PushGestureListener(
                    context,
                    ivh.itemView,
                    ivh.mediaItem
                )
                ivh.itemView.setOnLongClickListener(gestureListener)
            }
            var posterLink: Link? = vm.posterLink
            // Unlike VodViewHolder, the sizing and poster loading here only happen when an image
            // fetcher is set; otherwise the logo keeps whatever it showed before.
            if (mImageFetcher != null) {
                ivh.logoView.getLayoutParams().height = mImageFetcher!!.getImageHeight()
                ivh.logoView.getLayoutParams().width = mImageFetcher!!.getImageWidth()
                var itemParams: ViewGroup.LayoutParams = ivh.itemView.getLayoutParams()
                if (itemParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    itemParams.width = mImageFetcher!!.getImageWidth()
                }
                ivh.logoView.getLayoutParams().height = mImageFetcher!!.getImageHeight()
                if (posterLink != null) {
                    mImageFetcher!!.loadImage(posterLink.getHref(), ivh.logoView)
                } else {
                    ivh.logoView.setImageDrawable(
                        context.getResources().getDrawable(R.drawable.image_placeholder)
                    )
                }
            }
        }
    }

    init {
        items = ArrayList<HalResource>()
        // The push-gesture flag is read once here, so a change to the resource only takes effect
        // in a new adapter.
        pushGestureEnabled = context.getResources().getBoolean(R.bool.enable_push_gesture)
        setHasStableIds(true)
    }

    companion object {
        /**
         * One mapping from item class to holder class is shared by every adapter instance;
         * onCreateViewHolder uses it to pick the holder for each view type.
         */
        private val viewHolderSelector: MediaViewHolderSelector = MediaViewHolderSelector()
            .addClassView(VodMedia::class.java, VodViewHolder::class.java)
            .addClassView(MediaBucket::class.java, BucketViewHolder::class.java)
        public val TAG: String = VodMediaRVAdapter::class.java.getSimpleName()
    }
}
