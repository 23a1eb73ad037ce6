/*
 * Shows one page of a channel program guide: the channels from a start index up to a page size,
 * for one date, laid out as a logo column over a vertical program list. onCreate reads the page
 * settings from the arguments, picks the channel list by mode and creates the adapter, so it must
 * run before onCreateView, which uses the lateinit fields it fills. onCreateView builds the logos
 * and background rows for the visible slice and hands that slice and the date to the adapter.
 * Clicks go to playback or to the host activity's paging, and the adapter's load callback
 * auto-scrolls to the current hour group until the user scrolls.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.VerticalSpacer
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import org.joda.time.DateTime
import java.util.Date

/**
 * Fragment showing EPG data in a tabloid formatted 'wide' look.
 * This fragment is used to show one page of the available channels.
 */
class TabloidEpgFragment : DataAccessFragment(), View.OnClickListener, ProgramArrayAdapter.ProgramDataListener {

    /**
     * Set only through setImageFetcher and not kept in the arguments; while null, logo images are
     * not loaded.
     */
    private var imageFetcher: ImageFetcher? = null
    /**
     * Position in channelList of the first channel on this page.
     */
    private var channelIndex : Int = 0
    /**
     * Stays 0 when the arguments lack the index or page size, which makes onCreateView return the
     * bare layout.
     */
    var channelsPerPage : Int = 0
        private set
    private lateinit var visibleDate : DateTime
    private var mode : Int  = 0 // Mode can be 0 = All channels, 1 = Auto recorded channels, 2 = Only remote tv channels..
    private lateinit var channelList : List<ChannelMedia>
    private var onNow : Boolean = false
    private lateinit var epgTabloidContainerListView : RecyclerView
    /**
     * Size of the chosen channel list at onCreate, readable by the host.
     */
    var numberOfChannelsWhenCreated: Int = 0
        private set
    private lateinit var programArrayAdapter: ProgramArrayAdapter
    /**
     * Set on any scroll state change and reset only in onCreate; once true, onProgramsLoaded stops
     * auto-scrolling.
     */
    private var userScrolled = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(if (onNow) R.layout.fragment_tabloid_epg_on_now else R.layout.fragment_tabloid_epg, container, false)
        // Returning here leaves epgTabloidContainerListView uninitialised, so nothing may touch it
        // when channelsPerPage is 0.
        if (channelsPerPage == 0) {
            return view
        }

        epgTabloidContainerListView = view.findViewById(R.id.epgTabloidContainer)
        // The anonymous layout manager exists only to flag scrolling through onScrollStateChanged.
        epgTabloidContainerListView.layoutManager = object : LinearLayoutManager(activity, VERTICAL, false) {
            override fun onScrollStateChanged(state: Int) {
                super.onScrollStateChanged(state)
                userScrolled = true
            }
        }

        var numChannelsVisible = channelsPerPage
        // Clamps the last page: with 10 channels, index 8 and 4 per page, 8 + 4 > 10, so 2
        // channels are shown.
        if (channelList.size < channelIndex + numChannelsVisible) {
            numChannelsVisible = channelList.size - channelIndex
        }

        val llChannelLogos = view.findViewById<LinearLayout>(R.id.tabloidEpgChannelLogos)
        // With the weight sum equal to the visible count, and each logo added with weight 1, every
        // logo gets an equal share of the width.
        llChannelLogos?.weightSum = numChannelsVisible.toFloat()
        val rlHeader = view.findViewById<RelativeLayout>(R.id.tabloid_fragment_header)
        rlHeader?.visibility = if (onNow) View.GONE else View.VISIBLE
        val background = view.findViewById<LinearLayout>(R.id.tabloidEpgProgramRowBackground)
        // One background row per visible channel, with the same weight of 1, so rows line up with
        // the logos.
        for (i in 0 until numChannelsVisible) {
            val row = inflater.inflate(R.layout.row_background_layout, background, false)
            background.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f))
        }

        // Fill UI: channel logos, then program data
        val channelMediaList = ArrayList<ChannelMedia>(channelsPerPage)
        // Each logo's tag holds its absolute index in channelList, which the else branch of
        // onClick reads back to pick the channel.
        for (i in 0 until numChannelsVisible) {
            val cm = channelList[channelIndex + i]
            channelMediaList.add(cm)
            val v = inflater.inflate(R.layout.channel_item_logo_wide, epgTabloidContainerListView, false)
            val logo = v.findViewById<ImageView>(R.id.logo)
            val name = v.findViewById<TextView>(R.id.channel_name)
            val number = v.findViewById<TextView>(R.id.channel_number)
            name.text = cm.name
            number.text = cm.channelNumber
            val lp = v.layoutParams
            activity?.let { lp.width = it.resources.getDimensionPixelSize(R.dimen.channel_wide_default_width) }
            v.layoutParams = lp
            cm.channelLogoLargeUri?.let { imageFetcher?.loadImage(it,logo, false) }
            v.tag = channelIndex + i
            llChannelLogos?.addView(v, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f))
            v.setOnClickListener(this)
            activity?.let {
                if (it.resources.getBoolean(R.bool.enable_push_gesture)) {
                    v.setOnLongClickListener(PushGestureListener(it, v, cm))
                }
            }
        }

        // Example with 10 channels and 4 per page: index 0 hides the left arrow because 0 - 4 < 0,
        // and index 8 hides the right arrow because 8 + 4 >= 10.
        if (resources.getBoolean(R.bool.show_tabloid_left_right_indicators)) {
            // Show or hide the left/right pagination indicators depending on the visible page.
            val ivLeft = view.findViewById<ImageView>(R.id.ivTabloidLeft)
            ivLeft?.visibility = if (channelIndex - channelsPerPage < 0) View.GONE else View.VISIBLE
            val ivRight = view.findViewById<ImageView>(R.id.ivTabloidRight)
            ivRight?.visibility = if (channelIndex + channelsPerPage >= channelList.size) View.GONE else View.VISIBLE
        }

        // The adapter gets only the visible slice and the date; it later reports loaded positions
        // through onProgramsLoaded.
        programArrayAdapter.setChannelAndDate(channelMediaList, visibleDate)
        epgTabloidContainerListView.addItemDecoration(VerticalSpacer(resources.getDimensionPixelSize(R.dimen.vertical_list_padding_end), VerticalSpacer.Position.END))
        epgTabloidContainerListView.adapter = programArrayAdapter

        // Setup listeners
        val ivClock = view.findViewById<ImageView>(R.id.calender_clock)
        ivClock?.setOnClickListener(this)
        val ivLeft = view.findViewById<ImageView>(R.id.ivTabloidLeft)
        ivLeft?.setOnClickListener(this)
        val ivRight = view.findViewById<ImageView>(R.id.ivTabloidRight)
        ivRight?.setOnClickListener(this)
        val bWatch = view.findViewById<FrameLayout>(R.id.button_watch)
        bWatch?.setOnClickListener(this)

        return view
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onClick(view: View) {
        when (view.id) {
            R.id.button_watch -> {
                val channelMedia = channelList[channelIndex] // Always show program for first visible channel
                mPlaybackStarter.createPlaybackIntent(channelMedia)
            }
            R.id.calender_clock -> {
                // Outside a TabloidEpgActivity the clock and both arrows do nothing.
                if (activity is TabloidEpgActivity)
                    (activity as TabloidEpgActivity).openDatePickerDialog()
            }
            R.id.ivTabloidLeft -> {
                if (activity is TabloidEpgActivity)
                  (activity as TabloidEpgActivity).prevPage()
            }
            R.id.ivTabloidRight -> {
                if (activity is TabloidEpgActivity)
                    (activity as TabloidEpgActivity).nextPage()
            }
            else -> {
                // Only the logo views get this fragment as listener without one of the ids above,
                // and each of them carries an Int tag.
                val pos = view.tag as Int
                val channelMedia = channelList[pos]
                mPlaybackStarter.createPlaybackIntent(channelMedia)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        userScrolled = false

        val args = arguments
        if (args != null) {
            // Settings are read only when both index and page size are present; a missing date
            // gives getLong's default of 0.
            if (args.containsKey(ARG_INDEX) && args.containsKey(ARG_CHANNELS_PER_PAGE)) {
                channelIndex = args.getInt(ARG_INDEX)
                channelsPerPage = args.getInt(ARG_CHANNELS_PER_PAGE)
                val date = args.getLong(ARG_VISIBLE_DATE)
                visibleDate = DateTime(date)
                mode = args.getInt(ARG_MODE, 0)
                onNow = args.getBoolean(ARG_ON_NOW, false)
            }
        }
        // Mode must be 0, 1 or 2 for channelList to be assigned before its size is read below.
        when (mode) {
            0 -> {
                // All channels
                channelList = if (requireContext().resources.getBoolean(R.bool.show_only_playable_channels_in_epg_list)) channelMediaHolder.filteredChannelMediaListPlayableOnDevice
                else channelMediaHolder.filteredChannelMediaList
            }
            1 -> {
                // Filter auto recorded channels
                channelList = channelMediaHolder.filteredChannelMediaListAutoRecorded
            }
            2 -> {
                // Filter remote tv channels
                channelList = channelMediaHolder.filteredChannelMediaListReTV
            }
        }
        numberOfChannelsWhenCreated = channelList.size
        // requireActivity needs the fragment to be attached by the time onCreate runs.
        programArrayAdapter = ProgramArrayAdapter(requireActivity())
        val mDateFormatTime = ProgramArrayAdapter.mDateFormatTime
        programArrayAdapter.setOnProgramDataListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setImageFetcher(mImageFetcher: ImageFetcher) {
        imageFetcher = mImageFetcher
    }

        // 'Companion' is the counterpart to 'static' in the Java world
    companion object {
        val TAG = TabloidEpgFragment::class.java.simpleName
        const val ARG_INDEX = "channel_index"
        const val ARG_CHANNELS_PER_PAGE = "count_per_page"
        const val ARG_VISIBLE_DATE = "visible_date"
        const val ARG_MODE = "mode"
        const val ARG_ON_NOW = "on_now"

        /**
         * Delegates to the other overload, then adds the mode to the same Bundle, which is always
         * set there, so the safe call does run.
         */
        fun newInstance(pos: Int, count: Int, visibleDate: Date, imf: ImageFetcher, mode: Int, onNow: Boolean): TabloidEpgFragment {
            val tabloidEpgFragment = newInstance(pos, count, visibleDate, imf, onNow)
            tabloidEpgFragment.arguments?.putInt(ARG_MODE, mode)
            return tabloidEpgFragment
        }

        /**
         * The date is stored as epoch milliseconds; the image fetcher is set directly on the
         * instance rather than stored in the Bundle.
         */
        fun newInstance(pos: Int, count: Int, visibleDate: Date, imf: ImageFetcher, onNow: Boolean = false): TabloidEpgFragment {
            val tabloidEpgFragment = TabloidEpgFragment()
            tabloidEpgFragment.setImageFetcher(imf)
            val args = Bundle()
            args.putInt(ARG_INDEX, pos)
            args.putInt(ARG_CHANNELS_PER_PAGE, count)
            args.putLong(ARG_VISIBLE_DATE, visibleDate.time)
            args.putBoolean(ARG_ON_NOW, onNow)
            tabloidEpgFragment.arguments = args
            return tabloidEpgFragment
        }
    }

    override fun onProgramsLoaded(changedPosition: Int) {
        // Maps the visible hour to a list group counted from 4 o'clock: at 16:00 with 3-hour
        // groups, (16 - 4) / 3 = 4; before 4 o'clock the result is 0 or negative, since integer
        // division truncates toward zero.
        val targetPosition = (visibleDate.hourOfDay - 4) / resources.getInteger(R.integer.epg_group_hours_count)
        // Scrolls only while the target group lies past the position just loaded and the user has
        // not scrolled.
        if (targetPosition > changedPosition && !userScrolled) {
            // The short delay lets the list lay out the new items; the flag is checked again
            // afterwards because the user may scroll during the wait, and the offset of 5 is in
            // pixels.
            lifecycleScope.async {
                delay(200)
                // Scroll to the visible hour unless the user has scrolled meanwhile
                if (!userScrolled) {
                    (epgTabloidContainerListView.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(targetPosition, 5)
                }
            }
        }
    }
}
