/*
 * Feeds a RecyclerView with one row per channel, each row holding a nested RecyclerView of that
 * channel's current programs plus a progress bar for the first program. The channel list comes
 * from the injected ChannelMediaHolder and is reloaded on every channel-set change, which the
 * adapter listens for only while attached to a RecyclerView. Each row on screen sits in
 * attachedHolders and listens for program changes. The first attached row starts a 5-second Timer
 * whose ticks are posted through handler to re-run updatePrograms on every attached row, and the
 * timer stops once no row is attached. Clicks on rows, watch buttons and nested program items are
 * forwarded to the one listener given to setOnClickListener.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Objects
import com.google.common.collect.Sets
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.ChannelItemWithProgramBinding
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import java.util.Timer
import java.util.TimerTask
import kotlin.Lazy
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * RecyclerView.Adapter implementation for channels-list that has program-lists as item views.
 * @param context - Context of process.
 * @param layoutResId - res-id for list-item layout (a row view in list)
 * @param imageFetcher - ImageFetcher for loading bitmaps
 * @param numPrograms - number of ongoing programs listed per channel
 */
class ChannelOnNowRVAdapter(
        private val context: Context,
        private val layoutResId: Int,
        private val imageFetcher: ImageFetcher,
        numPrograms: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
        ChannelMediaHolder.ChannelSetChangedListener,
        ChannelMedia.ProgramSetChangedListener,
        View.OnClickListener, RRRecyclerViewAdapter.OnItemClickListener,
        KoinComponent {

    /**
     * Caches the row's views and data binding and gives the nested program list a vertical
     * LinearLayoutManager, so each row is built once and then reused for any channel.
     */
    class ChannelViewHolder internal constructor(v: View, context: Context) : RecyclerView.ViewHolder(v) {
        internal var ivLogo: ImageView? = null
        internal var ivButtonWatch: View? = null
        internal lateinit var pbProgress: ProgressBar
        lateinit var rvProgramList: RecyclerView
        internal lateinit var tvChannelName: TextView
        lateinit var binding: ChannelItemWithProgramBinding
        /**
         * Compared by reference in onBindViewHolder to skip rebinding a row that already shows
         * this channel.
         */
        var channelMedia: ChannelMedia? = null
        /**
         * First program the nested adapter was built with; updatePrograms compares it with the
         * channel's current program to detect that the on-air program changed.
         */
        var currentProgram: ProgramMedia? = null
        /**
         * Only created when the enable_push_gesture resource is true, so it stays null otherwise.
         */
        internal var pushGestureListener: PushGestureListener? = null

        init {
            binding = ChannelItemWithProgramBinding.bind(v)
            binding.context = context
            ivLogo = v.findViewById(R.id.logo)
            pbProgress = v.findViewById(R.id.program_progress_bar)
            rvProgramList = v.findViewById(R.id.program_list)
            tvChannelName = v.findViewById(R.id.channel_name)
            ivButtonWatch = v.findViewById<FrameLayout>(R.id.button_watch)
            val layoutManager = LinearLayoutManager(context)
            // Program rows go back to the shared recycledViewPool when a channel row's nested list
            // is detached, so other rows can reuse them.
            layoutManager.setRecycleChildrenOnDetach(true)
            rvProgramList.layoutManager = layoutManager
        }
    }

    private var itemClickListener: RRRecyclerViewAdapter.OnItemClickListener? = null
    protected val layoutInflater: LayoutInflater
    private var channelList: List<ChannelMedia>
    private var numPrograms = 1
    /**
     * Null means no refresh timer is running; onViewAttachedToWindow creates it and
     * refreshRunnable cancels and clears it.
     */
    var secTimer: Timer? = null
    private val timeFormatter: DateTimeFormatter
    /**
     * Filled in onViewAttachedToWindow, emptied in onViewDetachedFromWindow and iterated by
     * refreshRunnable.
     */
    private val attachedHolders: MutableSet<ChannelViewHolder> = Sets.newConcurrentHashSet()
    /**
     * Created with the adapter's thread looper, so timer ticks from the Timer thread run
     * refreshRunnable on that thread instead of the Timer's own thread.
     */
    private val handler: Handler = Handler()
    /**
     * Resolved on first access, which happens in init through loadChannels.
     */
    private val channelMediaHolderLazy: Lazy<ChannelMediaHolder> = inject()
    private val channelMediaHolder get() = channelMediaHolderLazy.value
    /**
     * Shared by every row's nested list so program item views are recycled across channels.
     */
    val recycledViewPool = RecyclerView.RecycledViewPool()

    private fun updatePrograms(holder: ChannelViewHolder) {
        StringBuilder("Updating programs for ").append(holder.channelMedia).append(". ").apply {

            var message = " with no adapter attached"
            holder.rvProgramList.adapter?.let {
                val count = it.itemCount
                count.let {
                    message = " with adapter count : ${it}"
                }
            }

            append(message)
        }.toString()


        // With an adapter present, the nested list is rebuilt only when the on-air program changed
        // or it shows fewer than numPrograms items. Without one it is always built. If fewer
        // programs than wanted are cached, a fetch is requested for this channel. Example:
        // numPrograms 3 and one cached program gives added 1, so programs 0 to 3 are fetched.
        holder.channelMedia?.also { channelMedia ->
            holder.rvProgramList.adapter?.also { adapater ->

                if (channelMedia.currentProgram != holder.currentProgram || adapater.itemCount < numPrograms) {
                    val added = setupProgramAdapter(holder)
                    if (added < numPrograms)
                        EPGService.runFetchOngoingPrograms(context, mutableListOf(channelMedia), null, 0, numPrograms)
                }

            } ?: run {
                val added = setupProgramAdapter(holder)
                if (added < numPrograms)
                    EPGService.runFetchOngoingPrograms(context, mutableListOf(channelMedia), null, 0, numPrograms)
            }

            // Stays 0 when the channel has no current program, so the bar then shows no progress.
            var timeElapsed = 0
            holder.channelMedia?.currentProgram?.also { programMedia ->
                timeElapsed = DateTime.now().minus(programMedia.mStartTime.millis).millis.toInt()
                // Each epoch value is truncated to Int, but the difference still equals the real
                // duration while it fits in an Int. Example: a 10:00–11:00 program viewed at 10:15
                // gives max 3,600,000 and progress 900,000 ms.
                holder.pbProgress.max = programMedia.mStopTime.millis.toInt() - programMedia.mStartTime.millis.toInt()
            }
            holder.pbProgress.progress = timeElapsed
        } ?: kotlin.run {
            // A row without a channel drops its nested adapter so no stale programs stay visible.
            holder.rvProgramList.adapter = null
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as ChannelViewHolder
        val channelMedia = getItem(position)
        // Rebinding the same channel instance does nothing, so notifyDataSetChanged does not
        // rebuild nested lists of unchanged rows.
        if (holder.channelMedia !== channelMedia) {
            // Clearing these forces updatePrograms down its no-adapter branch and builds a fresh
            // program list for the new channel.
            holder.currentProgram = null
            holder.rvProgramList.adapter = null
            holder.channelMedia = channelMedia
            holder.binding.channel = channelMedia
            holder.binding.index = position
            holder.tvChannelName.text = channelMedia.title
            if (context.resources.getBoolean(R.bool.enable_push_gesture))
                holder.channelMedia?.let { holder.pushGestureListener?.setMediaItem(it) }

            holder.ivLogo?.run {

                val largeLogo = channelMedia.channelLogoLargeUri
                // Prefers the normal logo and falls back to the large one. With neither, the text
                // name is shown and the logo hidden.
                val logoUrl = listOfNotNull(channelMedia.channelLogoUri, largeLogo).elementAtOrNull(0)
                logoUrl?.let {
                    holder.tvChannelName.visibility = View.GONE
                    visibility = View.VISIBLE
                    imageFetcher.loadImage(it, this, false)
                } ?: kotlin.run {
                    // Clears any bitmap left from the channel this recycled row showed before.
                    setImageResource(android.R.color.transparent)
                    holder.tvChannelName.visibility = View.VISIBLE
                    visibility = View.GONE
                }

            }
            updatePrograms(holder)
        }
    }

    /**
     * Starts per-row program tracking while the row is on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        val channelViewHolder = holder as ChannelViewHolder
        attachedHolders.add(channelViewHolder)
        channelViewHolder.channelMedia?.registerProgramSetChangedListener(this)

        channelViewHolder.channelMedia?.also {
            it.name
        }


        if (secTimer == null) {
            // Refreshes at once, then the Timer posts another refresh immediately and every 5000
            // ms after that.
            handler.post(refreshRunnable)
            secTimer = Timer().also { it.schedule(object : TimerTask() {
                override fun run() {
                    handler.post(refreshRunnable)
                }
            }, 0, 5000) }
        }
    }

    // Refreshes all attached rows; stops the timer once no rows are attached
    val refreshRunnable = Runnable {
        for (holder in attachedHolders) {
            updatePrograms(holder)
        }

        // Once every row is detached, the next tick stops the timer. A later attach finds secTimer
        // null and starts a new one.
        if (attachedHolders.size == 0) {
            secTimer?.cancel()
            secTimer?.purge()
            secTimer = null
        }
    }

    /**
     * Mirrors onViewAttachedToWindow so off-screen rows are neither refreshed nor notified of
     * program changes.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        val channelViewHolder = holder as ChannelViewHolder
        attachedHolders.remove(channelViewHolder)
        channelViewHolder.channelMedia?.unregisterProgramSetChangedListener(this)
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Builds a new nested adapter from up to numPrograms current programs and returns how many it
     * got, which updatePrograms compares with numPrograms to decide on a fetch.
     */
    fun setupProgramAdapter(channelViewHolder: ChannelViewHolder): Int {
        val programMediaRVAdapter = ProgramMediaRVAdapter(context, channelViewHolder.channelMedia?.getCurrentPrograms(numPrograms))
        val layoutSelector = MediaLayoutSelector(R.layout.program_media_simple_list_item)
        programMediaRVAdapter.initAdapter(layoutSelector, null)
        // Records the first program so later refreshes can tell when the on-air program changed.
        channelViewHolder.currentProgram = if (programMediaRVAdapter.itemCount > 0) programMediaRVAdapter.getItem(0) as ProgramMedia else null
        programMediaRVAdapter.setOnClickListener(this)
        channelViewHolder.rvProgramList.adapter = programMediaRVAdapter
        return programMediaRVAdapter.itemCount
    }

    fun loadChannels(): List<ChannelMedia> {
        // The resource flag chooses between the playable-on-device list and the full filtered
        // list.
        return if (context.resources.getBoolean(R.bool.show_only_playable_channels_in_epg_list)) {
            channelMediaHolder.filteredChannelMediaListPlayableOnDevice
        } else {
            channelMediaHolder.filteredChannelMediaList
        }
    }

    fun getItem(position: Int): ChannelMedia {
        return channelList[position]
    }

    override fun getItemCount(): Int {
        return channelList.size
    }

    override fun getItemId(position: Int): Long {
        // Stable ids come from the row position, so every row has its own id and
        // onBindViewHolder decides whether the row's content needs rebinding.
        return position.toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Channel updates are only listened to while a RecyclerView uses this adapter, and
        // onDetachedFromRecyclerView undoes this.
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int) {
        itemClickListener?.onBucketItemClick(v, mediaBucket, position)
    }

    override fun onChannelsUpdated() {
        // Reloads the whole list, because the change event does not say which channels changed.
        channelList = loadChannels()
        notifyDataSetChanged()
    }

    override fun onClick(v: View) {
        itemClickListener?.also {
            // Both the row view and its watch button carry the holder as tag, so either click
            // resolves to the row's channel, reported with position 0.
            val channelViewHolder = v.tag as ChannelViewHolder?
            if (channelViewHolder != null) {
                channelViewHolder.channelMedia?.also { channelMedia ->
                    it.onMediaItemClick(
                            v,
                            channelMedia,
                            0
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val v = layoutInflater.inflate(layoutResId, viewGroup, false)
        val channelViewHolder = ChannelViewHolder(v, context)
        channelViewHolder.binding.datetimePrinter = timeFormatter
        // The tag lets onClick find the row's holder from the clicked view.
        v.tag = channelViewHolder
        if (context.resources.getBoolean(R.bool.enable_push_gesture)) {
            channelViewHolder.pushGestureListener = PushGestureListener(context, channelViewHolder.ivButtonWatch, null)
            channelViewHolder.ivButtonWatch?.setOnLongClickListener(channelViewHolder.pushGestureListener)
        }

        channelViewHolder.rvProgramList.setRecycledViewPool(recycledViewPool)
        v.setOnClickListener(this)
        channelViewHolder.ivButtonWatch?.setOnClickListener(this)
        channelViewHolder.ivButtonWatch?.setTag(channelViewHolder)
        return channelViewHolder
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        channelMediaHolder.unregisterChannelSetChangedListener(this)
    }

    /**
     * Clicks from nested program lists are forwarded only when the item is a ProgramMedia; other
     * media are dropped.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        itemClickListener?.also {
            if (media is ProgramMedia) it.onMediaItemClick(
                    v,
                    media,
                    position
            )
        }
    }

    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        // Any channel's program change refreshes all rows, but onBindViewHolder skips rows whose
        // channel instance is unchanged.
        notifyDataSetChanged()
    }

    fun setOnClickListener(onClickListener: RRRecyclerViewAdapter.OnItemClickListener) {
        itemClickListener = onClickListener
    }

    companion object {
        val TAG = ChannelOnNowRVAdapter::class.java.simpleName
    }

    init {
        // The constructor argument replaces the default of 1 before anything reads numPrograms.
        this.numPrograms = numPrograms
        layoutInflater = LayoutInflater.from(context)
        channelList = loadChannels()
        timeFormatter = DateFormatHelper.getTimeFormat(context)
        // Must run here, before any observer is registered, because RecyclerView rejects changing
        // stable ids once the adapter has observers.
        setHasStableIds(true)
    }
}
