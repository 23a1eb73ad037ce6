package fi.lanrovia.hbx.api.mediaplayer

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl
import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.ui.widgets.ChannelListFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.TestBackend.idleUntil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.mediaplayer.InternalAudioPlayer
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayerBase
import fi.lanrovia.hbx.mediaplayer.MediaPlayerService
import fi.lanrovia.hbx.mediaplayer.TelviNexMediaPlayerService
import fi.lanrovia.hbx.mediaplayer.util.PlayerHelper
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
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.io.StringReader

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
    fun vodPlaysOnANewSessionUnderItsConstraintsAndFinishesAtTheEnd() {
        val vod = media("vd-2") as VodMedia
        shadowOf(app).declareComponentUnbindable(playerService)
        starter().createPlaybackIntent(vod, R.id.async_task_create_playback_session)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val intent = shadowOf(app).nextStartedActivity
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
        val vod = media("vd-2") as VodMedia
        val constraints = PlaybackSession(HalReader(app, HalReader.XRTV_REALM).postHal(vod.playbackLink!!.href, "")!!).sessionConstraints
        val serverEnd = constraints.getString("end")!!.toLong()
        // The session is said to end within five minutes: the check at the start of playback extends it
        constraints.putString("end", (System.currentTimeMillis() + 60_000).toString())
        val playlist = File(app.cacheDir, "movie.m3u8").apply { writeText("#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10,\nm0.ts\n#EXT-X-ENDLIST\n") }
        val controller = controllerOf(playOnBoundPlayer(Uri.fromFile(playlist).toString(), constraints))

        idleUntil { controller.sessionConstraints.endTime >= serverEnd }
        val extension = app.resources.getInteger(R.integer.playback_session_extend_length_minutes) * 60_000L
        assertEquals(serverEnd + extension, controller.sessionConstraints.endTime)
        controller.destroy()
    }

    @Test
    fun seekingForwardStopsAtTheFurthestPlayedPositionWhenTheSessionForbidsSkipping() {
        shadowOf(app).declareComponentUnbindable(playerService)
        val constraints = SessionConstraints.populateSessionConstraints(JsonRepresentationFactory().readRepresentation(
                "application/hal+json", StringReader("""{"position":"PT1M10S","skipForwardAllowed":false}""")))
        val activity = TestBackend.open(VideoActivity::class.java, vodIntent("http://127.0.0.1:1/movie.m3u8")
                .putExtra("session_constraint_bundle", constraints)).get()
        val controller = controllerOf(activity)

        // The session resumes 4 s before its bookmark, so that is as far as a seek may go
        assertTrue(controller.seek(600_000))
        assertEquals(66_000, controller.playerProgress)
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
    fun radioPlayerPlaysTheRadioChannelsStreamAndStopReleasesIt() {
        val radio = loadChannels().first { it.title == "Radio Wave" }
        val uri = Uri.parse(PlaybackSession(HalReader(app, HalReader.XRTV_REALM).postHal(radio.playbackLink!!.href, "")!!).playbackUri)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), ShadowMediaPlayer.MediaInfo(60_000, 0))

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
