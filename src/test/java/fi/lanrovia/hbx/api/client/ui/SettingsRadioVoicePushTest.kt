package fi.lanrovia.hbx.api.client.ui

import android.app.Activity
import android.content.ClipDescription
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.view.DragEvent
import android.view.MotionEvent
import android.view.View
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import fi.lanrovia.hbx.api.app.ServicePreferences
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.epg.OnNowActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.TestBackend.idleUntil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.mediaplayer.InternalAudioPlayer
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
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
import org.robolectric.util.ReflectionHelpers
import java.util.concurrent.TimeUnit

/**
 * Settings, the server preferences, radio, voice control and push to device against the backend
 * stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class SettingsRadioVoicePushTest {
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
        // The chosen language and its strings are process-wide.
        LocaleHelper.currentLocale = LocaleHelper.systemLocale
        StringService.remoteStrings = JSONObject()
    }

    @Test
    fun settingsListTheProfilesLanguagesAndChoosingOneChangesTheStrings() {
        TestBackend.signIn(app, "guest", "guest5678")
        val settings = TestBackend.open(SettingsPreferenceActivity::class.java).get()
        idleUntil { settings.supportFragmentManager.findFragmentById(R.id.settings_container)?.view != null }
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_container) as SettingsPreferenceFragment
        assertEquals("guest", fragment.findPreference<Preference>("username")!!.summary)
        val languages = fragment.findPreference<ListPreference>("SETTING_LANGUAGE_VALUE")!!
        assertEquals(listOf("en", "fi"), languages.entryValues.map { it.toString() })
        assertEquals("en", languages.value)

        languages.value = "fi"

        val restart = shadowOf(settings).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component?.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        val fetch = generateSequence { shadowOf(app).nextStartedService }.first { it.component?.className == StringService::class.java.name }
        Robolectric.buildService(StringService::class.java, fetch).create().startCommand(0, 1)
        idleUntil { StringService.getText(app, R.string.general_recording_added) == "Tallennus lisätty" }
    }

    @Test
    fun theServerPreferenceMovesTheAppToTheNewServer() {
        val other = BackendServer(0).start()
        try {
            // The options menu's Settings item of a screen with the navigation drawer opens the server settings
            val home = TestBackend.open(OnNowActivity::class.java).get()
            shadowOf(home).clickMenuItem(R.id.action_settings)
            val opened = shadowOf(home).nextStartedActivity
            assertEquals(LoginPreferenceActivity::class.java.name, opened.component?.className)
            val screen = TestBackend.open(LoginPreferenceActivity::class.java, opened).get()
            val preferences = screen.supportFragmentManager.findFragmentById(R.id.settings_container) as ServicePreferences
            val holder = get(ChannelMediaHolder::class.java)

            preferences.findPreference<EditTextPreference>(app.getString(R.string.server_preference_key))!!.text = other.baseUrl()

            assertNotSame(holder, get(ChannelMediaHolder::class.java))
            val root = HalReader(app, HalReader.XRTV_REALM).getHal(HttpClientHelper.getServiceUrl(app))!!
            assertTrue(root.getLinkByRel("xrtv:media").href.startsWith(other.baseUrl()))
        } finally {
            other.stop()
        }
    }

    @Test
    fun tappingARadioChannelShowsItAndPlaysItSwipingRemovesIt() {
        TestBackend.playServedStreams()
        val radio = TestBackend.open(RadioActivity::class.java).get()
        val fragment = radio.supportFragmentManager.findFragmentById(R.id.radio_channels_container) as RadioFragment
        idleUntil { (fragment.adapter?.itemCount ?: 0) > 0 }
        assertEquals(listOf("Radio Wave"), (0 until fragment.adapter.itemCount).map { fragment.adapter.getItem(it).name })
        val list = fragment.recyclerView
        idleUntil { list.childCount > 0 }
        val row = list.getChildAt(0)
        // a radio row shows only the channel's logo, which the backend serves
        idleUntil { row.findViewById<ImageView>(R.id.logo).drawable != null }
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f

        touch(list, x to y, x to y)
        assertEquals("Radio Wave", radio.findViewById<TextView>(R.id.tv_channel).text.toString())
        val playPause = radio.findViewById<ImageView>(R.id.iv_play_pause)
        assertEquals(View.VISIBLE, playPause.visibility)
        playPause.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ReflectionHelpers.getField<LanroviaMediaPlayer>(radio, "mediaPlayer").isPlaying)
        assertEquals(R.drawable.selector_btn_pause, shadowOf(playPause.drawable).createdFromResId)

        touch(list, x to y, x + row.width / 4f to y, x + row.width to y)
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        assertEquals(0, fragment.adapter.itemCount)
    }

    @Test
    fun aRadioChannelTappedOnTheHomeListsIsReleasedWithTheLists() {
        TestBackend.playServedStreams()
        val home = TestBackend.open(HomeActivity::class.java).get()
        val menu = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as HListMenuFragment
        val list = menu.requireView().findViewById<RecyclerView>(R.id.hlist_radio)
        idleUntil { list.childCount > 0 }
        val row = list.getChildAt(0)
        val tap = row.left + row.width / 2f to row.top + row.height / 2f
        touch(list, tap, tap)
        val player = ReflectionHelpers.getField<InternalAudioPlayer>(menu, "mediaPlayer")
        assertNotNull(player.mediaPlayer)

        TestBackend.closeScreens()
        assertNull(player.mediaPlayer)
    }

    @Test
    fun aRecognisedPhraseIsSentAsACommandToTheChosenDevice() {
        val voice = TestBackend.open(VoiceControlActivity::class.java).get()
        val devices = voice.findViewById<GridView>(R.id.device_grid)
        idleUntil { (devices.adapter?.count ?: 0) > 0 }
        devices.adapter.getView(0, null, devices).performClick()

        val recognizer = shadowOf(voice).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recognizer.intent.action)
        shadowOf(voice).receiveResult(recognizer.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("volume up")))

        idleUntil { server.commands.isNotEmpty() }
        assertEquals("stb-1", server.commands[0]["device"])
        assertEquals(mapOf("type" to "voice-command", "data" to "volume up"), server.commands[0]["command"])
    }

    @Test
    fun aPhraseReachingTheScreenMadeAgainBeforeADeviceIsChosenIsNotSent() {
        val screen = TestBackend.open(VoiceControlActivity::class.java)
        val devices = screen.get().findViewById<GridView>(R.id.device_grid)
        idleUntil { (devices.adapter?.count ?: 0) > 0 }
        devices.adapter.getView(0, null, devices).performClick()
        val recognizer = shadowOf(screen.get()).nextStartedActivityForResult

        // turned while the recogniser is shown: the new screen loads its devices again
        screen.recreate()
        shadowOf(screen.get()).receiveResult(recognizer.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("volume up")))
        val again = screen.get().findViewById<GridView>(R.id.device_grid)
        idleUntil { (again.adapter?.count ?: 0) > 0 }
        assertTrue(server.commands.isEmpty())
    }

    @Test
    fun aLongPressedRecordingIsPushedToTheDeviceItIsDroppedOn() {
        val list = TestBackend.open(RecordingsListActivity::class.java).get()
        val view = list.findViewById<RecyclerView>(R.id.recordings_recycler_view)
        idleUntil { view.childCount > 0 }
        val media = (view.adapter as RecordingsMediaExpandableRVAdapter).getItem(0) as Media

        view.getChildAt(0).performLongClick()
        val targets = list.findViewById<View>(R.id.fragmentDropTargets)
        idleUntil { targets.findViewById<LinearLayout>(R.id.drop_targets)?.childCount == 1 }
        val target = targets.findViewById<LinearLayout>(R.id.drop_targets).getChildAt(0)
        assertEquals("Living room STB", target.findViewById<TextView>(R.id.tv_device_name).text.toString())
        drag(target, DragEvent.ACTION_DRAG_STARTED)
        assertTrue(drag(target, DragEvent.ACTION_DROP))

        idleUntil { server.pushes.isNotEmpty() }
        assertTrue(media.resourceHref.endsWith("/" + server.pushes[0]["media"]))
        assertEquals("stb-1", server.pushes[0]["device"])
    }

    /** Hands the view a drag event of a plain-text drag, as the system does during a drag. */
    private fun drag(view: View, action: Int): Boolean {
        val event = ReflectionHelpers.callStaticMethod<DragEvent>(DragEvent::class.java, "obtain")
        ReflectionHelpers.setField(event, "mAction", action)
        ReflectionHelpers.setField(event, "mClipDescription", ClipDescription("", arrayOf(ClipDescription.MIMETYPE_TEXT_PLAIN)))
        return view.dispatchDragEvent(event)
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    private fun touch(view: View, vararg points: Pair<Float, Float>) {
        val down = SystemClock.uptimeMillis()
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                points.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10L, action, x, y, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
    }
}
