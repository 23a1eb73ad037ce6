/*
 * Builds and configures HTTP(S) connections for the HAL API client, and manages the shared
 * response cache and the TLS defaults. Endpoint URLs are made by joining the server address stored
 * in default shared preferences with fixed path resources; the service_url resource is the
 * fallback when no address is stored. initHttpCache and initCustomKeyStore change process-wide
 * state: the installed HttpResponseCache, and the default HttpsURLConnection socket factory and
 * hostname verifier. They should therefore run before connections are opened through
 * getHttpURLConnection. setMethod relies on the reflective field that is prepared when the object
 * is first initialised.
 */
package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.net.Uri
import android.net.http.HttpResponseCache
import android.util.Log
import androidx.preference.PreferenceManager
import com.google.android.displaybitmaps.util.Utils
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.NullHostNameVerifier
import java.io.File
import java.io.IOException
import java.lang.reflect.Field
import java.net.HttpURLConnection
import java.net.ProtocolException
import java.net.URL
import java.security.KeyManagementException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.UnrecoverableKeyException
import java.security.cert.CertificateException
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import org.jetbrains.anko.doAsync

object HttpClientHelper {

    /**
     * Reflective handle on the private method field of HttpURLConnection, which setMethod uses to
     * set verbs that the public setter refuses.
     */
    private val methodField: Field

    /**
     * Runs on first access to the object. If the field is absent, the object fails to initialise
     * with IllegalStateException, so every member becomes unusable, not only setMethod.
     */
    init {
        try {
            methodField = HttpURLConnection::class.java.getDeclaredField("method")
            methodField.isAccessible = true
        } catch (e: NoSuchFieldException) {
            throw IllegalStateException(e)
        }
    }

    private val TAG = HttpClientHelper::class.java.simpleName

    var hasDeviceRegisterForm = true

    /**
     * Wipes out all files in cache dir, and deletes cache dir itself.
     */
    @JvmStatic fun deleteCache() {
        try {
            // getInstalled returns null until the background install started by initHttpCache has
            // finished, and in that case nothing is deleted.
            val responseCache = HttpResponseCache.getInstalled()
            if (responseCache != null)
                responseCache.delete()
        } catch (ioex: IOException) {
            ioex.printStackTrace()
        }
    }

    @JvmStatic
    fun flushCache() {
        val responseCache = HttpResponseCache.getInstalled()
        // Writes buffered cache entries to disk, and does nothing when no cache is installed.
        responseCache?.flush()
    }

    fun getHttpURLConnection(url: URL): HttpURLConnection {
        // matches needs the whole protocol to equal https, so any other scheme takes the plain
        // branch; both branches cast, so a non-HTTP scheme such as ftp throws ClassCastException.
        val is_https = Regex("""https""").matches(url.protocol)
        val urlConnection: HttpURLConnection

        if (is_https) {
            val httpsURLConnection: HttpsURLConnection
            httpsURLConnection = url.openConnection() as HttpsURLConnection
            urlConnection = httpsURLConnection
        } else {
            val httpURLConnection: HttpURLConnection
            httpURLConnection = url.openConnection() as HttpURLConnection
            urlConnection = httpURLConnection
        }

        // Timeouts are in milliseconds: 180000 allows three minutes between reads, and 10000
        // allows ten seconds to connect.
        urlConnection.readTimeout = 180000
        urlConnection.connectTimeout = 10000
        // Redirects are not followed, so callers receive 3xx responses and must handle the
        // Location header themselves.
        urlConnection.instanceFollowRedirects = false

        return urlConnection
    }

    /**
     * Get media service query URI.
     *
     * @param c Caller's context
     *
     * @return Query URI
     */
    @JvmStatic fun getServiceUri(c: Context): Uri {
        // Parses the same string as getServiceUrl into a Uri; buildUpon followed by build returns
        // an equal Uri.
        val builder = Uri.parse(PreferenceManager.getDefaultSharedPreferences(c).getString(
            c.getString(R.string.server_preference_key), c.getString(R.string.service_url))
                + c.getString(R.string.hbx_api_path)).buildUpon()
        return builder.build()
    }

    /**
     * Get media service query URI.
     *
     * @param c Caller's context
     *
     * @return Query URI
     */
    @JvmStatic fun getServiceUrl(c: Context): String {
        // The pieces are joined as they are, with no slash handling: a server value S and an API
        // path P give exactly S followed by P.
        val serviceUrl = PreferenceManager.getDefaultSharedPreferences(c).getString(
            c.getString(R.string.server_preference_key), c.getString(R.string.service_url)) +
                c.getString(R.string.hbx_api_path)
        return serviceUrl
    }

    /**
     * Get media service entry URI with query path in it.
     *
     * @param c Caller's context
     *
     * @return Query URI
     */
    fun getMediaQueryLink(c: Context): Link {
        // The link's relation is empty, so only the href matters: server plus API path plus query
        // path.
        return Link("", PreferenceManager.getDefaultSharedPreferences(c).getString(
            c.getString(R.string.server_preference_key), c.getString(R.string.service_url))
                + c.getString(R.string.hbx_api_path)
                + c.getString(R.string.hbx_api_query_path))
    }

    /**
     * Get media service query URI string.
     *
     * @param c Caller's context
     *
     * @return Query URI string
     */
    fun getMediaQueryUrl(c: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(
            c.getString(R.string.server_preference_key), c.getString(R.string.service_url)) +
                c.getString(R.string.hbx_api_path) +
                c.getString(R.string.hbx_api_query_path)
    }

    /**
     * Get menu service query URL string.
     *
     * @param c Caller's context
     *
     * @return Query URL string
     */
    fun getMenuUrl(c: Context): String {
        return PreferenceManager.getDefaultSharedPreferences(c).getString(
            c.getString(R.string.server_preference_key),
            c.getString(R.string.service_url)) + c.getString(R.string.hbx_api_path)
    }

    /**
     * Get public media service query URI string.
     *
     * @param c Caller's context
     *
     * @return Query URI string
     */
    fun getPublicMediaQueryUrl(c: Context): String {
        // Uses the public path resource in place of the API path, then the same query path as
        // getMediaQueryUrl.
        return PreferenceManager.getDefaultSharedPreferences(c).getString(
            c.getString(R.string.server_preference_key), c.getString(R.string.service_url)) +
                c.getString(R.string.hbx_api_pub_path) +
                c.getString(R.string.hbx_api_query_path)
    }

    /**
     * Get server URL.
     *
     * @param c Caller's context
     *
     * @return Server URL
     */
    fun getServerUrl(c: Context): String? {
        // Returns only the server part, without any path, and the result is typed as nullable.
        return PreferenceManager.getDefaultSharedPreferences(c).getString(
            c.getString(R.string.server_preference_key), c.getString(R.string.service_url))
    }

    @JvmStatic fun initHttpCache(context: Context) {
        // The install runs on a background thread, so the cache may not exist yet when this method
        // returns.
        doAsync {
            try {
                // The cache lives in the http subdirectory of cacheDir and is capped at 10 * 1024
                // * 1024 bytes (10 MiB); trimCache deletes this directory along with the rest of
                // cacheDir.
                HttpResponseCache.install(File(context.cacheDir, "http"), 10 * 1024 * 1024)
            } catch (e: IOException) {
                // On failure, requests run uncached and the cache helpers above do nothing.
                Log.i(TAG, "HTTP response cache installation failed:" + e)
            }
        }
    }

    fun initCustomKeyStore(context: Context) {
        val `in` = context.resources.openRawResource(R.raw.hiboxtruststore)
        // Stays null if KeyStore.getInstance fails; TrustManagerFactory.init with null then falls
        // back to the platform's default trust anchors.
        var trustStore: KeyStore? = null
        try {
            // BKS is the Bouncy Castle keystore format in which the raw resource is read.
            trustStore = KeyStore.getInstance("BKS")
            trustStore!!.load(`in`, "secret".toCharArray())
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: CertificateException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                `in`.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        try {
            val tmf = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm())
            tmf.init(trustStore)
            val kmf = KeyManagerFactory
                    .getInstance(KeyManagerFactory.getDefaultAlgorithm())
            // The key managers are built with no keystore, so no client certificate is offered.
            kmf.init(null, "".toCharArray())
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(kmf.keyManagers, tmf.trustManagers, null)
            // Only affects HttpsURLConnection instances created after this call.
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.socketFactory)
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: KeyStoreException) {
            e.printStackTrace()
        } catch (e: KeyManagementException) {
            e.printStackTrace()
        } catch (e: UnrecoverableKeyException) {
            e.printStackTrace()
        }

        // Installed as the default verifier for later HTTPS connections, even when the trust setup
        // above failed.
        HttpsURLConnection.setDefaultHostnameVerifier(NullHostNameVerifier())
    }

    @JvmStatic fun trimCache(context: Context) {
        try {
            // Deletes cacheDir itself together with everything under it, including the HTTP
            // response cache files; any exception is swallowed.
            val dir = context.cacheDir
            if (dir != null && dir.isDirectory) {
                deleteRecursively(dir)
            }
        } catch (e: Exception) {
            // ignored
        }

    }

    fun deleteRecursively(file: File?): Boolean {
        // Children are deleted depth-first. The first failure returns false at once, which leaves
        // the remaining entries and the directory in place.
        if (file != null && file.isDirectory) {
            for (children in file.list()) {
                val success = deleteRecursively(File(file, children))
                if (!success) {
                    return false
                }
            }
        }
        // A null argument reaches this check and throws NullPointerException.
        if (file == null)
            throw NullPointerException()
        return file.delete()
    }

    fun setMethod(urlConnection: HttpURLConnection, method: String) {
        try {
            // HttpURLConnection accepts only a fixed set of verbs and throws ProtocolException for
            // any other, for example PATCH.
            urlConnection.requestMethod = method
        } catch (e: ProtocolException) {
            try {	// The method was rejected, so work around it:
                if(Utils.hasLollipop())
                    // On Lollipop and later, the private field is written directly, which bypasses
                    // the validation.
                    methodField.set(urlConnection, method)
                else {
                    // Send the method as an override header on a POST request.
                    urlConnection.setRequestProperty("X-HTTP-Method-Override", method)
                    // The server must honour the override header for the real verb to take effect.
                    urlConnection.requestMethod = "POST"
                }
            } catch (e1: ProtocolException) {
                // If the workaround fails, the error is only printed and the connection keeps its
                // earlier method.
                e1.printStackTrace()
            } catch (e1: IllegalAccessException) {
                e1.printStackTrace()
            }

        }

    }



}
