package fi.lanrovia.hbx.api.client.ui.epg

import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.datasource.ChannelOnNowRVAdapter
import fi.lanrovia.hbx.api.client.datasource.EpgCollectionPagerAdapter
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.ui.DatePickerActivityDialog
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaItemViewHolder
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter as HalChannelAdapter
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import fi.lanrovia.hbx.api.provider.HbxMenuItem.MainMenuType
import fi.lanrovia.hbx.mediaplayer.MediaPlayerService
import fi.lanrovia.view.ChannelSlidingTabLayout
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The phone guide screens against the backend stand-in, each opened from its menu item: the
 * program guide with its channel tabs and date picker, on now, catch-up and ReTV.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class EpgScreensTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private lateinit var holder: ChannelMediaHolder

    @Before
    fun setUp() {
        server = TestBackend.start(app)
        TestBackend.signIn(app)
        holder = get(ChannelMediaHolder::class.java)
        EPGService.runFetchChannelData(app)
        idleUntil { holder.channelMediaList.isNotEmpty() }
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        server.stop()
        stopKoin()
    }

    @Test
    fun guideShowsChannelTabsAndTheProgramsOfThePickedDay() {
        val epg = TestBackend.open(TabloidEpgActivity::class.java, fromMenu(MainMenuType.MENU_EPG)).get()
        val adapter = epg.findViewById<ViewPager>(R.id.pager).adapter as EpgCollectionPagerAdapter
        val tabs = epg.findViewById<ChannelSlidingTabLayout>(R.id.pager_sliding_tabs).getChildAt(0) as ViewGroup
        assertTrue(adapter.count > 0)
        assertEquals(adapter.count, tabs.childCount)
        val tab = tabs.getChildAt(0)
        assertEquals(adapter.getPageTitle(0).toString(), tab.findViewById<TextView>(R.id.channel_text_view).text.toString())
        assertEquals(adapter.getPageChannels(0).size, (tab.findViewById<View>(R.id.logo).parent as ViewGroup).childCount)

        val rows = epg.findViewById<RecyclerView>(R.id.epgTabloidContainer)
        val today = DateTime.now().withTimeAtStartOfDay()
        idleUntil { shownPrograms(rows).isNotEmpty() }
        assertTrue(shownPrograms(rows).all { it.mStartTime.isBefore(today.plusDays(1).plusHours(4)) })

        epg.supportActionBar!!.customView.findViewById<View>(R.id.action_bar_title).performClick()
        val pick = shadowOf(epg).nextStartedActivityForResult
        val picker = TestBackend.open(DatePickerActivityDialog::class.java, pick.intent).get()
        val tomorrow = today.plusDays(1)
        picker.onSelectedDayChange(picker.findViewById(R.id.datePicker), tomorrow.year, tomorrow.monthOfYear - 1, tomorrow.dayOfMonth)
        shadowOf(epg).receiveResult(pick.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        idleUntil { shownPrograms(rows).run { isNotEmpty() && all { !it.mStopTime.isBefore(tomorrow.plusHours(4)) } } }

        val program = programViews(rows).first()
        program.performClick()
        val details = shadowOf(epg).nextStartedActivityForResult.intent
        assertEquals(ProgramDetailActivity::class.java.name, details.component?.className)
        val shown = (program.tag as MediaItemViewHolder<*>).mediaItem as ProgramMedia
        assertEquals(shown.mStartTime.millis, details.getLongExtra("program_index", 0))
        assertEquals(shown.channelId, details.getStringExtra("stream_id"))
    }

    @Test
    fun guidePagesAndTabsFollowTheColumnCountAndTheChannelFilter() {
        val epg = TestBackend.open(TabloidEpgActivity::class.java).get()
        val pager = epg.findViewById<ViewPager>(R.id.pager)
        val tabs = epg.findViewById<ChannelSlidingTabLayout>(R.id.pager_sliding_tabs).getChildAt(0) as ViewGroup
        val channels = holder.filteredChannelMediaList
        val adapter = pager.adapter as EpgCollectionPagerAdapter
        assertFalse("the same day is no change", adapter.setDate(DateTime.now().withTimeAtStartOfDay().plusHours(12)))

        adapter.tabloidsPerPage = 1
        assertEquals(channels.size, adapter.count)
        assertEquals(adapter.count, tabs.childCount)
        assertEquals(listOf(channels[1]), adapter.getPageChannels(1))
        assertEquals(1, adapter.getPageOf(channels[1]))
        tabs.getChildAt(1).performClick()
        assertEquals(1, pager.currentItem)

        // a channel category narrows the guide: its pages and tabs follow
        val sports = holder.channelCategoryList.first { it.name == "Sports" }
        holder.addCheckedChannelCategory(sports)
        idleUntil { (pager.adapter as EpgCollectionPagerAdapter).getPageChannels(0) == sports.channelMediaList.toList() }
        assertEquals(pager.adapter!!.count, tabs.childCount)
        assertEquals(sports.channelMediaList.size, (tabs.getChildAt(0).findViewById<View>(R.id.logo).parent as ViewGroup).childCount)
    }

    @Test
    fun guideRowsTellTheirPositionAndFollowTheirChannels() {
        val epg = TestBackend.open(TabloidEpgActivity::class.java).get()
        val rows = epg.findViewById<RecyclerView>(R.id.epgTabloidContainer)
        idleUntil { shownPrograms(rows).isNotEmpty() }
        val adapter = rows.adapter as ProgramArrayAdapter
        val loaded = mutableListOf<Int>()
        adapter.setOnProgramDataListener(object : ProgramArrayAdapter.ProgramDataListener {
            override fun onProgramsLoaded(changedPosition: Int) { loaded += changedPosition }
        })
        // a new holder bound at position 3 shows the programs of the page's channels there
        adapter.onBindViewHolder(adapter.onCreateViewHolder(rows, 0), 3)
        assertEquals(listOf(3), loaded)

        // channels set on an attached adapter tell it when their programs change
        val attached = ProgramArrayAdapter(epg)
        var changes = 0
        attached.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() { override fun onChanged() { changes++ } })
        val channel = holder.filteredChannelMediaList[0]
        attached.setChannelAndDate(mutableListOf(channel), DateTime.now())
        channel.notifyProgramListChanged()
        assertEquals(1, changes)
    }

    @Test
    fun onNowListsEveryChannelWithItsCurrentAndNextProgram() {
        val onNow = TestBackend.open(OnNowActivity::class.java, fromMenu(MainMenuType.MENU_CURRENT_NEXT)).get()
        val list = onNow.findViewById<RecyclerView>(R.id.channel_list)
        val channels = holder.filteredChannelMediaList
        idleUntil { list.childCount == channels.size && rowsOf(list).all { programsOf(it).size >= 2 } }
        for (row in rowsOf(list)) {
            val channel = row.channelMedia!!
            assertEquals(listOf(channel.currentProgram, channel.nextProgram), programsOf(row).take(2))
        }
        assertEquals(channels, rowsOf(list).map { it.channelMedia })

        // a channel row opens the guide at that channel
        list.getChildAt(1).performClick()
        val guide = shadowOf(onNow).nextStartedActivity
        assertEquals(TabloidEpgActivity::class.java.name, guide.component?.className)
        assertEquals(channels[1].channelId, guide.getStringExtra(TabloidEpgActivity.ARG_SHOW_CHANNEL))
    }

    @Test
    fun catchupAndReTvListPastProgramsAndPlayARecording() {
        val catchup = TestBackend.open(CatchupActivity::class.java, fromMenu(MainMenuType.MENU_CATCHUP)).get()
        val page = epgPage(catchup)
        val channels = page.findViewById<RecyclerView>(R.id.rv_media_channels).adapter as HalChannelAdapter
        assertEquals(holder.filteredChannelMediaListCatchup, (0 until channels.itemCount).map { channels.getItem(it) })
        val dates = page.findViewById<RecyclerView>(R.id.rv_catchup_dates)
        assertEquals(catchup.resources.getInteger(R.integer.num_catchup_days) + 1, dates.adapter!!.itemCount)

        // yesterday of the first channel holds a recording; its fetched recording can be played
        dates.getChildAt(1).performClick()
        val list = page.findViewById<RecyclerView>(R.id.item_list_container)
        val programs = list.adapter as RecordingsMediaExpandableRVAdapter
        idleUntil { (0 until list.childCount).any { (list.getChildAt(it).tag as MediaItemViewHolder<*>).mediaItem is RecordingProgramMedia } }
        val items = (0 until programs.itemCount).map { programs.getItem(it) as ProgramMedia }
        assertTrue(items.all { it.mStartTime.isBeforeNow && (it.isRecording() || it.isCurrentProgram()) })
        assertEquals("newest first", items.sortedByDescending { it.mStartTime }, items)
        assertEquals("one row per program", items.map { it.mStartTime }.distinct(), items.map { it.mStartTime })
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { (it.tag as MediaItemViewHolder<*>).mediaItem is RecordingProgramMedia }
        row.findViewById<View>(R.id.image_button_play).performClick()
        idleUntil { shadowOf(catchup).peekNextStartedActivity() != null }
        val play = shadowOf(catchup).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, play.component?.className)

        // the second channel's recording of two days back starts at midnight: it is listed on its day
        page.findViewById<RecyclerView>(R.id.rv_media_channels).getChildAt(1).performClick()
        dates.getChildAt(2).performClick()
        idleUntil { (0 until programs.itemCount).any { (programs.getItem(it) as ProgramMedia).let { p -> p is RecordingProgramMedia && p.mStartTime == p.mStartTime.withTimeAtStartOfDay() } } }

        // ReTV is the same screen over the ReTV days
        val retv = TestBackend.open(ReTVActivity::class.java).get()
        assertEquals(2, epgPageFragment(retv).requireArguments().getInt("mode"))
        assertEquals(retv.resources.getInteger(R.integer.num_retv_days) + 1,
            epgPage(retv).findViewById<RecyclerView>(R.id.rv_catchup_dates).adapter!!.itemCount)
    }

    @Test
    fun channelListShowsNowAndNextAndATapPlaysTheChannel() {
        val channels = holder.filteredChannelMediaListPlayableOnDevice
        shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaPlayerService::class.java))
        val video = TestBackend.open(VideoActivity::class.java, Intent(app, VideoActivity::class.java)
            .putExtra(LanroviaPlaybackController.EXTRA_VIDEO_MODE, LanroviaPlaybackController.VideoMode.CHANNEL)
            .putExtra(LanroviaPlaybackController.EXTRA_STREAM_ID, channels[0].channelId)).get()
        val list = video.findViewById<RecyclerView>(R.id.hlist_live_tv)
        val next = { item: View -> item.findViewById<TextView>(R.id.channel_program_next).text.toString() }
        idleUntil { list.childCount == channels.size && (0 until list.childCount).all { next(list.getChildAt(it)).isNotEmpty() } }
        for (i in channels.indices) {
            val channel = (list.getChildAt(i).tag as ChannelMediaRVAdapter.ChannelViewHolder).channelMedia!!
            assertEquals(channels[i], channel)
            assertEquals(channel.currentProgram!!.name, list.getChildAt(i).findViewById<TextView>(R.id.channel_program).text.toString())
            assertEquals(channel.nextProgram!!.name, next(list.getChildAt(i)))
        }

        list.getChildAt(1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(list.getChildAt(1).isSelected)
        assertTrue(video.findViewById<TextView>(R.id.text_program_info).text.startsWith(channels[1].title))
    }

    private fun epgPageFragment(activity: androidx.fragment.app.FragmentActivity): CatchupEpgFragment {
        var fragment: CatchupEpgFragment? = null
        idleUntil { fragment = activity.supportFragmentManager.fragments.filterIsInstance<CatchupEpgFragment>().firstOrNull { it.view != null }; fragment != null }
        return fragment!!
    }

    private fun epgPage(activity: androidx.fragment.app.FragmentActivity): View = epgPageFragment(activity).requireView()

    private fun rowsOf(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).tag as ChannelOnNowRVAdapter.ChannelViewHolder }

    private fun programsOf(row: ChannelOnNowRVAdapter.ChannelViewHolder): List<Any?> =
        (row.rvProgramList.adapter as ProgramMediaRVAdapter?)?.let { a -> (0 until a.itemCount).map { a.getItem(it) } } ?: emptyList()

    /** The item of the service menu in the drawer of a screen opens the screen of that type. */
    private fun fromMenu(type: MainMenuType): Intent {
        val screen = TestBackend.open(OnNowActivity::class.java).get()
        val list = screen.findViewById<ListView>(R.id.navigation_drawer_list)
        idleUntil { (list.adapter?.count ?: 0) > 0 }
        val position = (0 until list.adapter.count).first { (list.adapter.getItem(it) as HbxMenuItem).type == type }
        list.performItemClick(list, position, 0)
        return shadowOf(screen).nextStartedActivity
    }

    /** The program item views of the bound rows of a guide page. */
    private fun programViews(rows: RecyclerView): List<View> =
        (0 until rows.childCount).flatMap { row ->
            val columns = rows.getChildAt(row).findViewById<ViewGroup>(R.id.tabloidEpgProgramRow)
            (0 until columns.childCount).flatMap { c -> (columns.getChildAt(c) as RecyclerView).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } } }
        }

    private fun shownPrograms(rows: RecyclerView): List<ProgramMedia> =
        (0 until rows.childCount).flatMap { row ->
            val columns = rows.getChildAt(row).findViewById<ViewGroup>(R.id.tabloidEpgProgramRow)
            (0 until columns.childCount).flatMap { c ->
                val adapter = (columns.getChildAt(c) as RecyclerView).adapter as ProgramMediaRVAdapter
                (0 until adapter.itemCount).map { adapter.getItem(it) as ProgramMedia }
            }
        }

    /** Runs the main looper and the started fetches while the stand-in answers. */
    private fun idleUntil(condition: () -> Boolean) = TestBackend.idleUntil(app, condition = condition)
}
