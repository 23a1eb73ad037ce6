package fi.lanrovia.hbx.api.fcm

import android.app.Application
import android.os.Looper
import backend.BackendServer
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Push messages against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PushMessagingTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        val context = RuntimeEnvironment.getApplication()
        HalReader.initHal("HBX-TOKEN")
        server = TestBackend.start(context)
        TestBackend.signIn(context)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun aNewPushTokenIsPutOnTheDeviceResource() {
        val service = Robolectric.buildService(LanroviaFirebaseMessagingService::class.java).create().get()
        service.onNewToken("push-token-1")

        // the device is fetched, then the token is PUT to its token link, each on a background thread
        val end = System.currentTimeMillis() + 20_000
        while (server.notificationToken == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("push-token-1", server.notificationToken)
    }
}
