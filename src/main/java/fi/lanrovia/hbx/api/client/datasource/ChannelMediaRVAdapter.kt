/*
 * Shows the device-playable channel list in a RecyclerView, each row with its logo, current and
 * next program, and a progress bar for the current program. Rows attached to the window are
 * tracked in a concurrent set. A Timer posts a runnable to a Handler every 5000 ms, and that
 * runnable calls refreshHolder on each tracked row. The row list is re-read when the adapter
 * attaches to a RecyclerView and whenever ChannelMediaHolder reports changed channels. Each
 * attached row registers the adapter for program changes on its own ChannelMedia and unregisters
 * when it is detached or recycled.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.collect.Sets

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.ChannelItemTopPosterBinding
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.koin.core.KoinComponent
import org.koin.core.inject

import java.util.Timer
import java.util.TimerTask

class ChannelMediaRVAdapter(
    val mContext: Context, private val resourceId: Int, var mImageFetcher: ImageFetcher?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    ChannelMediaHolder.ChannelSetChangedListener,
    ChannelMediaHolder.ProgramSetChangedListener,
    View.OnClickListener,
    ChannelMedia.ProgramSetChangedListener,
    KoinComponent {

    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private val timeFormatter: DateTimeFormatter = DateFormatHelper.getTimeFormat(mContext)
    /**
     * Rows currently attached to the window. They are added in onViewAttachedToWindow and removed
     * in removeHolder. The set is concurrent because updateRunnable iterates it while attach and
     * detach callbacks may change it.
     */
    private val holders: MutableSet<ChannelViewHolder> = Sets.newConcurrentHashSet()
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the adapter. Timer
     * ticks come in on the timer's own thread, so posting through this Handler makes the refreshes
     * run on the creating thread.
     */
    private val handler = Handler()
    private var timer: Timer? = null
    var onClickListener: View.OnClickListener? = null
    var enableHighlightSelection = false
    private var selectedChannel: ChannelMedia? = null
    val channelMediaHolder: ChannelMediaHolder by inject()

    /**
     * This is only the initial snapshot. It is replaced in onAttachedToRecyclerView and
     * supportChangeInLists, and getItemCount, onBindViewHolder and the index lookups all read it.
     */
    private var channelMediaList: List<ChannelMedia> =
        channelMediaHolder.filteredChannelMediaListPlayableOnDevice

    /**
     * Once no rows are attached, the timer is cancelled. The next onViewAttachedToWindow starts it
     * again through startSecTimer.
     */
    private val updateRunnable = Runnable {
        for (holder in holders) {
            refreshHolder(holder)
        }
        if (holders.size == 0) {
            stopSecTimer()
        }
    }

    init {
        // Item ids come from getItemId, which hashes each channel's resourceLink.
        setHasStableIds(true)
    }

    // Rebinds the current and next program and the progress of a channel holder.
    fun refreshHolder(holder: ChannelViewHolder) {
        val channelMedia = holder.channelMedia
        if (channelMedia == null) {
            return
        }
        val currentProgram = channelMedia.currentProgram

        // 1) Current program: fetch it if it is missing, rebind it if it has changed.
        val oldProgram = holder.binding.currentProgram
        if (currentProgram == null) {
            // Requests the programs airing now for this channel only. The start/stop container
            // stays hidden until a current program is known.
            EPGService.runFetchProgramsNowByChannelListData(mContext, listOf(channelMedia))
            holder.llStartStopContainer?.visibility = View.INVISIBLE
        }
        // Comparing with the bound value avoids touching the binding on every 5-second tick when
        // nothing has changed.
        if (currentProgram != oldProgram) {
            holder.binding.currentProgram = currentProgram
            if (currentProgram != null) {
                holder.llStartStopContainer?.visibility = View.VISIBLE
            }
        }

        // 2) Next program
        if (holder.tvProgramNext != null) {
            val nextGetValue = channelMedia.nextProgram
            val nextSetValue = holder.binding.nextProgram
            // If the next program is unknown but the current one has a stop time, it fetches
            // programs one minute after that stop. For example, a stop time of 20:00 asks for
            // programs at 20:01.
            if (nextGetValue == null && currentProgram?.mStopTime != null) {
                EPGService.runFetchProgramsNowByChannelListData(
                    mContext, listOf(channelMedia), currentProgram.mStopTime.plusMinutes(1)
                )
            }
            if (nextGetValue != nextSetValue) {
                holder.binding.nextProgram = nextGetValue
            }
        }

        // 3) Update the progress bar of the current program.
        val media: Media? = holder.channelMedia
        val activeProgram: ProgramMedia? = (media as ChannelMedia?)?.currentProgram
        val now: DateTime = DateTime.now()
        if (holder.pbProgress != null) {
            if (activeProgram == null) {
                holder.pbProgress.progress = 0
            } else {
                // Both values are in milliseconds. For a program from 19:00 to 20:00 at 19:30, max
                // is 3,600,000 and progress is 1,800,000, so the bar is half full.
                val elapsedTime =
                    now.minus(activeProgram.mStartTime.millis).millis.toInt()
                val totalTime =
                    (activeProgram.mStopTime.millis - activeProgram.mStartTime.millis).toInt()
                holder.pbProgress.max = totalTime
                holder.pbProgress.progress = elapsedTime
            }
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val castedHolder = holder as ChannelViewHolder
        holders.add(castedHolder)
        val channelMedia = castedHolder.channelMedia
        if (channelMedia != null) {
            // Registering per channel makes onProgramsUpdated(channelMedia) refresh just this row
            // when that channel's programs change.
            channelMedia.registerProgramSetChangedListener(this)
        }
        refreshHolder(castedHolder)
        castedHolder.channelMedia?.name
        // This does nothing if the timer is already running.
        startSecTimer()
    }

    /**
     * Called from both onViewDetachedFromWindow and onViewRecycled. Removing from the set a second
     * time has no effect.
     */
    fun removeHolder(holder: RecyclerView.ViewHolder) {
        val holder = holder as ChannelViewHolder
        holders.remove(holder)
        val channelMedia = holder.channelMedia
        if (channelMedia != null) {
            channelMedia.unregisterProgramSetChangedListener(this)
        }
    }

    override fun getItemCount(): Int {
        return channelMediaList.size
    }

    override fun getItemId(position: Int): Long {
        val resourceLink = channelMediaList[position].resourceLink
        // A channel without a resourceLink gets id 0.
        return if (resourceLink != null) resourceLink.hashCode().toLong() else 0
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Re-reads the list on attach, because the channel set may have changed since
        // construction. It then listens for further channel changes until detach.
        channelMediaList = channelMediaHolder.filteredChannelMediaListPlayableOnDevice
        notifyDataSetChanged()
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val castedHolder = holder as ChannelViewHolder
        val item = channelMediaList[position]
        // selected state change.
        holder.itemView.isSelected =
            enableHighlightSelection && item == selectedChannel && channelMediaList.size > (holder as ChannelViewHolder).getAdapterPosition()

        // If view is reused, item is not updated. No need to rebind.
        val newValue = item
        val oldValue = castedHolder.channelMedia
        // The same channel is still bound, so only the program data and progress are refreshed.
        // The binding, gesture target and logo are kept.
        if (oldValue == newValue) {
            refreshHolder(castedHolder)
            return
        }
        castedHolder.channelMedia = item
        castedHolder.binding.channel = item
        // The binding gets the bind-time position as its index.
        castedHolder.binding.index = position

        if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
            val pushGestureListener = (holder as ChannelViewHolder).pushGestureListener
            // Points the long-press listener at the channel now bound to this reused view.
            pushGestureListener?.setMediaItem(item)
        }

        // Draw channel media logo asynchronously
        if (castedHolder.ivLogo != null) {
            val logoUri = item.channelLogoLargeUri
            if (logoUri != null) {
                mImageFetcher?.loadImage(logoUri, castedHolder.ivLogo, false)
            } else {
                // Clears the image so a recycled view does not keep the previous channel's logo.
                castedHolder.ivLogo.setImageResource(android.R.color.transparent)
            }
        }
    }

    override fun onChannelsUpdated() {
        supportChangeInLists()
    }

    private fun supportChangeInLists() {
        channelMediaList = channelMediaHolder.filteredChannelMediaListPlayableOnDevice
        // Rebinds every row, since the filtered list may differ in size and order.
        notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        val vh = v.tag as ChannelViewHolder
        val position = vh.getAdapterPosition()
        // Highlighting is skipped when the row has no adapter position or when the position lies
        // beyond the current list.
        if (enableHighlightSelection && position != RecyclerView.NO_POSITION && channelMediaList.size > position) {
            val newSelection = channelMediaList[position]
            if (selectedChannel != null) {
                // Rebinds the previously selected row so its highlight is cleared.
                notifyItemChanged(channelMediaList.indexOf(selectedChannel))
            }
            selectedChannel = newSelection
            notifyItemChanged(position)
        }
        // The external listener is called on every click, whether or not highlighting is enabled.
        onClickListener?.onClick(v)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(resourceId, parent, false)
        // Define a fixed width for each channel item
        val wideLp = v.layoutParams
        val defWidth =
            mContext.resources.getDimensionPixelSize(R.dimen.channel_wide_default_width)
        // A non-positive dimension falls back to -1, which is ViewGroup.LayoutParams.MATCH_PARENT.
        wideLp.width = if (defWidth > 0) defWidth else -1
        v.layoutParams = wideLp
        val holder = ChannelViewHolder(v, mContext)
        holder.binding.datetimePrinter = timeFormatter
        // onClick reads this tag to map the clicked view back to its holder.
        v.tag = holder
        if (mContext.resources.getBoolean(R.bool.enable_push_gesture)) {
            holder.pushGestureListener =
                PushGestureListener(
                    mContext, holder.itemView, null
                )
            holder.itemView.setOnLongClickListener(holder.pushGestureListener)
        }
        // The adapter itself handles clicks, so it can update the selection before forwarding to
        // onClickListener.
        v.setOnClickListener(this)
        return holder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        // Periodic refreshes are not needed once the adapter is off a RecyclerView.
        stopSecTimer()
    }

    override fun onProgramsDeleted() {
        notifyDataSetChanged()
    }

    override fun onProgramsUpdated() {
        notifyDataSetChanged()
    }

    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        // Only the row of the changed channel is rebound, found by its index in the current list.
        notifyItemChanged(channelMediaList.indexOf(channelMedia))
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        removeHolder(holder)
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        removeHolder(holder)
        super.onViewRecycled(holder)
    }

    /**
     * Rebinds the old and new selected rows and returns the new row's index, or -1 if the channel
     * is not in the list.
     */
    fun setSelectedChannel(newSelection: ChannelMedia?): Int {
        notifyItemChanged(channelMediaList.indexOf(selectedChannel))
        selectedChannel = newSelection
        val idx = channelMediaList.indexOf(newSelection)
        notifyItemChanged(idx)
        return idx
    }

    fun startSecTimer() {
        if (timer == null) {
            // Refreshes once right away, then the timer posts the same runnable every 5000 ms,
            // starting with no delay.
            handler.post(updateRunnable)
            val doAsynchronousTask: TimerTask = object : TimerTask() {
                override fun run() {
                    handler.post(updateRunnable)
                }
            }
            timer = Timer()
            timer!!.schedule(doAsynchronousTask, 0, 5000) //execute every 5000 ms
        }
    }

    fun stopSecTimer() {
        if (timer != null) {
            timer!!.cancel()
            // cancel stops future ticks and purge drops the cancelled task. Setting the field to
            // null lets startSecTimer create a fresh Timer, since a cancelled Timer cannot be
            // scheduled again.
            timer!!.purge()
            timer = null
        }
    }

    class ChannelViewHolder(v: View, context: Context?) :
        RecyclerView.ViewHolder(
            // base class: RecyclerView.ViewHolder
            v
        ) {
        /**
         * The channel bound to this row. onBindViewHolder compares it to skip full rebinds, and
         * refreshHolder and removeHolder read it.
         */
        var channelMedia: ChannelMedia? = null

        /**
         * These views are nullable because the inflated layout may lack them. Every use in the
         * adapter checks them for null first.
         */
        val ivLogo: ImageView?
        val pbProgress: ProgressBar?
        val llStartStopContainer: View?

        val tvProgramNext: TextView?
        var binding: ChannelItemTopPosterBinding
        /**
         * Set only when the push-gesture resource flag is enabled, and it is then also installed
         * as the long-click listener.
         */
        var pushGestureListener: PushGestureListener? = null

        init {
            binding = ChannelItemTopPosterBinding.bind(v)
            binding.context = context
            val descriptionTextView: TextView? = v.findViewById(R.id.channel_description)
            ivLogo = v.findViewById(R.id.logo)
            val stopTextView: TextView? = v.findViewById(R.id.program_stop)
            pbProgress = v.findViewById(R.id.program_progress_bar)
            llStartStopContainer = v.findViewById(R.id.ll_start_stop_container)
            tvProgramNext = v.findViewById(R.id.channel_program_next)
        }
    }


    companion object {
        val TAG: String = ChannelMediaRVAdapter::class.java.simpleName
    }
}
