package fi.lanrovia.hbx.api.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.widget.TextView
import androidx.core.os.bundleOf
import backend.BackendServer
import com.google.firebase.messaging.RemoteMessage
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.MainActivity
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.MediaPlayerService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Push messages against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class PushMessagingTest {

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        HalReader.initHal("HBX-TOKEN")
        server = TestBackend.start(context)
        TestBackend.signIn(context)
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        server.stop()
        stopKoin()
    }

    @Test
    fun aNewPushTokenIsPutOnTheDeviceResource() {
        val service = Robolectric.buildService(LanroviaFirebaseMessagingService::class.java).create().get()
        service.onNewToken("push-token-1")

        // the device is fetched, then the token is PUT to its token link, each on a background thread
        TestBackend.idleUntil { server.notificationToken != null }
        assertEquals("push-token-1", server.notificationToken)
    }

    /** A message as the push service delivers it, from the project's sender. */
    private fun receive(vararg fields: Pair<String, String>) =
        Robolectric.buildService(LanroviaFirebaseMessagingService::class.java).create().get()
            .onMessageReceived(RemoteMessage(bundleOf("from" to "1234567890", *fields)))

    @Test
    fun aPlayMediaMessagePlaysItsContent() {
        val href = HttpClientHelper.getServiceUrl(context) + "/xrtv/media/ch-1"
        receive("data" to """{"action":"play-media","content":"$href"}""")

        // the content is fetched, then played on this phone
        TestBackend.idleUntil { shadowOf(context).peekNextStartedActivity() != null }
        val started = shadowOf(context).nextStartedActivity
        val channel = runBlocking { HalAPI.getHal(context, href) }.responseRR!!
            .let { HalObjectInstantiator.getObjectFromReadableRepresentation(it) } as ChannelMedia
        assertEquals(VideoActivity::class.java.name, started?.component?.className)
        assertEquals(channel.channelId, started!!.getStringExtra(LanroviaPlaybackController.EXTRA_STREAM_ID))

        // No channel list is loaded yet: the screen asks for it, then plays the channel
        shadowOf(context).declareComponentUnbindable(ComponentName(context, MediaPlayerService::class.java))
        val info = TestBackend.open(VideoActivity::class.java, started).get().findViewById<TextView>(R.id.text_program_info)
        TestBackend.idleUntil(context) { info.text.startsWith(channel.title) }
        TestBackend.idleUntil { generateSequence { shadowOf(context).nextStartedService }.any { it.dataString.orEmpty().startsWith(server.baseUrl() + "/streams/") } }
    }

    @Test
    fun aNotificationShowsOnItsChannelAndOpensTheMainScreen() {
        receive("gcm.n.e" to "1", "gcm.n.title" to "Tonight", "gcm.n.body" to "The final at 21:00")

        val manager = context.getSystemService(NotificationManager::class.java)
        val shown = shadowOf(manager).allNotifications.single()
        assertEquals("The final at 21:00", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertNotNull(manager.getNotificationChannel(shown.channelId))
        assertEquals(MainActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component?.className)
    }

    @Test
    fun aNotificationWithATitleOnlyIsShownToo() {
        receive("gcm.n.e" to "1", "gcm.n.title" to "Tonight")

        val manager = context.getSystemService(NotificationManager::class.java)
        assertNull(shadowOf(manager).allNotifications.single().extras.getCharSequence(Notification.EXTRA_TEXT))
    }
}
