package fi.lanrovia.hbx.api.cast

import android.app.Application
import android.os.Looper
import androidx.mediarouter.media.MediaRouter
import backend.BackendServer
import cast.devices.CheckChromeCastRegistration
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Casting against the backend stand-in and the stand-in cast device.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CastTest {

    private lateinit var context: Application
    private lateinit var server: BackendServer
    private val callbacks by lazy { AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(context) }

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

    private fun playableChannel(): ChannelMedia {
        var page: ReadableRepresentation? = null
        val task = AsyncHALContentTask(object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(context) {
            override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?,
                                                   resultingRR: ReadableRepresentation?): Boolean {
                page = resultingRR
                return true
            }
        }, 1)
        task.setFilter(MediaQueryFilter().setProfile(MediaProfileTerm.CHANNEL).setView(MediaQueryFilter.MediaView.FULL))
        TestBackend.await(task.execute(HttpClientHelper.getMediaQueryUrl(context)))
        return BucketListTransform(context).apply(page!!).map { it as ChannelMedia }.first { it.isCastAvailable }
    }

    /** Lets the coroutines and HAL tasks of the cast path run, for at most 20 s. */
    private fun <T> awaitNotNull(read: () -> T?): T {
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun aChannelCastToTheRegisteredDevicePlaysThereWithItsCredentials() {
        // picking the cast route starts the session the cast context reports
        val router = MediaRouter.getInstance(context)
        router.selectRoute(router.routes.first { !it.isDefault })
        val session = CastContext.getSharedInstance(context).sessionManager.currentCastSession
        assertNotNull(session)

        // the device is registered from the devices resource's form: the backend gives credentials only for it
        runBlocking { CheckChromeCastRegistration(CastActionProvider(context)).check() }

        val channel = playableChannel()
        val delegate = PlaybackStarterDelegate(context, callbacks)
        assertEquals(PlaybackStarterDelegateBase.PlaybackLocation.REMOTE, delegate.getPlaybackLocation(channel))
        delegate.createPlaybackIntent(channel)

        val info: MediaInfo = awaitNotNull { session!!.remoteMediaClient!!.mediaInfo }
        assertEquals(channel.getCastHref(), info.contentId)
        assertEquals(MediaInfo.STREAM_TYPE_LIVE, info.streamType)
        assertEquals(channel.title, info.metadata.getString(MediaMetadata.KEY_TITLE))
        assertTrue(info.customData.getString(Media.DATA_KEY_TOKEN).isNotEmpty())
        assertTrue(session!!.remoteMediaClient!!.isPlaying)
    }

    @Test
    fun goingBackToThePhoneRouteEndsTheSessionAndPlaysLocally() {
        val router = MediaRouter.getInstance(context)
        val castContext = CastContext.getSharedInstance(context)
        router.selectRoute(router.routes.first { !it.isDefault })
        router.selectRoute(router.defaultRoute)

        assertEquals(null, castContext.sessionManager.currentCastSession)
        assertEquals(PlaybackStarterDelegateBase.PlaybackLocation.LOCAL,
            PlaybackStarterDelegate(context, callbacks).getPlaybackLocation(playableChannel()))
    }
}
