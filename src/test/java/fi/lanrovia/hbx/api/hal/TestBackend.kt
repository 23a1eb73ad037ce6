package fi.lanrovia.hbx.api.hal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.AsyncTask
import android.os.Looper
import androidx.preference.PreferenceManager
import backend.BackendServer
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.util.concurrent.TimeUnit

/**
 * Starts the backend stand-in on a free port of this machine and points the app's server setting
 * at it, with a Wi-Fi network up; signs in the way LoginActivity does.
 */
object TestBackend {

    fun start(context: Context): BackendServer {
        val server = BackendServer(0).start()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putString(context.getString(R.string.server_preference_key), server.baseUrl()).commit()
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        return server
    }

    /** Posts the data file's user to the root's sessions link and stores the api key it answers. */
    fun signIn(context: Context) {
        val reader = HalReader(context, HalReader.XRTV_REALM)
        val sessions = reader.getHal(HttpClientHelper.getServiceUrl(context))!!.getLinkByRel(LoginActivity.REL_SESSIONS)
        val token = reader.postHal(sessions.href, """{"username":"demo","password":"demo1234"}""")!!
            .getValue(LoginActivity.KEY_API_KEY) as String
        reader.storeContextToken(HttpClientHelper.getServiceUri(context).host, token, false)
    }

    /** Waits for the task's background work, then runs its callbacks on the main looper. */
    fun await(task: AsyncTask<*, *, *>) {
        task.get(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
