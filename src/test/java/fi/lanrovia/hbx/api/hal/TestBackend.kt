package fi.lanrovia.hbx.api.hal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Looper
import androidx.preference.PreferenceManager
import backend.BackendServer
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * Starts the backend stand-in on a free port of this machine and points the app's server setting
 * at it, with a Wi-Fi network up; signs in the way LoginActivity does.
 */
object TestBackend {
    private val screens = mutableListOf<ActivityController<out Activity>>()
    private var epgService: ServiceController<EPGService>? = null

    fun start(context: Context, port: Int = 0): BackendServer {
        val server = BackendServer(port).start()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.server_preference_key), server.baseUrl()).commit()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        return server
    }

    /** Posts a user of the data file to the root's sessions link and stores the api key it answers. */
    fun signIn(context: Context, username: String = "demo", password: String = "demo1234") {
        val reader = HalReader(context, HalReader.XRTV_REALM)
        val sessions = reader.getHal(HttpClientHelper.getServiceUrl(context))!!.getLinkByRel(LoginActivity.REL_SESSIONS)
        val token = reader.postHal(sessions.href, """{"username":"$username","password":"$password"}""")!!
            .getValue(LoginActivity.KEY_API_KEY) as String
        reader.storeContextToken(HttpClientHelper.getServiceUri(context).host, token, false)
    }

    /** Builds the screen up to resumed, as the system shows it; closeScreens ends it. */
    fun <T : Activity> open(type: Class<T>, intent: Intent? = null): ActivityController<T> =
        Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }

    /** Closes the screens the test opened, so that their timers and callbacks end with the test. */
    fun closeScreens() {
        screens.forEach { it.close() }
        screens.clear()
        epgService?.destroy()
        epgService = null
    }

    /**
     * Robolectric records started services without running them: the EPG commands run here, in
     * one service instance as on a device, which a new one replaces once it has stopped itself.
     */
    fun runStartedServices(context: Context) {
        while (true) {
            val intent = shadowOf(context.applicationContext as Application).nextStartedService ?: return
            if (intent.component?.className != EPGService::class.java.name) continue
            epgService?.takeIf { shadowOf(it.get()).isStoppedBySelf }?.let { it.destroy(); epgService = null }
            val service = epgService ?: Robolectric.buildService(EPGService::class.java, intent).create().also { epgService = it }
            service.withIntent(intent).startCommand(0, 1)
        }
    }

    /**
     * Robolectric's media player reads no stream: here it prepares what the stand-in serves (as a
     * minute of media), and never prepares what it does not serve.
     */
    fun playServedStreams() = ShadowMediaPlayer.setMediaInfoProvider { source ->
        val url = URL(ReflectionHelpers.getField<String>(source, "dataSource"))
        ShadowMediaPlayer.MediaInfo(60_000, if ((url.openConnection() as HttpURLConnection).responseCode == 200) 0 else -1)
    }

    /** Waits for the task's background work, then runs its callbacks on the main looper. */
    fun await(task: AsyncTask<*, *, *>) {
        task.get(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs the started EPG commands, and those the service sends itself, until it has stopped itself. */
    fun runEpgService(context: Context) = idleUntil(context) {
        shadowOf(context.applicationContext as Application).peekNextStartedService() == null &&
                epgService?.let { shadowOf(it.get()).isStoppedBySelf } != false
    }

    /** The page the app's query task answers for the filter. */
    fun query(context: Context, filter: MediaQueryFilter): ReadableRepresentation {
        var page: ReadableRepresentation? = null
        val task = AsyncHALContentTask(object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(context) {
            override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?,
                                                   resultingRR: ReadableRepresentation?): Boolean {
                page = resultingRR
                return true
            }
        }, 1)
        task.setFilter(filter)
        await(task.execute(HttpClientHelper.getMediaQueryUrl(context)))
        return page!!
    }

    /**
     * Runs the main looper until the condition holds, while background work and the stand-ins
     * answer (20 s at most). With [services], the started EPG commands run first each turn; with
     * [step], the looper's clock moves on by that much each turn.
     */
    @JvmStatic
    @JvmOverloads
    fun idleUntil(services: Context? = null, step: Duration? = null, condition: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            services?.let { runStartedServices(it) }
            if (step == null) looper.idle() else looper.idleFor(step)
            if (condition()) return
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }
}
