/*
 * Builds a one-day grid of program listings. The outer list has one row per group of hours, and
 * each row holds one inner RecyclerView per channel showing that channel's programs within the
 * row's time window. setChannelAndDate or setNewDate fixes the day and channels, clears the cached
 * row ids and starts fetches for that day and the next. Channels then report new programs through
 * onProgramsUpdated, which clears the ids and rebinds every row. onBindViewHolder creates missing
 * channel views on demand, fills them from ChannelMedia.getProgramsBetween and collapses rows that
 * have no programs.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.common.base.Objects

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

import kotlinx.coroutines.runBlocking

import kotlin.math.abs

import org.jetbrains.anko.wrapContent
import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormatter
import org.koin.core.KoinComponent
import org.koin.core.qualifier.named

/**
 *  Adapter showing the programs of a channel list in rows grouped by hours.
 *
 */

class ProgramArrayAdapter internal constructor(mActivity: Activity) :
    RecyclerView.Adapter<ProgramArrayAdapter.ProgramRowViewHolder>(),
    ChannelMedia.ProgramSetChangedListener,
    RRRecyclerViewAdapter.OnItemClickListener, KoinComponent {

    /**
     * Implemented by the hosting activity to receive program clicks; the constructor uses it only
     * when the activity itself implements it.
     */
    interface ProgramClickListener {
        fun onProgramClick(v: View, program : ProgramMedia, channelId: String)
    }

    /**
     * Holds one hour-group row; programCount remembers how many programs the last bind showed, and
     * onBindViewHolder compares against it to decide whether to notify the data listener.
     */
    class ProgramRowViewHolder(rowView: View) : RecyclerView.ViewHolder(rowView) {
        val programRow =
            rowView.findViewById<LinearLayout>(R.id.tabloidEpgProgramRow)

        private val hourText = rowView.findViewById<TextView>(R.id.tvHourGroupText)
        private val epgRow = rowView.findViewById<ConstraintLayout>(R.id.llEpgRow)

        /**
         * Must be assigned before bindContent, which formats it; onBindViewHolder sets it just
         * before calling bindContent.
         */
        lateinit var visibleHourStart: DateTime
        var programCount: Int = 0

        /**
         * A row with zero programs gets height 0, so empty hour groups take no space, while any
         * program restores wrap-content height. The label uses the companion formatter, which is
         * assigned when an adapter is constructed.
         */
        fun bindContent(programCount: Int) {
            this.programCount = programCount
            hourText.text = mDateFormatTime.print(visibleHourStart)
            epgRow.layoutParams.height = if (programCount > 0) wrapContent else 0
        }

    }

    /**
     * Replaced as a whole by setChannelAndDate; its order decides which inner channel view, by
     * child index, shows which channel.
     */
    private var channelList: List<ChannelMedia> = mutableListOf()
    val channels: List<ChannelMedia> get() = channelList

    private val activity = mActivity

    /**
     * Maps row position to the id computed in getItemId; every change of date, channels or
     * programs clears it so ids are recomputed from the new content.
     */
    private val idCache = mutableMapOf<Int, Long>()
    // Reference time object that marks the start date of currently
    // shown programs
    private var visibleDate = DateTime(0L)

    /**
     * Hours covered by each row, read from resources; getItemCount divides 24 by it.
     */
    private var groupHoursCount = activity.resources.getInteger(R.integer.epg_group_hours_count)

    interface ProgramDataListener {
        fun onProgramsLoaded(changedPosition: Int)
    }

    private var programDataListener : ProgramDataListener? = null

    private var programClickListener : ProgramClickListener? = null
    private val inflater : LayoutInflater
    private val recycledViewPool : RecyclerView.RecycledViewPool

    init {
        mDateFormatTime = DateFormatHelper.getTimeFormat(activity)
        inflater = LayoutInflater.from(mActivity)
        if (mActivity is ProgramClickListener)
            programClickListener = mActivity
        // Stable ids let RecyclerView match rows across notifyDataSetChanged by the content hash
        // from getItemId.
        setHasStableIds(true)

        val tag = mActivity.javaClass.simpleName
        // The scope is keyed by the activity's class name, so adapters for the same activity class
        // get their pool from one scope; if the lookup throws IllegalStateException, a fresh pool
        // used only by this adapter is taken instead.
        val epgScope = getKoin().getOrCreateScope(tag, named("EPG_PROGRAM"))
        recycledViewPool = try {
            epgScope.get<RecyclerView.RecycledViewPool>()
        } catch (e: IllegalStateException) {
            Log.w(TAG, e.localizedMessage, e)
            RecyclerView.RecycledViewPool()
        }
    }

    /**
     * For example, 3 hours per group gives 8 rows.
     */
    override fun getItemCount(): Int {
        return 24 / groupHoursCount
    }

    fun setOnProgramDataListener(aListener: ProgramDataListener) {
        programDataListener = aListener
    }

    /**
     * Rows start EPG_TIME_DISPLACEMENT hours after the visible day's midnight. With 3-hour groups,
     * row 0 covers 04:00–07:00 and the last row, position 7, covers 01:00–04:00 of the next day.
     */
    private fun visibleDateStart() : DateTime {
        return DateTime(visibleDate).plusHours(EPG_TIME_DISPLACEMENT)
    }

    override fun getItemId(position: Int): Long {
        // Computed once per position until idCache is cleared. The hash combines the channel list,
        // every program of every channel inside the row's window and the window bounds, so a row's
        // id changes when its programs change.
        return idCache.getOrPut(position) {
            val startTime = visibleDateStart().plusHours(position * groupHoursCount)
            val endTime = DateTime(startTime).plusHours(groupHoursCount)
            val programIds = mutableListOf<Any>()
            channelList.forEach {
                programIds.addAll(it.getProgramsBetween(startTime, endTime))
            }
            return@getOrPut Objects.hashCode(channelList, programIds, startTime, endTime).toLong()
        }
    }

    override fun onBindViewHolder(holder: ProgramRowViewHolder, position: Int) {

        // Empties every channel view before refilling, so a reused holder never shows programs
        // from its previous position.
        onViewRecycled(holder)

        val parent : ViewGroup = holder.itemView as ViewGroup

        val currentProgramRow = holder.programRow
        val visibleStartTime = visibleDateStart().plusHours(position * groupHoursCount)
        val visibleEndTime = DateTime(visibleStartTime).plusHours(groupHoursCount)

        var displayedProgramCount = 0

        var channelIndex = 0

        // Populate programRow with channel media holder views
        for (channelMedia in channelList) {
            // Inner channel views are created only when the row has fewer children than channels.
            // Existing ones are reused and none are removed.
            val programRow : RecyclerView?
            if (currentProgramRow.childCount <= channelIndex) {

                programRow = RecyclerView(activity)
                programRow.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    1.0f)
                programRow.layoutManager = LinearLayoutManager(activity)
                // All channel views share the pool from init, so program item views can move
                // between rows and channels instead of being inflated for each one.
                programRow.setRecycledViewPool(recycledViewPool)
                val rvAdapter = ProgramMediaRVAdapter(activity, emptyList())
                rvAdapter.initAdapter(MediaLayoutSelector(R.layout.program), null)
                // Program clicks come back to this adapter's onMediaItemClick.
                rvAdapter.setOnClickListener(this)
                programRow.adapter = rvAdapter
                programRow.setItemViewCacheSize(6)
                currentProgramRow.addView(programRow)
            }
            channelIndex++
        }

        // Pair the channel views with their positions. The list is populated from top to bottom.
        val channelHolderList = currentProgramRow.children.toList().mapIndexed { index, view -> Pair(index, view) }

        // runBlocking keeps the binding thread here until every channel view is updated, so
        // displayedProgramCount is complete before it is used below.
        runBlocking {
            // Show the programs of each channel within the visible hour group
            for ((index, child) in channelHolderList) {
                // Children beyond the current channel count are skipped and stay empty from the
                // clearing above.
                val channelMedia = channelList.getOrNull(index) ?: continue
                val programs = channelMedia.getProgramsBetween(visibleStartTime, visibleEndTime)
                ((child as RecyclerView).adapter as ProgramMediaRVAdapter).set(programs)
                displayedProgramCount += programs.size
            }
        }

        val lastCount = displayedProgramCount

        // Notifies only when the program count differs by more than 2 from what this holder last
        // showed, which avoids callbacks for small changes. The value passed is the position.
        if (programDataListener != null &&
            abs(lastCount - holder.programCount) > 2) {
            // For example, a holder that last showed 5 programs notifies at 8 or more, or at 2 or
            // fewer, but not at 7.
            programDataListener?.onProgramsLoaded(position)
        }

        // Set before bindContent, which formats this time for the hour label.
        holder.visibleHourStart = visibleDateStart().plusHours(position * groupHoursCount)

        val sb = StringBuilder()
        sb.append("Program holder hour: ").append(holder.visibleHourStart)
            .append(", programs: ")
            .append(lastCount)

        holder.bindContent(lastCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProgramRowViewHolder {
        val view = inflater.inflate(R.layout.tabloid_epg_row, parent, false)
        return ProgramRowViewHolder(view)
    }

    /**
     * Normalizes the date to the start of its day and clears cached ids; nothing is notified here,
     * and onProgramsUpdated rebinds the rows once a channel reports new programs.
     */
    fun setChannelAndDate(channelList: MutableList<ChannelMedia>, aNewCalendarDate: DateTime) {
        // An attached adapter moves its program-change listener to the new channels.
        if (hasObservers()) this.channelList.forEach { it.unregisterProgramSetChangedListener(this) }
        this.channelList = channelList
        if (hasObservers()) channelList.forEach { it.registerProgramSetChangedListener(this) }
        visibleDate = aNewCalendarDate.withTimeAtStartOfDay()
        idCache.clear()
        // Both the chosen day and the next are fetched, because the later rows, shifted by
        // EPG_TIME_DISPLACEMENT, extend past midnight.
        EPGService.runFetchByChannelListAndTime(activity, this.channelList, visibleDate)
        EPGService.runFetchByChannelListAndTime(activity, this.channelList, visibleDate.plusDays(1))
    }

    /**
     * Does nothing when the new date falls on the visible day; otherwise it resets and refetches
     * like setChannelAndDate but keeps the channel list.
     */
    fun setNewDate(aNewCalendarDate: DateTime) {
        val ncd = aNewCalendarDate.withTimeAtStartOfDay()

        if (visibleDate.compareTo(ncd) != 0) {
            visibleDate = ncd
            idCache.clear()
            EPGService.runFetchByChannelListAndTime(
                activity,
                channelList,
                visibleDate
            )
            EPGService.runFetchByChannelListAndTime(
                activity,
                channelList,
                visibleDate.plusDays(1)
            )
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // The counter lives in the companion object, so it counts attachments across all
        // instances; when it drops to zero on detach, the shared list is cleared.
        numAdaptersAttached++
        super.onAttachedToRecyclerView(recyclerView)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        numAdaptersAttached--
        if (numAdaptersAttached == 0) sharedList.clear()
        super.onDetachedFromRecyclerView(recyclerView)
    }

    override fun onViewRecycled(holder: ProgramRowViewHolder) {
        val children = holder.programRow.children

        children.forEach {
            ((it as RecyclerView).adapter as ProgramMediaRVAdapter).set(emptyList())
        }

        super.onViewRecycled(holder)
    }

    /**
     * Changes from channels not in channelList are ignored. For a listed channel, all row ids are
     * dropped and every row rebinds, since any hour group may hold the changed programs.
     */
    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        if(channelList.contains(channelMedia)) {
            idCache.clear()
            notifyDataSetChanged()
        }
    }

    /**
     * The cast requires every clicked item to be a ProgramMedia; nothing is forwarded when the
     * activity does not implement ProgramClickListener.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        val programMedia = media as ProgramMedia
        val channelId = programMedia.channelId
        programClickListener?.onProgramClick(v, programMedia, channelId)
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int) {
        TODO()
    }

    /**
     * Program-change listeners are registered on the channels of channelList at the time of this
     * call. Channels set later through setChannelAndDate are registered there.
     */
    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        channelList.forEach {
            it.registerProgramSetChangedListener(this)
        }
    }

    /**
     * Unregisters from every current channel on each observer removal, mirroring
     * registerAdapterDataObserver.
     */
    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        channelList.forEach {
            it.unregisterProgramSetChangedListener(this)
        }
    }

    companion object {
        val TAG = ProgramArrayAdapter::class.simpleName
        /**
         * Hours added to the visible day's midnight to get the start of row 0.
         */
        const val EPG_TIME_DISPLACEMENT = 4
        /**
         * Shared by all instances and reassigned by each constructor; the row holder reads it in
         * bindContent.
         */
        lateinit var mDateFormatTime: DateTimeFormatter
        var numAdaptersAttached = 0
        private val sharedList = mutableListOf<Pair<DateTime, DateTime>>()
    }
}
