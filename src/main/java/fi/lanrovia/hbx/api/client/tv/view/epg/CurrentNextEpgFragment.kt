/*
 * Shows a TV guide with a vertical column of channel logos beside a six-column grid, where each
 * channel owns one grid row of its current and next programs. populateAdapters fills both adapters
 * from the injected ChannelMediaHolder in the same channel order, so channel i's programs sit at
 * grid positions i*6 to i*6+5, and every later update relies on that mapping. Per-channel program
 * changes arrive through ProgramSetChangedListener, registered only for channel rows attached to
 * the window, and onProgramsUpdated writes them into the matching grid slots. While resumed, a
 * main-looper handler and grid scroll-idle events ask EPGService to fetch programs for visible
 * channels with fewer than six upcoming entries, and grid clicks open DetailsActivity for the
 * chosen program.
 */
package fi.lanrovia.hbx.api.client.tv.view.epg

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelImagePresenter
import fi.lanrovia.hbx.api.client.tv.presenter.GridProgramPresenter
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import java.lang.ref.WeakReference
import java.util.LinkedList

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class CurrentNextEpgFragment : Fragment(), ChannelMediaHolder.ChannelSetChangedListener, ChannelMedia.ProgramSetChangedListener
{
    companion object
    {
        // Argument key holding a channel's resourceHref; onViewCreated scrolls both lists to the
        // channel whose resourceHref equals it.
        const val KEY_SELECTED_CHANNEL = "selected_channel"
    }

    private lateinit var channelView: RecyclerView
    private lateinit var epgView: RecyclerView
    private lateinit var channelAdapter: ArrayObjectAdapter
    private lateinit var epgAdapter: ArrayObjectAdapter

    private var itemClickedListener: OnItemViewClickedListener? = null
    // Saved in onPause and refocused in onResume; cleared in onDestroyView so the destroyed view
    // hierarchy is not kept reachable.
    private var focusedView: View? = null
    private var selectedChannelId: String? = null

    // Resolved from Koin on first use; LazyThreadSafetyMode.NONE does no synchronization on that
    // first access.
    private val channelMediaHolderLazy = lazy(LazyThreadSafetyMode.NONE) {
        getKoin().get<ChannelMediaHolder>()
    }

    private lateinit var handler: ProgramUpdateHandler

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        // Created here, before onCreateView, because the grid's scroll listener and onResume both
        // use handler.
        handler = ProgramUpdateHandler(this)
        selectedChannelId = arguments?.getString(KEY_SELECTED_CHANNEL)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.fragment_current_next_epg, container, false)
        val spaceDecoration = SpaceDecoration(2, SpaceDecoration.Direction.LEFT,
                SpaceDecoration.Direction.TOP, SpaceDecoration.Direction.RIGHT,
                SpaceDecoration.Direction.BOTTOM)

        channelView = view.findViewById(R.id.current_next_channel_view)
        channelAdapter = object : ArrayObjectAdapter(ChannelImagePresenter()) {
            // Row ids come from the ChannelMedia hashCode, which setHasStableIds below depends on.
            override fun getId(position: Int): Long = (get(position) as ChannelMedia).hashCode().toLong()
        }.also {
            it.setHasStableIds(true)
        }

        channelView.apply {
            layoutManager = LinearLayoutManager(requireContext()).apply {
                orientation = LinearLayoutManager.VERTICAL
            }
            addItemDecoration(spaceDecoration)
            adapter = ItemBridgeAdapter(channelAdapter)
            // Attach and detach of channel rows drive registration of program listeners, so only
            // channels with a row on screen push program updates.
            addOnChildAttachStateChangeListener(childAttachListener)
            // The channel column takes no focus; navigation happens in the program grid, and the
            // column only follows the grid's scrolling.
            isFocusable = false
            isFocusableInTouchMode = false
        }

        epgView = view.findViewById(R.id.current_next_epg_view)
        // Each program cell's click goes to gridClickListener, which forwards it to
        // itemClickedListener.
        epgAdapter = object : ArrayObjectAdapter(GridProgramPresenter().also { it.clickListener = gridClickListener }) {
            override fun getId(position: Int): Long = (get(position) as ProgramMedia).uniqueIdentifier()
        }
        epgView.apply {
            // Six columns match the six program slots per channel, so each grid row lines up with
            // one channel row.
            layoutManager = GridLayoutManager(requireContext(), 6)
            addItemDecoration(spaceDecoration)
            adapter = ItemBridgeAdapter(epgAdapter)
            itemClickedListener = ProgramClickListener()
            addOnScrollListener(object: RecyclerView.OnScrollListener()
            {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int)
                {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // When scrolling stops, checks the channels now on screen and fetches
                        // programs for any that are short.
                        fetchOngoingPrograms(getVisibleChannels())
                    }
                }
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int)
                {
                    // Keep the channel column scrolled in step with the program grid
                    handler.post(object: Runnable {
                        override fun run() {
                            // Scrolls the channel column by the same vertical distance as the
                            // grid, posted so it runs after the grid's current scroll callback
                            // returns.
                            channelView.scrollBy(0, dy)
                        }
                    })
                }
            })
        }

        return view
    }

    // Returns the current program and everything after it in media.programs, as a view backed by
    // that list; empty when there is no current program or it is not in the list. Example:
    // programs [A, B, C, D] with current B gives [B, C, D].
    private fun getUpcomingPrograms(media: ChannelMedia): List<ProgramMedia>
    {
        val currentProgram = media.currentProgram

        if (currentProgram != null) {
            val programs = media.programs
            val programIndex = programs.indexOf(currentProgram)
            return if (programIndex != -1) {
                programs.subList(programIndex, programs.size)
            } else emptyList()
        } else return emptyList()
    }

    private fun fetchOngoingPrograms(channels: List<ChannelMedia>)
    {
        val update = mutableListOf<ChannelMedia>()
        channels.forEach {
            val upcoming = getUpcomingPrograms(it)
            // A channel qualifies when it has fewer than six upcoming programs; for example four
            // upcoming gives take(6).size 4, so the channel is added.
            if (upcoming.take(6).size != 6) {
                update.add(it)
            }
        }
        if (update.isNotEmpty()) {
            // One request covers all short channels starting from now; no request is made when
            // every visible channel already has six.
            EPGService.runFetchOngoingPrograms(requireActivity(), update, DateTime.now(), 0, 6)
        }
    }
    fun getChannelMediaHolder() = channelMediaHolderLazy.value
    // Maps the channel column's visible adapter positions to their ChannelMedia items; returns an
    // empty list when nothing is laid out.
    private fun getVisibleChannels(): List<ChannelMedia>
    {
        val layoutManager = channelView.layoutManager as LinearLayoutManager
        val result = LinkedList<ChannelMedia>()
        val firstViewIndex = layoutManager.findFirstVisibleItemPosition()

        if (firstViewIndex != RecyclerView.NO_POSITION)
        {
            val lastViewIndex = layoutManager.findLastVisibleItemPosition()
            if (lastViewIndex != RecyclerView.NO_POSITION)
            {
                if (firstViewIndex <= lastViewIndex)
                {
                    for (i in firstViewIndex..lastViewIndex) {
                        result.add(channelAdapter.get(i) as ChannelMedia)
                    }
                }
            }
        }
        return result
    }

    // Rebuilds both adapters from scratch. Example: three channels where the second has two
    // upcoming programs gives grid positions 6 and 7 as programs, 8 to 11 as null, and 18 entries
    // in total.
    private fun populateAdapters()
    {
        channelAdapter.clear()
        epgAdapter.clear()

        getChannelMediaHolder().getChannelMediaList().let { channels ->
            channelAdapter.addAll(0, channels)

            channels.forEach { channel ->
                getUpcomingPrograms(channel).take(6).let { upcoming ->
                    val delta = 6 - upcoming.size

                    if (delta > 0) {
                        // Pad every channel row to a full grid row with empty cells
                        val nullProgramList: List<ProgramMedia?> = (0 until delta).map<Int,ProgramMedia?> { null }.toList()
                        val paddedList = upcoming.plus(nullProgramList)

                        epgAdapter.addAll(epgAdapter.size(), paddedList)
                    } else {
                        epgAdapter.addAll(epgAdapter.size(), upcoming)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        populateAdapters()

        // Channel index i maps to grid position i*6, the start of its row; for example i = 3
        // scrolls the grid to 18.
        if (selectedChannelId != null) {
            for (i in 0 until channelAdapter.size()) {
                if (selectedChannelId == (channelAdapter.get(i) as ChannelMedia).resourceHref) {
                    channelView.scrollToPosition(i)
                    epgView.scrollToPosition(i * 6)
                    break
                }
            }
        }
        // Registered after the first fill, so a later channel-set change rebuilds both adapters
        // through onChannelsUpdated.
        getChannelMediaHolder().registerChannelSetChangedListener(this)
    }

    override fun onChannelsUpdated() = populateAdapters()
    // Rewrites the channel's six slots from channelIdx*6, using null where there are fewer
    // upcoming programs. Example: channelIdx 2 with four upcoming fills positions 12 to 15 and
    // nulls 16 and 17. A slot is replaced only when its item differs, and slots past the grid's
    // end are appended.
    override fun onProgramsUpdated(channel: ChannelMedia)
    {
        channelAdapter.indexOf(channel).let { channelIdx ->
            if (channelIdx != -1) {
                getUpcomingPrograms(channel).take(6).let { upcoming ->
                    var programIdx = channelIdx * 6

                    for (index in 0 until 6) {
                        val item = if (index < upcoming.size) {
                            upcoming[index]
                        } else {
                            null
                        }

                        if (programIdx < epgAdapter.size()) {
                            if (epgAdapter.get(programIdx) != item) {
                                epgAdapter.replace(programIdx, item)
                            }
                        } else {
                            epgAdapter.add(item)
                        }
                        programIdx++
                    }
                }
            }
        }
    }

    override fun onDestroyView()
    {
        focusedView = null
        // Removes the channel-set listener and the program listeners of rows still attached at
        // this point.
        getChannelMediaHolder().unregisterChannelSetChangedListener(this@CurrentNextEpgFragment)
        for (i in 0 until channelView.childCount) {
            channelOf(channelView.getChildAt(i))?.unregisterProgramSetChangedListener(this@CurrentNextEpgFragment)
        }
        super.onDestroyView()
    }

    override fun onPause()
    {
        view?.findFocus()?.let {
            focusedView = it
        }
        // Stops the refresh loop while paused; onResume starts it again.
        handler.removeMessages(0)
        super.onPause()
    }

    override fun onResume()
    {
        super.onResume()
        focusedView?.let {
            it.requestFocus()
        }
        // First refresh runs one second after resuming; handleMessage then reschedules itself
        // every five seconds.
        handler.sendEmptyMessageDelayed(0, 1000L)
    }

    // Periodically refreshes the programs of the visible channels
    private class ProgramUpdateHandler(fragment: CurrentNextEpgFragment): Handler(Looper.getMainLooper())
    {
        /**
         * Holds the fragment weakly so a queued message does not keep it alive; once it is
         * collected, messages are ignored and the loop stops.
         */
        private val fragmentRef = WeakReference(fragment)
        override fun handleMessage(msg: Message)
        {
            // Runs with the fragment as receiver, so the fetch and the rescheduling use its
            // members and its handler.
            fragmentRef.get()?.run {
                if (msg.what == 0) {
                    fetchOngoingPrograms(getVisibleChannels())
                    handler.sendEmptyMessageDelayed(0, 5000L)
                }
            }
        }
    }

    // Opens DetailsActivity in PROGRAM mode with the program's resourceHref, using a
    // shared-element transition from the activity's logo_dummy view under the name "hero".
    inner class ProgramClickListener: OnItemViewClickedListener
    {
        override fun onItemClicked(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Row?)
        {
            val rowPresenter = row as Row?

            when (item) {
                is ProgramMedia -> {
                    // The hosting activity's layout must contain R.id.logo_dummy as an ImageView,
                    // or this cast throws.
                    val dummyView = requireActivity().findViewById<View>(R.id.logo_dummy) as ImageView
                    val intent = Intent(activity, DetailsActivity::class.java)
                    val bundle = ActivityOptionsCompat.makeSceneTransitionAnimation(requireActivity(), dummyView, "hero").toBundle()
                    intent.putExtra("mode", DetailsActivity.Mode.PROGRAM)
                    intent.putExtra("mediaItem", item.resourceHref)

                    requireActivity().startActivity(intent, bundle)
                }
            }
        }
    }

    private val childAttachListener = object : RecyclerView.OnChildAttachStateChangeListener {
        override fun onChildViewAttachedToWindow(view: View)
        {
            // Registers for the channel's program changes and immediately syncs its grid row, so
            // changes made while the row was off screen appear.
            channelView.getChildAdapterPosition(view).let { channelIndex ->
                val mediaItem = channelAdapter.get(channelIndex) as ChannelMedia
                mediaItem.registerProgramSetChangedListener(this@CurrentNextEpgFragment)
                onProgramsUpdated(mediaItem)
            }
        }

        override fun onChildViewDetachedFromWindow(view: View)
        {
            channelOf(view)?.unregisterProgramSetChangedListener(this@CurrentNextEpgFragment)
        }
    }

    // Returns null when the view holder is not an ItemBridgeAdapter holder or its item is not a
    // ChannelMedia.
    private fun channelOf(view: View): ChannelMedia? =
        (channelView.getChildViewHolder(view) as? ItemBridgeAdapter.ViewHolder)?.item as? ChannelMedia

    private val gridClickListener = object : View.OnClickListener {
        override fun onClick(view: View)
        {
            // Does nothing until onCreateView has set itemClickedListener.
            if (itemClickedListener == null) return
            val gridView = view.parent as RecyclerView
            val programPosition = gridView.getChildAdapterPosition(view)

            if (programPosition != RecyclerView.NO_POSITION) {
                // Resolves the bridge holder to the presenter's holder to read its program; the
                // row arguments are passed as null.
                val bridgeViewHolder = gridView.findViewHolderForAdapterPosition(programPosition) as ItemBridgeAdapter.ViewHolder
                val gridProgramHolder = bridgeViewHolder.viewHolder as GridProgramPresenter.GridProgramViewHolder
                itemClickedListener?.onItemClicked(gridProgramHolder, gridProgramHolder.program, null, null)
            }
        }
    }
}
