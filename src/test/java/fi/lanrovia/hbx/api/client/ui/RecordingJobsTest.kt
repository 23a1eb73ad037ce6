package fi.lanrovia.hbx.api.client.ui

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.details.MediaDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.TestBackend.idleUntil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.SubscriptionRVAdapter
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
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
import org.robolectric.shadows.ShadowToast

/**
 * Recordings and recording subscriptions against the backend stand-in: the list of the recordings
 * menu, scheduling from a program's screen, the remove dialog, and the subscriptions list.
 */
@RunWith(RobolectricTestRunner::class)
class RecordingJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start(app)
        TestBackend.signIn(app)
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        server.stop()
        stopKoin()
    }

    @Test
    fun recordingsMenuListsTheRecordings() {
        assertEquals(listOf("Match Day", "Old Harbour"), recordingNames().sorted())
    }

    @Test
    fun aRecordingsLinkWithoutAnOrderListsItsRecordings() {
        val query = MediaQueryFilter().setProfile(MediaProfileTerm.RECORDING).setView(MediaQueryFilter.MediaView.FULL).toString()
        val link = HalReader(app, HalReader.XRTV_REALM).postHal(HttpClientHelper.getMediaQueryUrl(app), query)!!.resourceLink.href
        val intent = Intent(app, RecordingsListActivity::class.java).putExtra(RecordingsListActivity.ARG_CONTENT_DATA_URI, link)

        assertEquals(listOf("Match Day", "Old Harbour"), recordingNames(intent).sorted())
    }

    @Test
    fun schedulingAProgramRecordsItAndSchedulingASeriesSubscribesToIt() {
        val detail = TestBackend.open(ProgramDetailActivity::class.java).get()

        choose(detail, R.id.button_recording_schedule, futureProgram("Coastal Life"), R.id.rb_this_episode)
        assertEquals(StringService.getText(app, R.string.general_recording_added), ShadowToast.getTextOfLatestToast())
        assertTrue("Coastal Life" in recordingNames())

        choose(detail, R.id.button_recording_schedule, futureProgram("Puppet Town"), R.id.rb_all_episodes)
        assertEquals(StringService.getText(app, R.string.general_recording_subscription_added), ShadowToast.getTextOfLatestToast())
        assertTrue("Puppet Town" in subscriptionNames())
    }

    @Test
    fun aSubscriptionIsListedAndRemovedFromItsProgramsDialog() {
        val detail = TestBackend.open(ProgramDetailActivity::class.java).get()
        choose(detail, R.id.button_recording_schedule, futureProgram("Funny Farm"), R.id.rb_all_episodes)
        assertEquals(listOf("Funny Farm"), subscriptionNames())

        choose(detail, R.id.button_recording_schedule, futureProgram("Funny Farm"), R.id.rb_do_not_record)
        assertEquals(StringService.getText(app, R.string.general_subscription_deleted), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), subscriptionNames())
    }

    @Test
    fun removeDialogDeletesTheRecordingFromTheListAndTheGuide() {
        val recording = media(MediaQueryFilter().setProfile(MediaProfileTerm.RECORDING).setView(MediaQueryFilter.MediaView.FULL))
            .first { it.name == "Old Harbour" } as ProgramMedia
        val holder = get(ChannelMediaHolder::class.java)
        EPGService.runFetchChannelData(app)
        TestBackend.runEpgService(app)
        val channel = holder.getChannelById(recording.channelId)!!
        EPGService.runFetchByChannelListAndTime(app, listOf(channel), recording.mStartTime.withTimeAtStartOfDay())
        TestBackend.runEpgService(app)
        assertTrue(recorded(channel, recording.mStartTime))

        val detail = TestBackend.open(RecordingDetailActivity::class.java).get()
        choose(detail, R.id.button_recording_remove, recording, R.id.cb_recording_location)

        assertEquals(StringService.getText(app, R.string.general_recording_deleted), ShadowToast.getTextOfLatestToast())
        assertEquals(2000, shadowOf(detail).resultCode)
        TestBackend.runEpgService(app)
        assertFalse(recorded(channel, recording.mStartTime))
        assertEquals(listOf("Match Day"), recordingNames())
    }

    @Test
    fun aRemovalTheServerRefusesKeepsTheDialogOpen() {
        val recording = media(MediaQueryFilter().setProfile(MediaProfileTerm.RECORDING).setView(MediaQueryFilter.MediaView.FULL))
            .first { it.name == "Match Day" } as ProgramMedia
        // Removed elsewhere meanwhile: the dialog's subscription is gone from the server.
        HalReader(app, HalReader.XRTV_REALM).getHal(HalReader.RequestMethod.DELETE, recording.favoriteSubscriptions[0].resourceLink!!.href)

        val detail = TestBackend.open(RecordingDetailActivity::class.java).get()
        choose(detail, R.id.button_recording_remove, recording, R.id.cb_recording_location, closes = false)
    }

    @Test
    fun theSubscriptionsScreenShowsOneListWhenRecreated() {
        val screen = TestBackend.open(SubscriptionActivity::class.java)

        screen.recreate()

        val lists = screen.get().supportFragmentManager.fragments.filterIsInstance<SubscriptionFragment>()
        assertEquals(1, lists.size)
        idleUntil { lists[0].recyclerView.adapter != null }
    }

    /** Whether the guide lists a recording of the channel's program at the time. */
    private fun recorded(channel: ChannelMedia, start: DateTime): Boolean {
        return channel.getProgramsBetween(start.minusMinutes(1), start.plusMinutes(1)).any { it.mStartTime == start && it is RecordingProgramMedia }
    }

    /** Opens the program's recording dialog from its screen, ticks the choice and saves. */
    private fun choose(detail: MediaDetailActivity, button: Int, program: ProgramMedia, choice: Int, closes: Boolean = true) {
        detail.onMediaControlsClick(View(detail).apply { id = button }, program)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = (if (button == R.id.button_recording_remove) detail.recordingRemoveFragment else detail.recordingScheduleFragment) as DialogFragment
        dialog.requireDialog().findViewById<View>(choice).performClick()
        dialog.requireDialog().findViewById<View>(R.id.bt_save).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(!closes, dialog.isAdded)
    }

    private fun recordingNames(intent: Intent? = null): List<String> {
        val list = TestBackend.open(RecordingsListActivity::class.java, intent).get()
        val view = list.findViewById<RecyclerView>(R.id.recordings_recycler_view)
        idleUntil { view.adapter != null }
        val adapter = view.adapter as RecordingsMediaExpandableRVAdapter
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as Media).name }
    }

    private fun subscriptionNames(): List<String> {
        val activity = TestBackend.open(SubscriptionActivity::class.java).get()
        val view = activity.findViewById<RecyclerView>(R.id.subscription_list)
        idleUntil { view.adapter != null }
        view.measure(0, 0)
        view.layout(0, 0, 1000, 2000)
        val adapter = view.adapter as SubscriptionRVAdapter
        return (0 until adapter.itemCount).map {
            (view.findViewHolderForAdapterPosition(it) as SubscriptionRVAdapter.SubscriptionViewHolder).ctvName.text.toString()
        }
    }

    private fun futureProgram(name: String): ProgramMedia {
        val tomorrow = DateTime.now().plusDays(1).withTimeAtStartOfDay()
        return media(MediaQueryFilter().setProfile(MediaProfileTerm.PROGRAM).addTerm(IntervalTerm.of(tomorrow, tomorrow.plusDays(1)))
            .setView(MediaQueryFilter.MediaView.FULL).setLimit(100)).first { it.name == name } as ProgramMedia
    }

    private fun media(filter: MediaQueryFilter): List<Media> = BucketListTransform(app)
        .apply(HalReader(app, HalReader.XRTV_REALM).postHal(HttpClientHelper.getMediaQueryUrl(app), filter.toString())!!)
        .map { it as Media }
}
