/*
 * Shows one channel's programs for one chosen day in a vertical list, beneath horizontal channel
 * and date selectors. onCreate reads the arguments and builds the date and channel lists.
 * onCreateView wires the three lists and subscribes to the first channel. A channel or date click
 * updates selectedChannel or mSelectedDate and calls loadPrograms, which shows the cached programs
 * at once and asks EPGService to fetch more. Later changes reach onProgramsUpdated through the
 * selected channel's program-set listener, and that method filters the programs to the day and
 * refills the adapter. The image fetchers and the callbacks handler come in through newInstance
 * and must be set before the view is built.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.collect.Lists
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.getChannelList
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.client.util.VerticalSpacer
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.DateTimeAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import org.joda.time.DateTime
import java.util.Date
import kotlin.math.min

class CatchupEpgFragment : DataAccessFragment(),
    View.OnClickListener,
    DateTimeAdapter.OnDateClickListener,
    RRRecyclerViewAdapter.OnItemClickListener,
    ChannelMedia.ProgramSetChangedListener,
    RecordingsMediaExpandableRVAdapter.RecordingButtonClickListener {

    private var imageFetcher: ImageFetcher? = null
    private var channelImageFetcher: ImageFetcher? = null

    /**
     * Read from the "mode" argument, defaulting to 1. Modes 1 (catchup) and 2 (RETV) keep only
     * recordings or airing programs and cut the day off at now. Every mode except 0 lists programs
     * newest first. Mode 0 offers only today as a date.
     */
    private var mode: Int = 0

    lateinit var mChannelList: List<ChannelMedia>
    private var dateAdapter: DateTimeAdapter? = null

    private var mChannelDateSelectorGroup: View? = null

    /**
     * Makes the VerticalSpacer decoration be added once per view. onDestroyView resets it so a
     * recreated view gets its own spacer.
     */
    private var spacerAdded: Boolean = false

    private var selectedChannel: ChannelMedia? = null
    /**
     * Set from "visible_date" in onCreate, but onCreateView replaces it with the current time, so
     * the first list is for today.
     */
    private lateinit var mSelectedDate: DateTime

    lateinit var mRecyclerView: RecyclerView

    private var programAdapter: RecordingsMediaExpandableRVAdapter? = null
    /**
     * Only the second newInstance sets this. While it is null, the detail, play and bucket buttons
     * do nothing.
     */
    private var mProgramCallbacksHandler: ProgramCallbacksHandler.ProgramCallbacks? = null

    /**
     * Newest first: index 0 is today, and each later entry is one day earlier.
     */
    var dates: List<DateTime> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSelectedDate = DateTime(arguments?.getLong("visible_date"))
        mode = arguments?.getInt("mode", 1) ?: 1
        dates = createDateList(getDayCount())
        // Must follow the mode read, because the channel list is chosen by mode.
        mChannelList = channelMediaHolder.getChannelList(requireContext(), mode)
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        val rootView = inflater.inflate(R.layout.fragment_catchup_channel_date, container, false)

        // Set up channels.
        val channelRecyclerView = rootView.findViewById<View>(R.id.rv_media_channels) as RecyclerView
        mChannelDateSelectorGroup = rootView.findViewById(R.id.channel_date_selector_group)
        // Auto-measure lets the list size itself to its items rather than to a fixed height.
        val channelLayoutManager = object : LinearLayoutManager(activity) {
            override fun isAutoMeasureEnabled() = true
        }
        channelLayoutManager.orientation = resources.getInteger(R.integer.layout_horizontal)
        channelRecyclerView.layoutManager = channelLayoutManager
        channelRecyclerView.setHasFixedSize(true)

        // Set up calendar date list.
        val datesRecyclerView = rootView.findViewById<View>(R.id.rv_catchup_dates) as RecyclerView
        val datesLayoutManager = object : LinearLayoutManager(activity) {
            override fun isAutoMeasureEnabled() = true
        }
        datesLayoutManager.orientation = resources.getInteger(R.integer.layout_horizontal)
        datesRecyclerView.layoutManager = datesLayoutManager
        datesRecyclerView.setHasFixedSize(true)

        // Set up program list.
        mRecyclerView = rootView.findViewById<View>(R.id.item_list_container) as RecyclerView
        val programLayoutManager = object : LinearLayoutManager(activity) {
            override fun isAutoMeasureEnabled() = true
        }
        programLayoutManager.orientation = resources.getInteger(R.integer.layout_vertical)
        mRecyclerView.layoutManager = programLayoutManager
        mRecyclerView.setHasFixedSize(true)

        // Slide the channel and date selectors out of view while the program list scrolls.
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (mChannelDateSelectorGroup != null) {
                    // Scrolling down by dy pushes the group up by dy until it is a full height out
                    // of view. With height 200, translationY 0 and dy 50, translationY becomes
                    // -50. The min with the height only guards the upper bound.
                    if ((dy > 0) && mChannelDateSelectorGroup!!.translationY > -mChannelDateSelectorGroup!!.height) {
                        mChannelDateSelectorGroup!!.translationY = min(
                            mChannelDateSelectorGroup!!.height.toFloat(),
                            mChannelDateSelectorGroup!!.translationY - dy
                        )
                        mChannelDateSelectorGroup!!.requestLayout()
                    } else if ((dy < 0) && mChannelDateSelectorGroup!!.translationY < 0) {
                        mChannelDateSelectorGroup!!.translationY = min(
                            0f,
                            mChannelDateSelectorGroup!!.translationY - dy
                        )
                    }
                }
            }
        })

        // Configure the channel adapter (fill in channel list).
        val channelAdapter = ChannelMediaRVAdapter(requireActivity())
        channelAdapter.initAdapter(
            MediaLayoutSelector(R.layout.channel_item_logo_wide_static),
            channelImageFetcher
        )
        channelAdapter.add(mChannelList)
        // Highlights the first channel, which matches the channel subscribed to below.
        channelAdapter.setSelectedPosition(0)
        channelAdapter.setOnClickListener(this)
        channelRecyclerView.adapter = channelAdapter

        // Configure the date adapter (fill in date items as a list).
        mSelectedDate = DateTime()

        val dateAdapter =
            DateTimeAdapter(context, dates, null, R.layout.date_list_item).apply {
                setOnDateClickListener(this@CatchupEpgFragment)
            }
        val padding = resources.getDimensionPixelSize(R.dimen.list_item_margin)
        // The spacing decoration goes on the channel list only; the date list gets none.
        channelRecyclerView.addItemDecoration(SpaceDecoration(padding))
        datesRecyclerView.adapter = dateAdapter
        this.dateAdapter = dateAdapter
        val recordingsAdapter = RecordingsMediaExpandableRVAdapter(requireContext())
        // Stored in the field before loadPrograms runs below, so that onProgramsUpdated has an
        // adapter to fill.
        programAdapter = recordingsAdapter
        recordingsAdapter.apply {
            initAdapter(
                MediaLayoutSelector()
                    .addClassView(
                        RecordingProgramMedia::class.java,
                        R.layout.recording_media_list_item
                    )
                    .addClassView(ProgramMedia::class.java, R.layout.program_media_list_item)
                    .addClassView(MediaBucket::class.java, R.layout.recording_media_card_item),
                imageFetcher,
                channelImageFetcher
            )
            if (mChannelList.isNotEmpty()) {
                val channel = mChannelList[0]
                // Unsubscribes any earlier channel first, so only the shown channel pushes updates
                // into this list.
                selectedChannel?.unregisterProgramSetChangedListener(this@CatchupEpgFragment)
                channel.registerProgramSetChangedListener(this@CatchupEpgFragment)
                selectedChannel = channel
                loadPrograms()
            }
            this.setHasStableIds(false)
            this.setOnClickListener(this@CatchupEpgFragment)
            this.setRecordingButtonClickedListener(this@CatchupEpgFragment)
        }
        mRecyclerView.adapter = recordingsAdapter

        val viewTreeObserver = mRecyclerView.viewTreeObserver
        if (viewTreeObserver != null) {
            // The selector group's height is only known after layout. This listener fires on every
            // layout, but the flag lets it add only one spacer, of that height, so the first
            // program is not hidden under the selectors.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (!spacerAdded) {
                        mRecyclerView.addItemDecoration(VerticalSpacer(mChannelDateSelectorGroup!!.height))
                        spacerAdded = true
                    }
                }
            })
        }

        return rootView
    }

    override fun onDateClick(date: DateTime) {
        mSelectedDate = date
        // Keeps the same channel and reloads it for the new day.
        loadPrograms()
    }

    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        // Clicks on anything other than a channel are ignored. Switching moves the program-set
        // listener from the old channel to the new one before loading.
        if (media is ChannelMedia) {
            val channel = media
            selectedChannel?.unregisterProgramSetChangedListener(this)
            channel.registerProgramSetChangedListener(this)
            selectedChannel = channel
            loadPrograms()
        }
    }

    override fun onClick(v: View?) {
    }

    /**
     * The details button opens details and the watch button plays; any other id is ignored.
     */
    override fun programButtonClicked(v: View, media: ProgramMedia, buttonId: Int) {
        when (buttonId) {
            R.id.button_details -> mProgramCallbacksHandler?.onItemDetailsSelected(v, media)
            fi.lanrovia.breedbandhelmond.R.id.button_recording_watch -> mProgramCallbacksHandler?.onItemPlay(media)
        }
    }

    override fun recordingButtonClicked(v: View, media: RecordingProgramMedia, buttonId: Int) {
        when (buttonId) {
            R.id.button_details -> mProgramCallbacksHandler?.onItemDetailsSelected(v, media)
            // For recordings, the image play button also plays.
            fi.lanrovia.breedbandhelmond.R.id.button_recording_watch, R.id.image_button_play -> mProgramCallbacksHandler?.onItemPlay(media)
        }
    }

    override fun bucketMoreButtonClicked(v: View, mediaBucket: MediaBucket) {
        mProgramCallbacksHandler?.onOpenBucket(mediaBucket)
    }

    /**
     * Returns quietly when the fragment is detached or no channel is chosen. It first shows
     * whatever programs the holder already has, then asks for the selected channel and date to be
     * fetched.
     */
    private fun loadPrograms() {
        val ctx = context ?: return
        val channel = selectedChannel ?: return
        onProgramsUpdated(channel)
        EPGService.runFetchByChannelListAndTime(
            ctx,
            mutableListOf(channel),
            mSelectedDate
        )
    }

    override fun onResume() {
        super.onResume()
        val firstDate = dates.getOrNull(0)
        // Rebuilds the dates when the day of month has changed since they were made. For example,
        // a list built on the 14th and resumed on the 15th starts again from the 15th.
        // mSelectedDate is left as it was.
        if (firstDate != null && firstDate.dayOfMonth != DateTime.now().dayOfMonth) {
            dates = createDateList(getDayCount())
            dateAdapter?.setDateList(dates)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        spacerAdded = false
    }

    /**
     * The count is the number of days before today; createDateList adds today on top. Unknown
     * modes get 7.
     */
    private fun getDayCount(): Int {
        return when (mode) {
            2 -> resources.getInteger(R.integer.num_retv_days)
            1 -> resources.getInteger(R.integer.num_catchup_days)
            0 -> 0
            else -> 7
        }
    }

    /**
     * The range is inclusive. For days = 3 it gives today and the three days before it, four
     * entries, each at the current time of day.
     */
    private fun createDateList(days: Int): List<DateTime> {
        val iteratorFromToday = DateTime()
        val dates = (0..days).map {
            val day = iteratorFromToday.minusDays(it)
            DateTime(day.millis)
        }.toList()
        return dates
    }

    /**
     * The argument is not used; the programs are read fresh from the holder for the selected
     * channel.
     */
    override fun onProgramsUpdated(channelMedia: ChannelMedia) {
        if (selectedChannel == null) return
        val channel = channelMediaHolder.getChannelById(selectedChannel?.channelId)
        val programs = (channel?.programs ?: emptyList())
        val startOfDay = mSelectedDate.withTimeAtStartOfDay()
        // For catchup and RETV, a day range reaching into the future is cut off at now. A program
        // starting exactly at midnight belongs to the day it starts.
        var endOfDay = DateTime(mSelectedDate.withTimeAtStartOfDay().millis).plusDays(1)
        if ((mode == 2 || mode == 1) && endOfDay.isAfter(DateTime.now())) {
            endOfDay = DateTime.now()
        }
        var programMediaListWithDate = programs
            .filter { !it.mStartTime.isBefore(startOfDay) && it.mStartTime.isBefore(endOfDay) }

        if (mode == 2 || mode == 1) {
            // When displaying RETV or catchup, filter out programs that are neither recordings nor currently airing.
            programMediaListWithDate = programMediaListWithDate.filter { program: ProgramMedia -> program.isRecording() || program.isCurrentProgram() }
        }
        val adapter = programAdapter
        // The list is rebuilt only when there is no adapter, the count differs, or some position
        // holds a different item. Otherwise the rows are left untouched.
        if (adapter == null || adapter.itemCount != programMediaListWithDate.size || programMediaListWithDate.indices.any { i -> programMediaListWithDate[i] != adapter.getItem(i) }) {
            adapter?.apply {
                clear()
                // Catchup and RETV are in reverse order (the latest programs at the top).
                var addable = programMediaListWithDate
                if (mode != 0) {
                    addable = Lists.reverse(addable)
                }
                add(addable)
                // The whole set is replaced, so the adapter is told all rows changed.
                notifyDataSetChanged()
            }
        }
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int) {
    }

    /**
     * Read by initAdapter in onCreateView, so it must be called before the view is created.
     */
    fun setChannelImageFetcher(imageFetcher: ImageFetcher) {
        this.channelImageFetcher = imageFetcher
    }

    fun setImageFetcher(imageFetcher: ImageFetcher) {
        this.imageFetcher = imageFetcher
    }

    companion object {
        val TAG = CatchupEpgFragment::class.java.simpleName

        /**
         * Stores the date in the arguments and the fetchers in fields. No mode is stored, so
         * onCreate falls back to 1.
         */
        fun newInstance(
            pos: Int,
            visibleDate: Date,
            imageFetcher: ImageFetcher,
            channelImageFetcher: ImageFetcher
        ): CatchupEpgFragment {
            val fragment = CatchupEpgFragment()
            fragment.setImageFetcher(imageFetcher)
            fragment.setChannelImageFetcher(channelImageFetcher)
            val bundle = Bundle()
            bundle.putInt("channel_index", pos)
            bundle.putLong("visible_date", visibleDate.time)
            fragment.arguments = bundle
            return fragment
        }

        fun newInstance(
            programCallbackHandler: ProgramCallbacksHandler.ProgramCallbacks,
            pos: Int,
            visibleDate: Date,
            imageFetcher: ImageFetcher,
            channelImageFetcher: ImageFetcher,
            mode: Int
        ): CatchupEpgFragment {
            // Adds the mode to the same bundle built above, so it must be set before the fragment
            // is created.
            val fragment = newInstance(pos, visibleDate, imageFetcher, channelImageFetcher)

            val bundle = fragment.arguments
            bundle?.putInt("mode", mode)
            fragment.mProgramCallbacksHandler = programCallbackHandler
            return fragment
        }
    }
}
