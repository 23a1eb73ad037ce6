/*
 * Shows program media as RecyclerView rows whose layout is chosen by the item's class. Each row
 * gets recording, favorite and playable markers, a poster or a fallback channel logo, and an
 * optional long-press push gesture. Items arrive through the constructor, add, set or
 * addFromReadableRepresentation, and the list-based add and set keep only ProgramMedia entries.
 * The adapter subscribes to channel-set changes whenever a data observer registers, and it redraws
 * every row when the channels change.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import java.util.concurrent.CopyOnWriteArrayList

class ProgramMediaRVAdapter(val mContext: Context,
                            programItems: List<HalResource?>? = ArrayList()):
        RRRecyclerViewAdapter(mContext),
        ChannelMediaHolder.ChannelSetChangedListener,
        View.OnClickListener {

    constructor(mContext: Context) : this(mContext, emptyList())

    var channelImageFetcher: ImageFetcher? = null

    /**
     * A given list is copied into a new mutable list. Only a null argument gives a
     * CopyOnWriteArrayList.
     */
    private val items: MutableList<HalResource?> = if (programItems != null) programItems.toMutableList() else CopyOnWriteArrayList<HalResource?>()

    override fun add(halResources: List<HalResource?>?) {

        if (halResources == null)
            return

        // If any entry is not a ProgramMedia, nulls included, only the ProgramMedia entries are
        // kept. A list made wholly of ProgramMedia is added unchanged. Example: [program, bucket,
        // null] adds just [program].
        val filteredList = if (!halResources.isNullOrEmpty() && halResources.any { i -> i !is ProgramMedia })
            halResources.filterIsInstance<ProgramMedia>() else halResources

        items.addAll(filteredList)

    }

    /**
     * Replaces the contents using the same filtering as add. It does not notify observers itself.
     */
    fun set(halResources: List<HalResource?>) {
        items.clear()
        val filteredList = if (!halResources.isNullOrEmpty() && halResources.any { i -> i !is ProgramMedia })
            halResources.filterIsInstance<ProgramMedia>() else halResources
        items.addAll(filteredList)
    }

    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        for (readableRepresentation in readableRepresentations) {
            // A non-null object of another type makes this cast throw. A null result is stored as
            // a null row.
            val programMedia = HalObjectInstantiator.getObjectFromReadableRepresentation(readableRepresentation) as ProgramMedia?
            items.add(programMedia)
        }
    }

    //  RecyclerView.Adapter

    override fun getItemId(position: Int): Long {
        // The id comes from the item's hashCode, so a null row throws here.
        return items[position]!!.hashCode().toLong()
    }

    override fun getItemCount(): Int =
        items.size


    fun getItem(position: Int): HalResource? = items[position]

    override fun getItemViewType(position: Int): Int {

        val item = items[position]!!
        // The value is a layout resource, and onCreateViewHolder inflates it directly as the view
        // type.
        return mMediaLayoutSelector.getLayout(item.javaClass)

    }

    class ProgramViewHolder(v: View, context: Context):
            MediaItemViewHolder<HalResource>(v) {

        /**
         * This is null when the inflated layout has no data binding, and then every binding call
         * on it is skipped.
         */
        val binding: ViewDataBinding? = DataBindingUtil.bind(v)
        private val blinkAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.blink)

        init {

            //  data binding variable id of the context
            binding?.setVariable(4, context)

        }

        val ivLogo: ImageView? = v.findViewById<ImageView>(R.id.logo)
        val favoriteIndicator: View? = v.findViewById<View>(R.id.favorite_indicator)

        val recordingIndicator: View? = v.findViewById<View>(R.id.recording_indicator)
        val recordingIndicatorPlayable: View? = v.findViewById<View>(R.id.recording_indicator_playable)

        /**
         * The item is cast to ProgramMedia without a check, so any other type throws.
         */
        override fun bind(vh: MediaItemViewHolder<HalResource>, item: HalResource) {

            super.bind(vh, item)
            binding?.notifyChange()

            (item as ProgramMedia).also {

                // Holders are recycled, so every branch sets visibility, and the branches that do
                // not blink cancel any animation left from an earlier row. The indicator blinks
                // while a favorite recording is airing. It shows steadily for a future favorite
                // recording that has no favorite subscription, and is hidden in all other cases.
                recordingIndicator?.also { r ->

                    r.visibility = if (it.isCurrentProgram() && it.isFavoriteRecording()) {

                        r.startAnimation(blinkAnimation)
                        View.VISIBLE

                    } else if (it.mStartTime.isAfterNow && it.isFavoriteRecording() && !it.hasFavoriteSubscription()) {

                        r.animation?.cancel()
                        r.animation = null
                        View.VISIBLE

                    } else {
                        r.animation?.cancel()
                        r.animation = null
                        View.INVISIBLE
                    }

                }

                // Shown only for programs that have not started yet and carry a favorite
                // subscription.
                favoriteIndicator?.also { f ->

                    f.visibility = if (it.mStartTime.isAfterNow && it.hasFavoriteSubscription())
                        View.VISIBLE else View.INVISIBLE

                }

                // Shown once the program has ended and it is a recording.
                recordingIndicatorPlayable?.also { p ->

                    p.visibility = if (it.mStopTime.isBeforeNow && it.isRecording())
                        View.VISIBLE else View.INVISIBLE

                }

            }

        }

    }

    /**
     * viewType is the layout resource from getItemViewType. The holder is stored as the view's
     * tag, and this adapter receives the row's clicks.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramViewHolder {

        val view = mInflater.inflate(viewType, parent, false)
        val viewHolder = ProgramViewHolder(view, mContext)
        view.setOnClickListener(this)
        view.tag = viewHolder
        return viewHolder

    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, i: Int) {
        onBindViewHolder(holder as ProgramViewHolder, i)
    }

    fun onBindViewHolder(holder: ProgramViewHolder, position: Int) {

        // Rows that are not ProgramMedia skip the indicator binding, use different binding
        // variables and are never shown as activated.
        val item = items[position]
        holder.mediaItem = item

        //  Binding (data binding variable ids)
        var isProgramMedia = false
        when (item) {

            is ProgramMedia -> {

                //  View binding
                holder.bind(holder, item)

                //  Binding
                holder.binding?.setVariable(9, holder.mediaItem)
                holder.binding?.setVariable(7, position)

                //  Set the current program active state
                holder.itemView.isActivated = (holder.mediaItem as? ProgramMedia)?.isCurrentProgram() ?: false

                isProgramMedia = true

            }
            else -> {

                //  Binding
                holder.binding?.setVariable(1, holder.mediaItem)
                holder.binding?.setVariable(2, position)

                //  Not active
                holder.itemView.isActivated = false

            }

        }

        //  Logo
        val view = holder.ivLogo
        // The logo is handled only when the layout has a logo view and an image fetcher has been
        // set.
        val imageFetcher = mImageFetcher
        if (null != view && null != imageFetcher) {

            var link: Link?
            var programMedia : ProgramMedia? = null

            // For a bucket, first throws if no top hit has a poster, and each top hit it checks is
            // cast to ProgramMedia.
            when (val mediaItem = holder.mediaItem) {

                is MediaBucket -> {

                    //  first top hit that has a poster
                    programMedia = mediaItem.topHitList.first { (it as ProgramMedia).posterLink != null } as ProgramMedia
                    link = programMedia.posterLink

                }

                is ProgramMedia -> {

                    programMedia = mediaItem
                    link = programMedia.posterLink

                }

                else -> {
                    link = null
                }

            }

            // Clearing the image first stops a recycled view from showing the previous row's
            // poster when nothing new is loaded.
            if (null == link)
                view.setImageDrawable(null)

            // With no poster, and when the resource flag is on, the channel logo is used instead.
            // programMedia is null for items that are not media, so the lookup then gets a null
            // id. Nothing loads if the channel is unknown or channelImageFetcher is unset.
            if (null == link && mContext.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {

                val channelMediaHolder = channelMediaHolder

                val channel = channelMediaHolder.getChannelById(programMedia?.channelId)

                //  Using channel logo
                if (channel != null)
                    channelImageFetcher?.loadImage(channel.channelLogoUri, holder.ivLogo, false)

            } else if (null != link)

                link.href?.also {
                    imageFetcher.loadImage(it, holder.ivLogo)
                    //Default to CENTER_CROP
                    holder.ivLogo?.scaleType = ImageView.ScaleType.CENTER_CROP
                }

        }

        //  enable push gesture
        if (mContext.resources.getBoolean(R.bool.enable_push_gesture) && isProgramMedia) {

            // Only ProgramMedia rows get the gesture. Other rows have the listener removed, so a
            // recycled view does not keep one from an earlier row.
            val pushGestureListener = PushGestureListener(mContext, holder.itemView, holder.mediaItem)

            holder.itemView.setOnLongClickListener(pushGestureListener)

        } else
            holder.itemView.setOnLongClickListener(null)

    }

    /**
     * Rebinding every row lets rows that fall back to a channel logo pick it up after the channel
     * set changes.
     */
    override fun onChannelsUpdated() {
        notifyDataSetChanged()
    }

    /**
     * Each observer registration also subscribes this adapter to channel changes.
     * unregisterAdapterDataObserver undoes it with the matching unsubscribe.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        channelMediaHolder.unregisterChannelSetChangedListener(this)
    }

}
