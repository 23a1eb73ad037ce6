/*
 * Shows a list of recordings and other HAL resources in a RecyclerView. The items live in a
 * private mutable copy, and both add paths skip recordings that have no playback link. The view
 * type is the layout resource chosen for the item's class, and onCreateViewHolder inflates it
 * directly. Binding fills data-binding variables, a playback progress bar, and either a poster or
 * a channel logo. While a data observer is registered, the adapter also listens to
 * ChannelMediaHolder and rebinds all rows when the channel set changes.
 */
package fi.lanrovia.hbx.api.hal.data.adapters

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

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
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia

import org.koin.core.KoinComponent

class RecordingsMediaRVAdapter // Provides a suitable constructor (depends on the kind of dataset)
@JvmOverloads constructor(private val context: Context, recordingItems: List<HalResource> = ArrayList<HalResource>()) : RRRecyclerViewAdapter(context),
    ChannelMediaHolder.ChannelSetChangedListener, View.OnClickListener, KoinComponent {
    private var channelImageFetcher: ImageFetcher? = null
    private val recordingItems : MutableList<HalResource>

    init {
        // Copies the list, so later adds never touch the caller's list.
        this.recordingItems = recordingItems.toMutableList()
    }

    // This fetcher is used only for channel logos, which stand in for missing posters; posters use
    // mImageFetcher.
    fun setChannelImageFetcher(channelImageFetcher: ImageFetcher) {
        this.channelImageFetcher = channelImageFetcher
    }

    // Both looked-up views are optional, because not every selected layout contains a logo or a
    // progress bar.
    class ViewHolder(v: View, context: Context) : MediaItemViewHolder<HalResource>(v) {
        var ivLogo: ImageView?
        val pbProgress: ProgressBar?
        var binding: ViewDataBinding?

        init {
            ivLogo = v.findViewById<View>(fi.lanrovia.breedbandhelmond.R.id.logo) as? ImageView
            pbProgress = v.findViewById<ProgressBar>(R.id.program_progress)
            binding = DataBindingUtil.bind(v)
            // Gives the context to the binding under variable id 4, once per holder.
            binding?.setVariable(4, context)
        }
    }

    // A null list adds nothing, and nothing here notifies observers, so the caller has to refresh
    // the view.
    override fun add(halResources: List<HalResource>?) {
        if (halResources != null) {
            for (halResource in halResources) {
                if (halResource is RecordingProgramMedia) {
                    if (!halResource.hasPlaybackLink()) {
                        continue
                    }
                }
                recordingItems.add(halResource)
            }
        }
    }

    override fun addFromReadableRepresentation(readableRepresentations: MutableList<ReadableRepresentation>) {
        // Null entries are dropped, and each remaining one is turned into a HalResource and put
        // through the same playback-link filter as add.
        for (readableRepresentation in readableRepresentations.filterNotNull()) {
            val halResource = HalObjectInstantiator.getObjectFromReadableRepresentation(readableRepresentation)
            if (halResource is RecordingProgramMedia) {
                if (!halResource.hasPlaybackLink()) {
                    continue
                }
            }
            recordingItems.add(halResource)
        }
    }


    fun getCount(): Int {
        return recordingItems.size
    }

    fun getItem(position: Int): HalResource {
        return recordingItems[position]
    }

    override fun getItemCount(): Int {
        return recordingItems.size
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    // Override to provide alternative layout resource for different object types
    override fun getItemViewType(position: Int): Int {
        // The returned value is passed to inflate, so it must be a layout resource id; EMPTY_VIEW
        // is never returned here.
        val media = recordingItems[position]
        return mMediaLayoutSelector.getLayout(media.javaClass)
    }

    // A change to the channel set rebinds every row, which reloads any channel logos shown in
    // place of posters.
    override fun onChannelsUpdated() {
        notifyDataSetChanged()
    }

    // Create new views (invoked by the layout manager)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // create a new view
        val v: View = mInflater.inflate(viewType, parent, false)
        val vh: ViewHolder = ViewHolder(v, context)

        // The row and the optional play button both lead to onClick; the button is tagged with the
        // row, and the row is tagged with its holder.
        v.setOnClickListener(this)
        val button = v.findViewById<View>(R.id.image_button_play)
        if (button != null) {
            button.tag = v
            button.setOnClickListener(this)
        }

        v.tag = vh
        return vh
    }

    override fun onBindViewHolder(holder: MediaItemViewHolder<HalResource>, position: Int) {
        // The cast relies on every holder passed here having been made by this adapter's
        // onCreateViewHolder.
        onBindViewHolder(holder as RecordingsMediaRVAdapter.ViewHolder, position)
    }


    fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = recordingItems[position]
        // Stays false only for RecordingProgramMedia, and only those rows get the push long-press
        // listener.
        var directRecordingPlay = false
        holder.mediaItem = item
        if (item is RecordingProgramMedia) {

            holder.binding?.setVariable(9, item)
            holder.binding?.setVariable(7, position)

            if (holder.pbProgress != null) {

                // The bar's maximum is the duration in seconds, or 0 if there is none, and its
                // value is the first session's position; with a 3600 s duration and a session at
                // 900 s, the bar shows one quarter. With no sessions the bar is hidden.
                if (item!!.sessions.isNotEmpty()) {
                    val seconds : Int = item!!.mDuration?.toStandardSeconds()?.seconds ?: 0
                    holder.pbProgress.max = seconds
                    holder.pbProgress.progress = item!!.sessions.first().position.standardSeconds.toInt()

                    holder.pbProgress.visibility = View.VISIBLE
                } else
                    holder.pbProgress.visibility = View.GONE
            }
        } else {
            directRecordingPlay = true
            // Items that are not recordings are bound under variable ids 1 and 2 instead of 9 and
            // 7.
            holder.binding?.setVariable(1, item)
            holder.binding?.setVariable(2, position)
        }

        // load the poster or the channel logo
        if (holder.ivLogo != null && mImageFetcher != null) {
            var link: Link? = null
            // For a bucket, the top hits are searched in order and the first poster found is used;
            // every top hit is cast to RecordingProgramMedia.
            if (holder.mediaItem is MediaBucket) {
                // use the first poster found among the top hits
                for (media in (holder.mediaItem as MediaBucket).topHitList) {
                    val recordingProgramMedia = media as RecordingProgramMedia
                    if (recordingProgramMedia.posterLink != null) {
                        link = recordingProgramMedia.posterLink
                        break
                    }
                }
                holder.ivLogo!!.scaleType = ImageView.ScaleType.CENTER_CROP
                if (link != null) {
                    mImageFetcher?.loadImage(link.href, holder.ivLogo)
                }
            } else if (holder.mediaItem is RecordingProgramMedia) {
                link = (holder.mediaItem as RecordingProgramMedia).posterLink
                if (link == null)
                    // Clearing the image first keeps a recycled row from showing the previous
                    // item's poster while nothing new loads.
                    holder.ivLogo!!.setImageDrawable(null)

                // With no poster and the channel-logo flag on, the channel logo is shown centred
                // without cropping; if the channel is unknown the image stays empty.
                if (link == null && context.resources.getBoolean(R.bool.uses_channel_logo_as_recording_poster)) {
                    // The channel is found by the recording's channelId, and its logo is loaded
                    // through channelImageFetcher; if that fetcher is null, the image stays
                    // cleared.
                    val channel = channelMediaHolder!!.getChannelById((holder.mediaItem as RecordingProgramMedia).channelId)
                    if (channel != null) {
                        if (holder.ivLogo != null) {
                            holder.ivLogo!!.scaleType = ImageView.ScaleType.CENTER
                        }
                        if (channelImageFetcher != null) {
                            channelImageFetcher!!.loadImage( channel.channelLogoUri, holder.ivLogo)
                        }
                    }
                } else {
                    // Reached when there is a poster, or when the channel-logo flag is off; in
                    // that second case there is no link and the cleared image remains.
                    if (link != null) {
                        if (holder.ivLogo != null) {
                            holder.ivLogo!!.scaleType = ImageView.ScaleType.CENTER_CROP
                        }
                        mImageFetcher?.loadImage( link.href, holder.ivLogo)
                    }
                }
            }
        }
        // The listener is removed on the else branch, so a recycled row that once held a recording
        // does not keep its push gesture.
        if (context.resources.getBoolean(R.bool.enable_push_gesture) && !directRecordingPlay) {
            val pushListener = PushGestureListener(context, holder.itemView, item)
            holder.itemView.setOnLongClickListener(pushListener)
        } else {
            holder.itemView.setOnLongClickListener(null)
        }
    }

    // The channel listener is registered together with each data observer and unregistered in the
    // same way, so channel updates reach the adapter only while a RecyclerView observes it.
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        channelMediaHolder!!.registerChannelSetChangedListener(this)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        channelMediaHolder!!.unregisterChannelSetChangedListener(this)
    }


}
