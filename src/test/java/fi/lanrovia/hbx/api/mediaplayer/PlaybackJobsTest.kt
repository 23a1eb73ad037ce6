package fi.lanrovia.hbx.api.mediaplayer

import android.content.ComponentName
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.HomeActivity
import fi.lanrovia.hbx.api.client.ui.MainActivity
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.widgets.ChannelListFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.TestBackend.idleUntil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.mediaplayer.InternalAudioPlayer
import fi.lanrovia.hbx.mediaplayer.InternalMediaPlayer
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayerBase
import fi.lanrovia.hbx.mediaplayer.LanroviaTrackInfo
import fi.lanrovia.hbx.mediaplayer.MediaPlayerService
import fi.lanrovia.hbx.mediaplayer.TelviNexMediaPlayerService
import fi.lanrovia.hbx.mediaplayer.util.PlayerHelper
import org.joda.time.DateTimeUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * Playback on the phone against the backend stand-in and the player SDK stand-in: live channels,
 * VOD sessions, track choices and errors, from the starter delegate through VideoActivity and its
 * controller to the player named by media_player_class.
 */
@RunWith(RobolectricTestRunner::class)
class PlaybackJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val playerService = ComponentName(app, MediaPlayerService::class.java)
    private lateinit var server: BackendServer
    private var service: ServiceController<MediaPlayerService>? = null

    @Before
    fun setUp() {
        server = TestBackend.start(app)
        TestBackend.signIn(app)
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        stopKoin()
        VOCommonPlayerImpl.markLicensedForTest(false)
        DateTimeUtils.setCurrentMillisSystem()
        server.stop()
        service?.destroy()
    }

    @Test
    fun liveChannelPlaysItsSessionStreamZapsAndTakesTheChannelListChoice() {
        val channels = loadChannels()
        shadowOf(app).declareComponentUnbindable(playerService)
        starter().createPlaybackIntent(channels[0])
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, intent.component?.className)
        assertEquals(LanroviaPlaybackController.VideoMode.CHANNEL, intent.getSerializableExtra("video_mode"))

        val activity = TestBackend.open(VideoActivity::class.java, intent).get()
        val first = nextStream()
        assertTrue(first, first.startsWith(server.baseUrl() + "/streams/"))
        assertTrue(info(activity).startsWith(channels[0].title))

        // Channel down from the first channel wraps to the last one, on a new session; up wraps back
        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_DOWN))
        assertNotEquals(first, nextStream())
        assertTrue(info(activity).startsWith(channels.last().title))
        activity.onKeyDown(KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CHANNEL_UP))
        nextStream()
        assertTrue(info(activity).startsWith(channels[0].title))

        // The channel list over the video opens the channel picked from it
        val list = activity.supportFragmentManager.findFragmentById(R.id.channel_list_fragment)
        assertTrue(list is ChannelListFragment)
        activity.onChannelItemSelected(channels[1])
        nextStream()
        assertTrue(info(activity).startsWith(channels[1].title))
    }

    @Test
    fun aChannelScreenLeftBeforeItsChannelsCamePlaysWhenItComesBack() {
        shadowOf(app).declareComponentUnbindable(playerService)
        val screen = TestBackend.open(VideoActivity::class.java, Intent(app, VideoActivity::class.java)
                .putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL))
        screen.pause().stop()
        TestBackend.runEpgService(app)
        screen.start().resume()
        assertTrue(nextStream().startsWith(server.baseUrl() + "/streams/"))
    }

    @Test
    fun vodPlaysOnANewSessionUnderItsConstraintsAndFinishesAtTheEnd() {
        shadowOf(app).declareComponentUnbindable(playerService)
        val intent = vodPlayback("vd-2")
        assertEquals(LanroviaPlaybackController.VideoMode.VOD, intent.getSerializableExtra("video_mode"))
        val streamUri = intent.getStringExtra("stream_uri")!!
        assertTrue(streamUri.startsWith(server.baseUrl() + "/streams/"))

        val activity = TestBackend.open(VideoActivity::class.java, intent).get()
        assertEquals(streamUri, nextStream())
        val controller = controllerOf(activity)
        assertNotNull(controller.sessionConstraints.sessionExtendForm)
        assertTrue(controller.sessionConstraints.endTime > System.currentTimeMillis())

        // The player's end of stream finishes the screen
        (controller.mMediaPlayer as LanroviaMediaPlayerBase).mOnCompletionListener.onCompletion()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theSessionIsExtendedOnItsTimerWhenItsEndIsNear() {
        VOCommonPlayerImpl.markLicensedForTest(true)
        // The data gives this item's sessions minutes only: the check at the start of playback extends it
        val intent = vodPlayback("vd-5")
        val constraints = intent.getBundleExtra("session_constraint_bundle")!!
        val serverEnd = constraints.getString("end")!!.toLong()
        assertTrue(serverEnd < System.currentTimeMillis() + 5 * 60_000)
        val activity = playOnBoundPlayer(intent.getStringExtra("stream_uri")!!, constraints)
        val controller = controllerOf(activity)
        idleUntil { activity.getTaskObjectForId(R.id.async_task_post_extend_form)?.status == AsyncTask.Status.FINISHED }
        val extension = app.resources.getInteger(R.integer.playback_session_extend_length_minutes) * 60_000L
        assertEquals(serverEnd + extension, controller.sessionConstraints.endTime)

        // When that end is near, the check the timer runs every 3 minutes extends it again
        DateTimeUtils.setCurrentMillisOffset(extension)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3))
        idleUntil { controller.sessionConstraints.endTime == serverEnd + 2 * extension }
    }

    @Test
    fun seekingForwardStopsAtTheFurthestPlayedPositionWhenTheSessionForbidsSkipping() {
        VOCommonPlayerImpl.markLicensedForTest(true)
        // The data forbids skipping forward in this item's sessions
        val intent = vodPlayback("vd-4")
        val activity = playOnBoundPlayer(intent.getStringExtra("stream_uri")!!, intent.getBundleExtra("session_constraint_bundle"))
        val controller = controllerOf(activity)
        idleUntil { controller.playerDuration > 0 }

        // The controls, and their seek bar, hide after 3 s; a minute on, fast-forward goes no further
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        val played = controller.playerProgress
        assertTrue(played >= 60_000)
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue("${controller.playerProgress} after $played", controller.playerProgress in played..played + 1000)
        assertTrue(controller.seek(30_000))
        assertEquals(30_000, controller.playerProgress)
    }

    @Test
    fun audioAndSubtitleDialogsListTheStreamsTracksAndApplyTheChoice() {
        VOCommonPlayerImpl.markLicensedForTest(true)
        File(app.cacheDir, "low.m3u8").writeText("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nlow0.ts\n#EXT-X-ENDLIST\n")
        val playlist = File(app.cacheDir, "tracks.m3u8").apply {
            writeText("#EXTM3U\n" +
                    "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"fi\",NAME=\"Suomi\",DEFAULT=YES\n" +
                    "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"a\",LANGUAGE=\"sv\",NAME=\"Svenska\"\n" +
                    "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"s\",LANGUAGE=\"en\",NAME=\"English\"\n" +
                    "#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=640x360,AUDIO=\"a\",SUBTITLES=\"s\"\n" +
                    "low.m3u8\n")
        }
        val activity = playOnBoundPlayer(Uri.fromFile(playlist).toString())
        idleUntil { service!!.get().audioTrackCapability.availableAudioTracks.size == 2 }

        activity.findViewById<android.view.View>(R.id.button_audio_language).performClick()
        val audio = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(2, audio.listView.adapter.count)
        audio.listView.performItemClick(null, 1, 1)
        assertEquals("sv", service!!.get().audioTrackCapability.currentAudioTrack.languageCode)

        activity.findViewById<android.view.View>(R.id.button_subtitles).performClick()
        val subtitles = ShadowDialog.getLatestDialog() as AlertDialog
        // The subtitle list starts with the "none" choice
        assertEquals(2, subtitles.listView.adapter.count)
        subtitles.listView.performItemClick(null, 1, 1)
        assertEquals("en", service!!.get().subtitleCapability.currentSubtitleTrack.languageCode)
    }

    @Test
    fun thePlayStartPutsThePlayerServiceInTheForegroundWithItsStopNotification() {
        val start = Intent(app, MediaPlayerService::class.java).setAction(TelviNexMediaPlayerService.ACTION_PLAY)
        service = Robolectric.buildService(MediaPlayerService::class.java, start).create().startCommand(0, 1)
        assertEquals(MediaPlayerService.NOTIFICATION_ID, shadowOf(service!!.get()).lastForegroundNotificationId)
        assertNotNull(shadowOf(service!!.get()).lastForegroundNotification.deleteIntent)
    }

    @Test
    fun theVideoViewPlayerListsTheSubtitleTracksOfItsMedia() {
        val track = LanroviaTrackInfo(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE, 2, "fi")
        val subtitles = InternalMediaPlayer(app).SubtitleCapabilityImpl(listOf(track)).availableSubtitleTracks
        assertEquals("fi", subtitles.single().languageCode)
        assertEquals(2, subtitles.single().id)
    }

    @Test
    fun theHomeRadioRowPlaysTheRadioChannelAndTheRadioPlayerItsStreamAndStopReleasesIt() {
        // The home screen the start opens; its channel row loads the (TV) channel list
        shadowOf(app).declareComponentUnbindable(playerService)
        val main = TestBackend.open(MainActivity::class.java).get()
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val home = TestBackend.open(HomeActivity::class.java, shadowOf(main).nextStartedActivity).get()
        val row = home.supportFragmentManager.findFragmentById(R.id.fragment_widget_container)!!.childFragmentManager
                .findFragmentByTag("radio6")!!.requireView().findViewById<RecyclerView>(R.id.hlist_radio)
        idleUntil(app) { row.childCount > 0 && get(ChannelMediaHolder::class.java).channelMediaList.isNotEmpty() }
        val radio = (row.adapter as ChannelMediaRVAdapter).getItem(0)

        row.getChildAt(0).performClick()
        val intent = generateSequence { shadowOf(app).nextStartedActivity }.first { it.component?.className == VideoActivity::class.java.name }
        val activity = TestBackend.open(VideoActivity::class.java, intent).get()
        assertTrue(nextStream().startsWith(server.baseUrl() + "/streams/"))
        assertTrue(info(activity).startsWith(radio.title))

        // The radio player plays the channel's own stream, which the backend serves
        TestBackend.playServedStreams()
        val uri = Uri.parse(radio.playbackUrl!!.href)

        val player = PlayerHelper.createRadioPlayer(app) as InternalAudioPlayer
        player.setVideoURI(uri)
        player.openVideo()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(player.isPlaying)

        player.release(true)
        assertNull(player.mediaPlayer)
    }

    @Test
    fun aStreamThatCannotBeReachedShowsTheMessageThePlayerMapsItsErrorTo() {
        VOCommonPlayerImpl.markLicensedForTest(true)
        playOnBoundPlayer(Uri.fromFile(File(app.cacheDir, "missing.m3u8")).toString())

        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        val message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()
        assertTrue(message, message.startsWith(app.getString(R.string.VO_OSMP_SRC_CB_CONNECTION_FAIL)))
    }

    private fun starter() = PlaybackStarterDelegate(app, AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(app))

    /** The screen's intent for a new playback session of the item, as the starter makes it. */
    private fun vodPlayback(id: String): Intent {
        starter().createPlaybackIntent(media(id) as VodMedia, R.id.async_task_create_playback_session)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    private fun vodIntent(uri: String) = Intent(app, VideoActivity::class.java)
            .putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD).putExtra("stream_uri", uri)

    /** Plays the stream on the SDK player service, bound and with its surface made, as on a device. */
    private fun playOnBoundPlayer(uri: String, constraints: Bundle? = null): VideoActivity {
        val start = Intent(app, MediaPlayerService::class.java).setAction(TelviNexMediaPlayerService.ACTION_PLAY).setData(Uri.parse(uri))
        service = Robolectric.buildService(MediaPlayerService::class.java, start).create()
        shadowOf(app).setComponentNameAndServiceForBindService(playerService, service!!.get().onBind(start))
        val activity = TestBackend.open(VideoActivity::class.java, vodIntent(uri)
                .putExtra("session_constraint_bundle", constraints)).get()
        service!!.startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val surface = activity.findViewById<SurfaceView>(R.id.video_surface)
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        return activity
    }

    private fun loadChannels(): List<ChannelMedia> {
        val reader = HalReader(app, HalReader.XRTV_REALM)
        val representations = listOf("ch-1", "ch-2", "ch-4").map { reader.getHal(server.baseUrl() + "/hbx/api/xrtv/media/$it")!! }
        val holder = get(ChannelMediaHolder::class.java)
        holder.addChannelsToSet(representations)
        holder.addChannels(representations)
        return holder.channelMediaListPlayableOnDevice
    }

    private fun media(id: String) = HalObjectInstantiator.getObjectFromReadableRepresentation(
            HalReader(app, HalReader.XRTV_REALM).getHal(server.baseUrl() + "/hbx/api/xrtv/media/$id")!!)

    /** The stream the player was last asked to play, from the intents that start its service. */
    private fun nextStream(): String {
        val streams = mutableListOf<String>()
        idleUntil {
            generateSequence { shadowOf(app).nextStartedService }
                    .filter { it.component == playerService && it.data != null }.forEach { streams.add(it.dataString!!) }
            streams.isNotEmpty()
        }
        return streams.last()
    }

    private fun info(activity: VideoActivity) = activity.findViewById<TextView>(R.id.text_program_info).text.toString()

    private fun controllerOf(activity: VideoActivity) = VideoActivity::class.java.getDeclaredField("playbackController")
            .apply { isAccessible = true }.get(activity) as LanroviaPlaybackController
}
