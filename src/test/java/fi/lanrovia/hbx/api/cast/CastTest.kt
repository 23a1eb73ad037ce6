package fi.lanrovia.hbx.api.cast

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.view.menu.MenuBuilder
import androidx.core.view.MenuItemCompat
import androidx.mediarouter.media.MediaRouter
import backend.BackendServer
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.HomeActivity
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.DevicesArrayAdapter
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers

/** Google Play services as installed on a phone that can cast. */
@Implements(GoogleApiAvailability::class, isInAndroidSdk = false)
class PlayServicesInstalled {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

/**
 * Casting against the backend stand-in and the stand-in cast device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesInstalled::class], instrumentedPackages = ["com.google.android.gms.common.GoogleApiAvailability"])
class CastTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private val callbacks by lazy { AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(context) }

    @Before
    fun setUp() {
        server = TestBackend.start(context)
        TestBackend.signIn(context)
        // as in a new process: the device list offers the register form until it is used once
        HttpClientHelper.hasDeviceRegisterForm = true
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        // the chosen playback device is process-wide; a new process starts without one
        LanroviaMobileApplication.playbackDeviceLink = null
        server.stop()
        stopKoin()
    }

    private fun castable(profile: MediaProfileTerm): Media =
        BucketListTransform(context).apply(TestBackend.query(context, MediaQueryFilter().setProfile(profile).setView(MediaQueryFilter.MediaView.FULL)))
            .first { (it as CastableMedia).isCastAvailable } as Media

    /** Lets the route callbacks, coroutines and HAL tasks of the cast path run, for at most 20 s. */
    private fun <T> awaitNotNull(read: () -> T?): T {
        var value: T? = null
        TestBackend.idleUntil { value = read(); value != null }
        return value!!
    }

    private fun deviceTitles(): List<String> = runBlocking {
        HalAPI.getHal(context, HttpClientHelper.getServiceUrl(context), context.getString(R.string.hal_devices))
    }.responseRR!!.getLinksByRel("xrtv:device").map { it.title }

    /**
     * The screens' cast button opens the devices screen, where the cast device is picked; the cast
     * button then registers it with the backend.
     */
    private fun chooseCastDevice(): DevicesActivity {
        val home = TestBackend.open(HomeActivity::class.java).get()
        val menu = MenuBuilder(home).also { home.menuInflater.inflate(R.menu.search_menu, it) }
        MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item))!!.onCreateActionView().performClick()

        val devices = TestBackend.open(DevicesActivity::class.java, shadowOf(home).nextStartedActivity).get()
        val list = devices.findViewById<ListView>(R.id.device_list)
        val castRow = awaitNotNull {
            (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<View>(R.id.container) }
                .takeIf { rows -> rows.any { (it.tag as Link).title == "Living room STB;stb" } }
                ?.first { (it.tag as Link).title == "Cast device" }
        }
        castRow.performClick()
        awaitNotNull { deviceTitles().takeIf { "RegisteredChromeCast" in it } }
        return devices
    }

    @Test
    fun theCastButtonListsTheDevicesAndRegistersTheChosenCastDevice() {
        val devices = chooseCastDevice()

        // the phone and cast routes, then the backend's TV boxes (this phone's own entry is not a box)
        val adapter = devices.findViewById<ListView>(R.id.device_list).adapter as DevicesArrayAdapter
        assertEquals(listOf("Phone", "Cast device", "Living room STB;stb"), adapter.links.map { it!!.title })
        assertEquals("cast:CastDevice1", LanroviaMobileApplication.playbackDeviceLink?.href)
        assertEquals("Cast device", CastContext.getSharedInstance(context).sessionManager.currentCastSession?.castDevice?.friendlyName)
    }

    @Test
    fun aCastButtonNotYetShownTakesADeviceChosenMeanwhileWhenItIsShown() {
        val home = TestBackend.open(HomeActivity::class.java).get()
        val menu = MenuBuilder(home).also { home.menuInflater.inflate(R.menu.search_menu, it) }
        val provider = MenuItemCompat.getActionProvider(menu.findItem(R.id.media_route_menu_item))!!

        val castRoute = MediaRouter.getInstance(context).routes.first { !it.isDefault }
        LanroviaMobileApplication.playbackDeviceLink = ChromeCastHelper.routeInfoToLink(castRoute)

        val button = provider.onCreateActionView().findViewById<ImageView>(R.id.cast_button)
        assertEquals(R.drawable.ic_icon_hicast_connected, shadowOf(button.drawable).createdFromResId)
    }

    @Test
    fun aChannelAndARecordingPlayOnTheCastDeviceWithCredentialsAndTheExpandedControlsShowThem() {
        chooseCastDevice()
        val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession!!
        val delegate = PlaybackStarterDelegate(context, callbacks)

        val channel = castable(MediaProfileTerm.CHANNEL) as ChannelMedia
        assertEquals(PlaybackStarterDelegateBase.PlaybackLocation.REMOTE, delegate.getPlaybackLocation(channel))
        delegate.createPlaybackIntent(channel)
        val live: MediaInfo = awaitNotNull { session.remoteMediaClient!!.mediaInfo }
        assertEquals(channel.getCastHref(), live.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, live.streamType)
        assertEquals(channel.title, live.metadata.getString(MediaMetadata.KEY_TITLE))
        assertTrue(live.customData.getString(Media.DATA_KEY_TOKEN).isNotEmpty())

        val recording = castable(MediaProfileTerm.RECORDING) as RecordingProgramMedia
        delegate.createPlaybackIntent(recording, 0)
        val recorded = awaitNotNull { session.remoteMediaClient!!.mediaInfo?.takeIf { it.contentId == recording.getCastHref() } }
        assertEquals(MediaInfo.STREAM_TYPE_BUFFERED, recorded.streamType)
        assertTrue(recorded.customData.getString(Media.DATA_KEY_TOKEN).isNotEmpty())
        assertTrue(session.remoteMediaClient!!.isPlaying)

        // the expanded controls the cast options name show what the cast device plays
        val controlsClass = CastContext.getSharedInstance(context).castOptions.castMediaOptions.expandedControllerActivityClassName
        @Suppress("UNCHECKED_CAST")
        val controls = TestBackend.open(Class.forName(controlsClass) as Class<Activity>).get()
        val shown = (controls.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView).text.toString()
        assertTrue(shown, shown.startsWith(recording.title))
    }

    @Test
    fun goingBackToThePhoneRouteEndsTheSessionAndPlaysLocally() {
        val router = MediaRouter.getInstance(context)
        val castContext = CastContext.getSharedInstance(context)
        router.selectRoute(router.routes.first { !it.isDefault })
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(castContext.sessionManager.currentCastSession)
        router.selectRoute(router.defaultRoute)
        shadowOf(Looper.getMainLooper()).idle()

        assertNull(castContext.sessionManager.currentCastSession)
        assertEquals(PlaybackStarterDelegateBase.PlaybackLocation.LOCAL,
            PlaybackStarterDelegate(context, callbacks).getPlaybackLocation(castable(MediaProfileTerm.CHANNEL)))
    }

    @Test
    fun aScreensCastButtonLeavesTheRouterWithTheScreen() {
        val router = MediaRouter.getInstance(context)
        val screen = TestBackend.open(HomeActivity::class.java)
        shadowOf(Looper.getMainLooper()).idle()
        val callbacks = { ReflectionHelpers.getField<List<*>>(router, "mCallbacks").size }
        val shown = callbacks()

        // the drawer rebuilds the menu, turning the phone makes the screen again
        screen.get().invalidateOptionsMenu()
        screen.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(shown, callbacks())
        TestBackend.closeScreens()
        assertEquals(shown - 1, callbacks())
    }
}
