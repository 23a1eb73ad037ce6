/*
 * Shows a RecyclerView list of media buckets, programs and recordings. Tapping a row either
 * expands it in place or reports a details action, depending on a boolean resource. Items come in
 * through add or addFromReadableRepresentation. onCreateViewHolder maps each item's class to a
 * layout and to one of three inner view holders. Each holder's bind fills its views and compares
 * its layout position with mExpandedPosition to show or hide the expanded area. Button taps from
 * rows and from nested per-bucket lists all funnel into mButtonClickListener, which falls back to
 * a no-op listener so it is never null. The adapter registers with channelMediaHolder while rows
 * are attached and rebinds everything when the channel set changes, because channel names and
 * logos are looked up at bind time.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.breedbandhelmond.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaViewHolderSelector
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia

import org.joda.time.DateTime

/**
 * Serves as its own row click handler, either toggling expansion or dispatching details, and as
 * the channel-set listener registered in onViewAttachedToWindow.
 */
class RecordingsMediaExpandableRVAdapter(mContext: Context) : RRRecyclerViewAdapter(mContext), View.OnClickListener, ChannelMediaHolder.ChannelSetChangedListener {
    private val context: Context
    /**
     * Backing list in display order; getItem, getItemViewType and onBindViewHolder index straight
     * into it by position.
     */
    private val items: MutableList<HalResource> = ArrayList()
    /**
     * Position of the single expanded row, or -1 for none; every bind compares the holder's
     * layoutPosition with it.
     */
    private var mExpandedPosition = -1
    /**
     * Loads channel logos for items without a poster link, kept separate from the poster fetcher
     * given to the two-argument initAdapter.
     */
    private var mChannelImageFetcher: ImageFetcher? = null

    /**
     * Builds a layout selector that uses resourceId as its base and also registers it for
     * ProgramMedia and RecordingProgramMedia, so programs and recordings share one row layout.
     */
    fun initAdapter(resourceId: Int,
                    imageFetcher: ImageFetcher?,
                    channelImageFetcher: ImageFetcher?) {
        val selector = MediaLayoutSelector(resourceId)
                .addClassView(ProgramMedia::class.java, resourceId)
                .addClassView(RecordingProgramMedia::class.java, resourceId)

        // The inherited two-argument initAdapter installs the selector and the poster fetcher; the
        // channel fetcher is stored afterwards.
        initAdapter(selector, imageFetcher)
        mChannelImageFetcher = channelImageFetcher
    }

    fun initAdapter(
            layoutSelector: MediaLayoutSelector,
            imageFetcher: ImageFetcher?,
            channelImageFetcher: ImageFetcher?) {
        initAdapter(layoutSelector, imageFetcher)
        mChannelImageFetcher = channelImageFetcher
    }

    /**
     * Handles the details button (type 0) and the more button (type 1). Both act on the item at
     * the adapter's mExpandedPosition, not on the row that owns the tapped button, so they rely on
     * a row being expanded when pressed.
     */
    class ButtonActionListener(private val type: Int, private val adapter: RecordingsMediaExpandableRVAdapter) : View.OnClickListener {
        override fun onClick(v: View) {
            when (type) {
                // For details, the expanded item's layout type class picks the recording or the
                // program callback, passing the tapped button's id; any other class does nothing.
                0 -> {
                    val viewType = adapter.getItemViewType(adapter.mExpandedPosition)
                    val item = adapter.getItem(adapter.mExpandedPosition)
                    val typeClass = adapter.mMediaLayoutSelector.getTypeClass(viewType)

                    if (typeClass == RecordingProgramMedia::class.java) {
                        adapter.mButtonClickListener.recordingButtonClicked(v, adapter.getItem(adapter.mExpandedPosition) as RecordingProgramMedia,
                                v.id);
                    } else if (typeClass == ProgramMedia::class.java) {
                        adapter.mButtonClickListener.programButtonClicked(v, adapter.getItem(adapter.mExpandedPosition) as ProgramMedia, v.id);
                    }
                }
                // The more button is bound only in bucket and program rows, and the expanded item's
                // type picks the callback here.
                1 -> when (val item = adapter.items[adapter.mExpandedPosition]) {
                    is MediaBucket -> adapter.mButtonClickListener.bucketMoreButtonClicked(v, item)
                    is ProgramMedia -> adapter.mButtonClickListener.programButtonClicked(v, item, v.id)
                }
            }
        }
    }

    /**
     * Each representation is turned into a typed HalResource through HalObjectInstantiator and
     * appended in the given order.
     */
    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        for (representation in readableRepresentations) {
            items.add(HalObjectInstantiator.getObjectFromReadableRepresentation(representation))
        }
    }

    fun clear() {
        // The size is read before clearing so the removal notice covers every former row; an empty
        // list gives a range of zero.
        val last = items.size
        items.clear()
        notifyItemRangeRemoved(0, last)
    }

    fun remove(position: Int) {
        items.removeAt(position)
    }

    override fun add(halResources: List<HalResource>) {
        for (res in halResources) {
            items.add(res)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Chooses the view type from the item's runtime class through the layout selector; an empty
     * list yields the fixed value 1000 without indexing into items.
     */
    override fun getItemViewType(position: Int): Int {
        return if (items.size == 0) 1000 else mMediaLayoutSelector.getType(items[position].javaClass)
    }

    fun getItem(position: Int): HalResource {
        return items[position]
    }

    /**
     * Inflates the layout for the view type, then asks VIEW_HOLDER_SELECTOR for the holder
     * matching that type's item class, passing this adapter so the inner holder classes can be
     * built.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MediaItemViewHolder<HalResource> {
        val view = mInflater.inflate(mMediaLayoutSelector.getLayout(viewType), parent, false)
        val holder = VIEW_HOLDER_SELECTOR.getViewHolder(
                mMediaLayoutSelector.getTypeClass(viewType) as Class<out MediaItemViewHolder<HalResource>>, this, view)
        // onClick and several button listeners recover the holder from the row view's tag, so the
        // tag must be set before any click can arrive.
        view.tag = holder
        return holder
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        // Returns early on an empty list so no position is looked up.
        if (items.isEmpty()) {
            return
        }
        val resource = items[position]
        // For a plain ProgramMedia that is a favourite recording and has already started, a
        // program data fetch is started from its recording link before binding. Because of the
        // non-null assertion, such an item must carry a recordingLink.
        if (resource !is RecordingProgramMedia) {
            if (resource is ProgramMedia && resource.isFavoriteRecording() && resource.mStartTime.isBefore(DateTime.now())) {
                val href = resource.recordingLink!!.href
                EPGService.runFetchProgramData(context, href)
            }
        }
        // Binds the current list element; the holder type was chosen from the same element's class
        // in onCreateViewHolder.
        holder.bind(holder, items[position])
    }

    /**
     * Toggles expansion when the expand_recording_bucket_view flag is true. Otherwise it treats
     * the tap as a details or more request for the tapped row and leaves nothing expanded.
     */
    override fun onClick(v: View) {
        val holder = v.tag as MediaItemViewHolder<*>
        // The previously expanded row is refreshed so it collapses; when nothing is expanded, row
        // 0 is refreshed instead.
        var collapseIndex = if (mExpandedPosition >= 0) mExpandedPosition else 0
        // Tapping the expanded row collapses it; tapping any other row expands that one. Example:
        // with row 3 expanded, tapping row 5 gives collapseIndex 3 and mExpandedPosition 5, and
        // both rows rebind.
        mExpandedPosition = if (mExpandedPosition == holder.layoutPosition) -1 else holder.layoutPosition
        if (context.resources.getBoolean(R.bool.expand_recording_bucket_view)) {
            notifyItemChanged(collapseIndex)
            notifyItemChanged(mExpandedPosition)
        }
        else {
            // In this branch mExpandedPosition was -1 before the tap, so it now equals the tapped
            // row and serves only to look up that row's item class.
            val viewType = getItemViewType(mExpandedPosition)
            val typeClass = mMediaLayoutSelector.getTypeClass(viewType)
            if (typeClass == RecordingProgramMedia::class.java) {
                mButtonClickListener!!.recordingButtonClicked(v, getItem(mExpandedPosition) as RecordingProgramMedia,
                        R.id.button_details);
            }
            else if (typeClass == ProgramMedia::class.java) {
                mButtonClickListener!!.programButtonClicked(v, getItem(mExpandedPosition) as ProgramMedia, R.id.button_details);
            }
            else if (typeClass == MediaBucket::class.java) {
                mButtonClickListener!!.bucketMoreButtonClicked(v, getItem(mExpandedPosition) as MediaBucket);
            }
            // Reset so that no row is drawn expanded.
            mExpandedPosition = -1
        }
    }

    /**
     * Each row attach registers the adapter for channel set changes, and each detach in
     * onViewDetachedFromWindow unregisters it.
     */
    override fun onViewAttachedToWindow(holder: MediaItemViewHolder<HalResource>) {
        super.onViewAttachedToWindow(holder)
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun onViewDetachedFromWindow(holder: MediaItemViewHolder<HalResource>) {
        super.onViewDetachedFromWindow(holder)
        channelMediaHolder.unregisterChannelSetChangedListener(this)
    }

    /**
     * Once the adapter leaves the RecyclerView, button callbacks go to the no-op listener, so the
     * last supplied listener stops receiving clicks.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        mButtonClickListener = dummyButtonClickListener
    }

    /**
     * Rebinds every row because channel names and logos are resolved inside bind.
     */
    override fun onChannelsUpdated() {
        notifyDataSetChanged()
    }

    enum class ResourceType {
        BUCKET, RECORDING, PROGRAM, OTHER
    }

    /**
     * buttonId is either the tapped view's id or a fixed id such as R.id.button_details or
     * R.id.button_recording_watch, chosen by whichever listener dispatches the call.
     */
    interface RecordingButtonClickListener {
        fun recordingButtonClicked(v: View, media: RecordingProgramMedia, buttonId: Int)
        fun programButtonClicked(v: View, media: ProgramMedia, buttonId: Int)
        fun bucketMoreButtonClicked(v: View, mediaBucket: MediaBucket)
    }

    /**
     * Declared before mButtonClickListener because property initializers run in declaration order;
     * declared later, it would not yet be set when mButtonClickListener reads it.
     */
    private val dummyButtonClickListener: RecordingButtonClickListener = object : RecordingButtonClickListener {
        override fun recordingButtonClicked(v: View, media: RecordingProgramMedia, buttonId: Int) {
            //Ignored
        }

        override fun programButtonClicked(v: View, media: ProgramMedia, buttonId: Int) {
            //Ignored
        }

        override fun bucketMoreButtonClicked(v: View, mediaBucket: MediaBucket) {
            //Ignored
        }
    }
    private var mButtonClickListener = dummyButtonClickListener

    /**
     * Set custom click listener for buttons. Set to null to clear current listener.
     */
    fun setRecordingButtonClickedListener(listener: RecordingButtonClickListener?) {
        // A null listener swaps in the no-op object, keeping mButtonClickListener non-null.
        mButtonClickListener = listener ?: dummyButtonClickListener
    }

    fun setChannelImageFetcher(channelImageFetcher: ImageFetcher?) {
        mChannelImageFetcher = channelImageFetcher
    }

    /**
     * Row holder for a MediaBucket; it shows the bucket's first top hit plus a nested list of all
     * its top hits.
     */
    inner class BucketViewHolder(v: View) : MediaItemViewHolder<MediaBucket>(v) {
        var titleView: TextView
        var countView: TextView? = null
        var descriptionView: TextView? = null
        var airedView: TextView
        var channelNameView: TextView
        var posterView: ImageView
        var channelLogoView: ImageView
        var expandedArea: LinearLayout
        var recyclerView: RecyclerView

        var moreButton: TextView? = null
        var playButton: ImageView? = null

        init {
            // Row taps go to the adapter's onClick, which reads this holder back from the row tag.
            v.setOnClickListener(this@RecordingsMediaExpandableRVAdapter)
            titleView = v.findViewById(R.id.program_poster_title)
            countView = v.findViewById(R.id.program_poster_length)
            descriptionView = v.findViewById(R.id.program_poster_description)
            airedView = v.findViewById(R.id.program_poster_aired)
            channelNameView = v.findViewById(R.id.program_aired_on_channel)
            posterView = v.findViewById(R.id.logo)
            channelLogoView = v.findViewById(R.id.channel_logo)
            expandedArea = v.findViewById(R.id.expanded_area)
            recyclerView = v.findViewById(R.id.recordings_list)
            // The nested list needs its own layout manager before bind sets its adapter.
            recyclerView.layoutManager = LinearLayoutManager(context)
            moreButton = v.findViewById(R.id.button_more)

            moreButton?.setOnClickListener(moreClickListener)

            playButton = v.findViewById(R.id.image_button_play)
            playButton?.setOnClickListener(this@RecordingsMediaExpandableRVAdapter)
            // The play button's tag is the holder itself, so the adapter's onClick can read it
            // from the tapped button the same way it reads it from a row.
            playButton?.setTag(this)
        }

        override fun bind(vh: MediaItemViewHolder<MediaBucket>, item: MediaBucket) {
            super.bind(vh, item)
            val holder = vh as BucketViewHolder
            // The first entry of topHitList stands in for the whole bucket in the title,
            // description, time, channel and poster; if that entry is not a ProgramMedia, nothing
            // is bound.
            val media = holder.mediaItem?.topHitList?.get(0)

            if (media is ProgramMedia) {
                holder.titleView.text = media.name
                descriptionView?.text = media.description

                if (countView != null) {
                    // The bucket count serves as both the plural selector and the formatted
                    // number; for example, a count of 1 picks the singular form and shows 1.
                    countView!!.text = context.resources.getQuantityString(
                            R.plurals.general_item_count,
                            holder.mediaItem!!.count,
                            holder.mediaItem!!.count
                    )
                }

                holder.airedView.text = media.mStartTime.toString(DateFormatHelper.getDateTimeFormatter(context)) + " " +
                        media.mStartTime.toString(DateFormatHelper.getTimeFormat(context))

                val isRecordingBucket = media is RecordingProgramMedia
                // Recording buckets show the channel name stored with the recording; program
                // buckets show the program's own channel name.
                holder.channelNameView.text = if (isRecordingBucket) (media as RecordingProgramMedia).originalChannelName else media.getChannelName()

                if (holder.layoutPosition == mExpandedPosition) {
                    holder.expandedArea.visibility = View.VISIBLE
                    holder.descriptionView?.maxLines = 100
                } else {
                    holder.expandedArea.visibility = View.GONE
                }

                if (isRecordingBucket) {
                    // Every bind builds a fresh nested adapter: a recording list for recording
                    // buckets, a program list otherwise. Each one forwards taps to
                    // itemClickListener.
                    val adapter = RecordingsMediaRVAdapter(context, holder.mediaItem?.topHitList ?: emptyList())
                    adapter.initAdapter(MediaLayoutSelector(R.layout.recording_media_simple_list_item), mImageFetcher)
                    adapter.setOnClickListener(itemClickListener)
                    recyclerView.adapter = adapter
                }
                else {
                    val adapter = ProgramMediaRVAdapter(context, holder.mediaItem?.topHitList)
                    adapter.initAdapter(MediaLayoutSelector(R.layout.program_media_simple_list_item), mImageFetcher)
                    adapter.setOnClickListener(itemClickListener)
                    recyclerView.adapter = adapter
                }

                // Set the recording poster
                val posterLink = media.posterLink
                // With no poster link and the channel-logo flag on, the channel logo replaces the
                // poster. With a link, the poster loads and the logo is hidden. With neither, both
                // views keep their current state.
                if (posterLink == null && context.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
                    // First looks the channel up by id, then falls back to getChannelsByChannelId
                    // and takes the first match, or none if that list is empty.
                    var channel = channelMediaHolder.getChannelById(media.channelId)
                    if (channel == null) {
                        Log.w(TAG, "Using channel id to locate channel for: $media")
                        val channels = channelMediaHolder.getChannelsByChannelId(media)
                        channel = if (channels.isNotEmpty()) channels[0] else null
                    }

                    if (channel != null) {
                        holder.posterView.visibility = View.GONE
                        mChannelImageFetcher?.loadImage(channel.channelLogoUri, holder.channelLogoView, false)
                    }
                } else if (posterLink != null) {
                    holder.channelLogoView.visibility = View.GONE
                    mImageFetcher?.loadImage(posterLink.href, holder.posterView)
                }

                // Long-press handling is attached only when the enable_push_gesture resource is
                // true.
                if (context.resources.getBoolean(R.bool.enable_push_gesture)) {
                    val glListener = PushGestureListener(context, holder.itemView, media)
                    holder.itemView.setOnLongClickListener(glListener)
                }
            }
        }
    }

    /**
     * Row holder for ProgramMedia; it binds text, resolves the channel and wires the watch,
     * details and more buttons.
     */
    inner class ProgramViewHolder(v: View) : MediaItemViewHolder<ProgramMedia>(v) {
        var titleView: TextView
        var lengthView: TextView? = null
        var descriptionView: TextView
        var airedView: TextView? = null
        var channelNameView: TextView? = null
        var posterView: ImageView
        var channelLogoView: ImageView
        var expandedArea: LinearLayout

        var watchButton: View? = null
        var detailsButton: View? = null

        var moreButton: View? = null

        init {
            v.setOnClickListener(this@RecordingsMediaExpandableRVAdapter)
            titleView = v.findViewById(R.id.program_poster_title)
            lengthView = v.findViewById(R.id.program_poster_length)
            descriptionView = v.findViewById(R.id.program_poster_description)
            airedView = v.findViewById(R.id.program_poster_aired)
            channelNameView = v.findViewById(R.id.program_aired_on_channel)
            posterView = v.findViewById(R.id.logo)
            channelLogoView = v.findViewById(R.id.channel_logo)
            expandedArea = v.findViewById(R.id.expanded_area)

            watchButton = v.findViewById(R.id.button_recording_watch)
            if (watchButton != null) {
                // The watch button's tag is the row view, whose own tag is this holder, so the
                // listener reaches the item through two tag lookups.
                watchButton!!.tag = v
                watchButton!!.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val pHolder = v.tag as View
                        val yHolder = pHolder.tag as ProgramViewHolder
                        // Nothing is reported while the holder has no item bound.
                        if (yHolder.mediaItem != null) {
                            mButtonClickListener!!.programButtonClicked(v, yHolder.mediaItem as ProgramMedia, v.id)
                        }
                    }
                })
            }

            detailsButton = v.findViewById(R.id.button_details)
            if (detailsButton != null) {
                detailsButton!!.setOnClickListener(detailsClickListener)
            }

            moreButton = v.findViewById(R.id.button_more)
            if (moreButton != null) {
                moreButton!!.setOnClickListener(moreClickListener)
            }
        }

        override fun bind(vh: MediaItemViewHolder<ProgramMedia>, item: ProgramMedia) {
            super.bind(vh, item)
            val holder = vh as ProgramViewHolder

            holder.titleView.text = holder.mediaItem?.title
            holder.descriptionView.text = holder.mediaItem?.description

            if (holder.lengthView != null) {
                holder.lengthView?.text = holder.mediaItem?.getDuration(context)
            }

            if (airedView != null) {
                airedView?.text = "${holder.mediaItem?.mStartTime?.toString(DateFormatHelper.getDateTimeFormatter(context))} ${holder.mediaItem?.mStartTime?.toString(DateFormatHelper.getTimeFormat(context))}"
            }

            val channelId = holder.mediaItem?.channelId
            // The channel name is set only when the channel is found and the layout has a name
            // view; otherwise the view keeps whatever text it had.
            val channel = channelMediaHolder.getChannelById(channelId)
            if (channel != null && holder.channelNameView != null) {
                holder.channelNameView!!.text = channel.name
            }

            // Expanded rows show up to 100 description lines; collapsed rows are clipped to 2.
            if (holder.layoutPosition == mExpandedPosition) {
                holder.expandedArea.visibility = View.VISIBLE
                holder.descriptionView.maxLines = 100
            } else {
                holder.expandedArea.visibility = View.GONE
                holder.descriptionView.maxLines = 2
            }

            val item: Link? = holder.mediaItem?.posterLink

            // Follows the same poster rule as buckets, but the channel comes only from the id
            // lookup made above.
            if (item == null && context.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
                if (channel != null) {
                    holder.posterView.visibility = View.GONE
                    mChannelImageFetcher?.loadImage(channel.channelLogoUri, holder.channelLogoView, false)
                }
            } else if (item != null) {
                holder.channelLogoView.visibility = View.GONE
                mImageFetcher?.loadImage(item.getHref(), holder.posterView)
            }
        }
    }

    /**
     * Row holder for RecordingProgramMedia; a row tap reports a details action directly instead of
     * going through the adapter's expand toggle.
     */
    inner class RecordingViewHolder(view: View) : MediaItemViewHolder<RecordingProgramMedia>(view) {
        var titleView: TextView
        var lengthView: TextView? = null
        var descriptionView: TextView? = null
        var airedView: TextView
        var channelNameView: TextView
        var posterView: ImageView
        var channelLogoView: ImageView? = null
        var expandedArea: LinearLayout

        var watchButton: View? = null
        var playButton: ImageView? = null

        var detailsButton: TextView? = null
        var progressBar: ProgressBar? = null

        override fun bind(vh: MediaItemViewHolder<RecordingProgramMedia>, item: RecordingProgramMedia) {
            super.bind(vh, item)
            val holder = vh as RecordingViewHolder

            if (holder.mediaItem != null) {
                holder.titleView.text = holder.mediaItem!!.title

                // Expansion state is applied only when the layout has a description view.
                if (descriptionView != null) {
                    descriptionView?.text = holder.mediaItem!!.description

                    if (holder.layoutPosition == mExpandedPosition) {
                        holder.expandedArea.visibility = View.VISIBLE
                        descriptionView?.maxLines = 100
                    } else {
                        holder.expandedArea.visibility = View.GONE
                        descriptionView?.maxLines = 2
                    }
                }

                if (lengthView != null) {
                    lengthView?.text = holder.mediaItem!!.getDuration(context)
                }

                // The play and watch buttons appear only when the recording has a playback link.
                playButton?.visibility = if (holder.mediaItem!!.hasPlaybackLink()) View.VISIBLE else View.GONE
                watchButton?.visibility = if (holder.mediaItem!!.hasPlaybackLink()) View.VISIBLE else View.GONE

                progressBar?.let {
                    // With at least one session, the bar spans the duration in seconds and is
                    // filled to the first session's position. Example: a 3600 s recording with a
                    // session at 900 s gives max 3600 and progress 900, a quarter full; a null
                    // duration gives max 0.
                    if (item.sessions.isNotEmpty()) {
                        // Update progress
                        it.max = holder.mediaItem?.mDuration?.toStandardSeconds()?.seconds ?: 0
                        it.progress = holder.mediaItem!!.sessions.first()
                                .position
                                .standardSeconds
                                .toInt()

                        // Show progress bar
                        it.visibility = View.VISIBLE
                    }
                    else {
                        // Hide progress bar
                        it.visibility = View.GONE
                    }
                }

                holder.airedView.text = "${holder.mediaItem!!.mStartTime.toString(DateFormatHelper.getDateTimeFormatter(context))} ${holder.mediaItem!!.mStartTime.toString(DateFormatHelper.getTimeFormat(context))}"

                holder.channelNameView.text = holder.mediaItem!!.originalChannelName

                val href: Link? = holder.mediaItem!!.posterLink
                if (href == null && context.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
                    val channel = channelMediaHolder.getChannelById(holder.mediaItem!!.channelId)
                    // Precondition: with no poster link and the channel-logo flag on, the channel
                    // image fetcher must already be set, or binding throws IllegalStateException.
                    if (mChannelImageFetcher == null) {
                        throw IllegalStateException("You need to set the channel image fetcher before using this method")
                    }
                    if (channel != null) {
                        holder.posterView.visibility = View.GONE
                        mChannelImageFetcher?.loadImage(channel.channelLogoUri, holder.channelLogoView, false)
                    }
                } else if (href != null) {
                    // The poster is loaded only when the layout also has a channel logo view to
                    // hide.
                    if (holder.channelLogoView != null) {
                        holder.channelLogoView?.visibility = View.GONE
                        mImageFetcher?.loadImage(href.href, holder.posterView)
                    }
                }

                if (context.resources.getBoolean(R.bool.enable_push_gesture)) {
                    val glListener = PushGestureListener(context, holder.itemView, holder.mediaItem)
                    holder.itemView.setOnLongClickListener(glListener)
                }
            }
        }

        /**
         * Maps three click sources to callbacks. Type 0 is the row, whose tag is the holder,
         * reported as details. Types 1 and 2 are the watch and play buttons, whose tag is the row
         * view; they report the button's own id and button_recording_watch respectively.
         */
        inner class RecordingClickListener(private val type: Int, private val holder: RecordingViewHolder) : View.OnClickListener {
            override fun onClick(v: View) {
                when (type) {
                    0 -> if ((v.tag as RecordingViewHolder).mediaItem != null) {
                        mButtonClickListener!!.recordingButtonClicked(v, (v.tag as RecordingViewHolder).mediaItem as RecordingProgramMedia,
                                R.id.button_details)
                    }
                    1 -> if (((v.tag as View).tag as RecordingViewHolder).mediaItem != null) {
                        mButtonClickListener!!.recordingButtonClicked(v, ((v.tag as View).tag as RecordingViewHolder).mediaItem as RecordingProgramMedia,
                                v.id)
                    }
                    2 -> if (((v.tag as View).tag as RecordingViewHolder).mediaItem != null) {
                        mButtonClickListener!!.recordingButtonClicked(v, ((v.tag as View).tag as RecordingViewHolder).mediaItem as RecordingProgramMedia,
                                R.id.button_recording_watch)
                    }
                }
            }
        }

        init {
            // Because the row click goes straight to type 0 rather than to the adapter's onClick,
            // tapping a recording row never changes mExpandedPosition.
            view.setOnClickListener(RecordingClickListener(0, this))

            titleView = view.findViewById(R.id.program_poster_title)
            lengthView = view.findViewById(R.id.program_poster_length)
            descriptionView = view.findViewById(R.id.program_poster_description)
            airedView = view.findViewById(R.id.program_poster_aired)
            channelNameView = view.findViewById(R.id.program_aired_on_channel)
            posterView = view.findViewById(R.id.logo)
            channelLogoView = view.findViewById(R.id.channel_logo)
            expandedArea = view.findViewById(R.id.expanded_area)

            watchButton = view.findViewById(R.id.button_recording_watch)
            if (watchButton != null) {
                // Tagging the button with the row view lets RecordingClickListener reach the
                // holder through the row's tag, which onCreateViewHolder sets.
                watchButton!!.tag = view
                watchButton!!.setOnClickListener(RecordingClickListener(1, this))
            }


            playButton = view.findViewById(R.id.image_button_play)
            if (playButton != null) {
                playButton!!.tag = view
                playButton!!.setOnClickListener(RecordingClickListener(2, this))
            }

            detailsButton = view.findViewById(R.id.button_details)
            if (detailsButton != null) {
                detailsButton!!.setOnClickListener(detailsClickListener)
            }

            progressBar = view.findViewById(R.id.program_progress)
        }
    }

    /**
     * Initialised during construction, before onCreateViewHolder can build any holder that
     * attaches it to a button.
     */
    private val detailsClickListener: View.OnClickListener = ButtonActionListener(0, this)

    private val moreClickListener: View.OnClickListener = ButtonActionListener(1, this)

    /**
     * Receives taps from the nested per-bucket lists. A recording reports watch when the play
     * button was tapped and details otherwise; a program always reports button_recording_watch;
     * bucket items go to bucketMoreButtonClicked.
     */
    private val itemClickListener: RRRecyclerViewAdapter.OnItemClickListener = object: RRRecyclerViewAdapter.OnItemClickListener {
        override fun onMediaItemClick(view: View, item: Media, position: Int) {
            if (item is RecordingProgramMedia) {
                if (view.id != R.id.image_button_play) {
                    mButtonClickListener!!.recordingButtonClicked(view, item, R.id.button_details)
                }
                else {
                    mButtonClickListener!!.recordingButtonClicked(view, item, R.id.button_recording_watch)
                }
            }
            else if (item is ProgramMedia) {
                mButtonClickListener!!.programButtonClicked(view, item, R.id.button_recording_watch)
            }
        }

        override fun onBucketItemClick(view: View, item: MediaBucket, position: Int) {
            mButtonClickListener!!.bucketMoreButtonClicked(view, item)
        }
    }

    companion object {
        private val TAG = RecordingsMediaExpandableRVAdapter::class.java.simpleName

        /**
         * Maps each item class to the inner holder class that onCreateViewHolder instantiates for
         * it.
         */
        private val VIEW_HOLDER_SELECTOR = MediaViewHolderSelector()
                .addClassView(RecordingProgramMedia::class.java, RecordingViewHolder::class.java)
                .addClassView(ProgramMedia::class.java, ProgramViewHolder::class.java)
                .addClassView(MediaBucket::class.java, BucketViewHolder::class.java)
    }

    /**
     * context is assigned here, after every property initializer above; none of those initializers
     * reads it, and holders only use it later.
     */
    init {
        this.context = mContext
    }
}
