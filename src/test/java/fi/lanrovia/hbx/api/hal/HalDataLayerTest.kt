package fi.lanrovia.hbx.api.hal

import android.app.Application
import android.content.Intent
import backend.BackendServer
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OngoingLimitTerm
import fi.lanrovia.hbx.api.hal.data.filter.OngoingTerm
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The HAL jobs through the app's tasks and data classes, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HalDataLayerTest {

    private lateinit var context: Application
    private lateinit var server: BackendServer
    private val results = mutableMapOf<Int, ReadableRepresentation?>()

    private val callbacks by lazy {
        object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(context) {
            override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?,
                                                   resultingRR: ReadableRepresentation?): Boolean {
                results[taskID] = resultingRR
                return true
            }
        }
    }

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        HalReader.initHal("HBX-TOKEN")
        server = TestBackend.start(context)
        TestBackend.signIn(context)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun query(filter: MediaQueryFilter): ReadableRepresentation = TestBackend.query(context, filter)

    @Test
    fun rootIsFetchedAndRelsFollowed() {
        TestBackend.await(AsyncHALContentTask(callbacks, 1)
            .execute(HttpClientHelper.getServiceUrl(context), context.getString(R.string.hal_media)))
        val media = results.getValue(1)!!
        // the media resource: the first option tells whether multiple choices are enabled
        assertEquals(true, (media.properties["options"] as List<*>).filterIsInstance<Map<*, *>>()[0]["multiple"])
        assertNotNull(media.getLinkByRel(context.getString(R.string.xrtv_query)))
        // a rel the root lacks ends the chain with nothing, not with the root
        assertNull(runBlocking { HalAPI.getHal(context, HttpClientHelper.getServiceUrl(context), "no-such-rel") }.responseRR)
    }

    @Test
    fun queryItemsMapToTheirClassesByProfile() {
        val items = BucketListTransform(context).apply(query(MediaQueryFilter()
            .setProfile(MediaProfileTerm.CHANNEL).addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            .addProfile(MediaProfileTerm.RECORDING).setView(MediaQueryFilter.MediaView.FULL).setLimit(100)))
        val channel = items.filterIsInstance<ChannelMedia>().first { it.channelId.endsWith("/ch-1") }
        assertEquals("harbour1", channel.epgId)
        assertEquals(1L, channel.uniqueIdentifier())
        assertTrue(channel.isCatchupChannel())
        val vod = items.filterIsInstance<VodMedia>().first { it.name == "The Long Winter" }
        assertEquals("3,99 EUR", vod.products[0].formattedPrice)
        assertEquals(1L, vod.uniqueIdentifier())
        val recording = items.filterIsInstance<RecordingProgramMedia>().first()
        assertEquals(items.filterIsInstance<ChannelMedia>().first { it.name == recording.getChannelName() }.channelId,
            recording.channelId)
        assertTrue(recording.isRecording())

        val now = DateTime.now()
        val onNow = BucketListTransform(context).apply(query(MediaQueryFilter().setProfile(MediaProfileTerm.PROGRAM)
            .addTerm(ChannelTerm.ofChannels(listOf(channel))).addTerm(OngoingTerm.of(now)).addTerm(OngoingLimitTerm.of(0, 2))))
            .map { it as ProgramMedia }
        assertEquals(2, onNow.size)
        assertTrue(!onNow[0].mStartTime.isAfter(now) && onNow[0].mStopTime.isAfter(now))
        assertEquals(onNow[0].mStopTime, onNow[1].mStartTime)
        assertEquals(channel.channelId, onNow[0].channelId)

        val buckets = BucketListTransform(context).apply(query(MediaQueryFilter()
            .setProfile(MediaProfileTerm.VIDEO_ON_DEMAND).addTerm(GroupingTerm.SERIES, Logic.MUST)))
        assertEquals(3, buckets.filterIsInstance<MediaBucket>().first { it.name == "Tidewater" }.count)
    }

    @Test
    fun pagesAreFollowedThroughNext() {
        var page = query(MediaQueryFilter().setProfile(MediaProfileTerm.CHANNEL).setLimit(1))
        val names = mutableListOf<String>()
        while (true) {
            names += BucketListTransform(context).apply(page).map { (it as ChannelMedia).name }
            val next = page.getLinkByRel(context.getString(R.string.hal_next)) ?: break
            TestBackend.await(AsyncHALContentTask(callbacks, 8).execute(next.href))
            page = results.getValue(8)!!
        }
        assertEquals(listOf("Harbour One", "Field Sports", "Little Ones", "Radio Wave"), names)
    }

    @Test
    fun recordIntentRecordsAndDeleteRemovesTheRecording() {
        val tomorrow = DateTime.now().plusDays(1).withTimeAtStartOfDay()
        val program = BucketListTransform(context).apply(query(MediaQueryFilter().setProfile(MediaProfileTerm.PROGRAM)
            .addTerm(IntervalTerm.of(tomorrow, tomorrow.plusHours(1))).setView(MediaQueryFilter.MediaView.FULL)))
            .map { it as ProgramMedia }.first { it.isRecordable() }
        val form = program.recordForm!!
        form.setSelectedOption(form.networkOption.get())
        val post = PostFormAsyncHalContentTask(callbacks, 9)
        TestBackend.await(post.execute(form))
        assertEquals(201, post.lastResponseCode)

        val recordings = { BucketListTransform(context).apply(query(MediaQueryFilter().setProfile(MediaProfileTerm.RECORDING)))
            .map { it as RecordingProgramMedia }.filter { it.mStartTime == program.mStartTime && it.name == program.name } }
        assertEquals(1, recordings().size)
        val scheduled = runBlocking { HalAPI.getHal(context, program.resourceHref) }.responseRR!!
        val subscription = (HalObjectInstantiator.getObjectFromReadableRepresentation(scheduled) as ProgramMedia)
            .continuousSubscriptions.single()
        assertNotNull(subscription.recordingLink)

        val deleted = runBlocking { HalAPI.deleteRecordAsync(context, subscription.resourceLink!!, 10).await() }
        assertEquals(204, deleted.halReader.responseCode)
        assertTrue(recordings().isEmpty())
    }

    @Test
    fun playbackSessionIsCreatedWithPlaybackUrl() {
        val channel = BucketListTransform(context).apply(query(MediaQueryFilter().setProfile(MediaProfileTerm.CHANNEL)
            .setView(MediaQueryFilter.MediaView.FULL))).map { it as ChannelMedia }.first { it.hasPlaybackLink() }
        val task = SessionCreateAsyncHALContentTask(callbacks, 11)
        TestBackend.await(task.execute(channel.playbackLink!!.href))
        assertEquals(201, task.lastResponseCode)
        val session = PlaybackSession(results.getValue(11)!!)
        assertTrue(session.playbackUri.startsWith(server.baseUrl()))
        val intent = Intent()
        HalAPI.populateSessionConstraints(results.getValue(11)!!, intent)
        assertTrue(intent.getBundleExtra("session_constraint_bundle")!!.getString("end")!!.toLong() > System.currentTimeMillis())
    }

    @Test
    fun signedOutRequestsAreRefusedAndExpiredElevatedTokenIsRetried() {
        val reader = HalReader(context, HalReader.XRTV_REALM)
        val media = HttpClientHelper.getServiceUrl(context) + "/xrtv/media"
        val host = HttpClientHelper.getServiceUri(context).host
        // an elevated token the server no longer knows: refused, dropped, and the normal one used
        reader.storeContextToken(host, "expired-elevated", true)
        assertNotNull(reader.getHal(media))
        assertEquals(200, reader.responseCode)

        // signing out also drops an elevated token still held
        reader.storeContextToken(host, "elevated", true)
        reader.removeContextToken(HalReader.XRTV_REALM)
        assertNull(reader.getHal(media))
        assertEquals(401, reader.responseCode)
        assertEquals("Authorization required", reader.getErrorResponseRR()!!.getValue(HalReader.MESSAGE_ATTRIB))
    }

    @Test
    fun errorBodiesCarryTheServerMessage() {
        val channel = BucketListTransform(context).apply(query(MediaQueryFilter().setProfile(MediaProfileTerm.CHANNEL)))
            .map { it as ChannelMedia }.first { !it.hasPlaybackLink() }
        val reader = HalReader(context, HalReader.XRTV_REALM)
        assertNull(reader.postHal(channel.resourceHref + "/playback-session", ""))
        assertEquals(403, reader.responseCode)
        assertEquals("Not entitled", reader.getErrorResponseRR()!!.getValue(HalReader.MESSAGE_ATTRIB))

        assertNull(reader.postHal(HttpClientHelper.getMediaQueryUrl(context),
            """{"query":{"terms":[{"type":"colour","term":"red"}]}}"""))
        assertEquals(400, reader.responseCode)
        assertEquals("Unknown term type: colour", reader.getErrorResponseRR()!!.getValue(HalReader.MESSAGE_ATTRIB))
    }
}
