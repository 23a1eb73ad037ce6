package fi.lanrovia.hbx.api.hal

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import android.util.Log
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import java.io.BufferedInputStream
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.InterruptedIOException
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import java.util.concurrent.CopyOnWriteArraySet
import java.util.zip.GZIPInputStream
import java.util.zip.ZipException
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLSession

/**
 * Reader for fetching HAL+JSON documents.
 */
class HalReader @JvmOverloads constructor(var context: Context,
                                          private val realm: String? = null) : HostnameVerifier {
	private val requireAuth = false
	var lastException: Exception? = null
		private set
	private var lastResponse: ReadableRepresentation? = null
	var redirectLocation: String? = null
		private set
	var host: String? = null
		private set
	var responseCode = -1
		private set

	/**
	 * The type of request to perform.
	 */
	enum class RequestMethod(private val methodName: String) {
		GET("GET"), DELETE("DELETE");

		override fun toString(): String = methodName
	}

	private enum class AuthTokenStatus {
		NO_TOKEN, LOADED, ELEVATED
	}

	fun getErrorResponseRR(): ReadableRepresentation? {
		return lastResponse
	}
	val errorResponseRR: ReadableRepresentation?
		@JvmName("errorResponseRR") get() = lastResponse

	/**
	 * Follows (retrieves) a link of specified relation. Link must be in
	 * readable representation.
	 *
	 * @param representation - Current readable representation that contains links.
	 * @param relLink        - Name of link in the representation.
	 * @return Retrieved readable representation via specified link. Null if not found.
	 */
	fun getHalFromRelLink(representation: ReadableRepresentation?, relLink: String?): ReadableRepresentation? {
		// Standard HAL relations are looked up as given. Any other relation gets the realm prefix,
		// so "items" with realm "xrtv" becomes "xrtv:items". With no realm, the name is used
		// unchanged.
		val linkRel: String
		if (representation == null) {
			Log.w(TAG, "Readable representation was null")
			return null
		} else if (relLink == null) {
			Log.w(TAG, "Link was null")
			return null
		} else if (relLink.matches("index|self|next|last|first".toRegex()) || realm == null)
			linkRel = relLink
		else
			linkRel = realm + ":" + relLink

		var realmRel = realm

		val link = representation.getLinkByRel(linkRel)
		if (link != null) {
			// Update base realm from link relation if different
			val realmPos = link.rel.indexOf(":")
			if (realmPos != -1)
				realmRel = link.rel.substring(0, realmPos)

			val result = getHal(link.href, realmRel)
			if (result == null)
				Log.w(TAG, "Unable to fetch readable representation for: " + link.href)
			return result
		} else {
			Log.w(TAG, "No such resource: $linkRel")
			return null
		}
	}

	/**
	 * Opens an InputStream and unpacks it if needed and returns InputStream
	 * unpacked using gzip if Content-Encoding is gzip.
	 *
	 * @param connection The URL connection to inspect headers and open.
	 * @return An opened and unpacked InputStream.
	 * @throws IOException If the response stream cannot be opened.
	 */
	fun openResponseStream(connection: HttpURLConnection): InputStream {
		val contentEncoding = connection.getContentEncoding()?.lowercase()

		// The header value is lowercased, so "GZIP" also matches. If the gzip header cannot be
		// read, the raw stream is returned instead and the parser gets whatever bytes the server
		// sent.
		if ("gzip" == contentEncoding) {
			try {
				// Uses a 64 KiB inflater buffer.
				return GZIPInputStream(connection.inputStream, 65536)
			} catch (e: ZipException) {
				Log.e(TAG, "Unable to unpack data", e)
				return connection.inputStream
			} catch (e: IOException) {
				Log.e(TAG, "IOException trying to unpack data", e)
				return connection.inputStream
			}

		} else {
			return connection.inputStream
		}
	}

	/**
	 * Looks up the elevated cache entry, then the normal cache entry, then the persisted normal
	 * token. This matches the order applyAuthHeader uses. A token read from preferences is put
	 * back into the cache so later calls skip disk.
	 */
	private fun loadAuthToken(host: String): String? {
		var token: String? = null
		var key = authTokenKeyForHost(host, true)
		synchronized(tokenCache) {
			token = tokenCache[key]
		}
		key = authTokenKeyForHost(host, false)
		synchronized(tokenCache) {
			if (token.isNullOrEmpty() && tokenCache.containsKey(key))
				token = tokenCache[key]
		}

		if (token.isNullOrEmpty()) {
			token = context.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(key, null)
			if (token != null)
				storeContextToken(host, token,false)
		}

		return token
	}

	/**
	 * Only requests taking 5000 ms or longer are logged. For example, 4999 ms is silent and 5000
	 * ms logs.
	 */
	private fun logSlowRequest(message: String, startTime: Long) {
		val elapsed = System.currentTimeMillis() - startTime
		if (elapsed >= 5000L)
			Log.w(TAG, "$message @ [${elapsed}ms]")
	}

	/**
	 * Dropping every elevated token before retrying means the retried request can only use a
	 * normal token or none. It therefore cannot report ELEVATED again, so a 401/403 is retried at
	 * most once.
	 */
	private fun retryAfterElevatedExpiry(urlString: String,
										 realm: String?,
										 contentType: String?,
										 body: String?,
										 method: String?): ReadableRepresentation? {
		Log.w(TAG, "Elevated token expired. Downgrading and retrying request.")
		// Must run before the retry, or the retry would pick up the same expired elevated token.
		clearElevatedAuthTokens()
		return if (contentType != null && body != null)
			performRequest(urlString, realm, contentType, body, method)
		else
			getHal(urlString, realm)
	}

	private fun readErrorBody(connection: HttpURLConnection,
							  factory: JsonRepresentationFactory) {
		var reader: BufferedInputStream? = null
		try {
			reader = BufferedInputStream(connection.errorStream)
			lastResponse = factory.readRepresentation("application/hal+json",
					InputStreamReader(reader, "UTF-8"))
		} catch (e: RepresentationException) {
			lastResponse = JsonRepresentationFactory().newRepresentation().withProperty(MESSAGE_ATTRIB,
					"Unable to parse response properties")
			Log.w(TAG, e.message)
		} catch (e: UnsupportedEncodingException) {
			lastResponse = JsonRepresentationFactory().newRepresentation().withProperty(MESSAGE_ATTRIB,
					"Unable to parse response properties")
			Log.w(TAG, e.message)
		} finally {
			try {
				reader?.close()
			} catch (exc: IOException) {
				Log.w(TAG, exc)
			}
		}
	}

	@Throws(IOException::class)
	private fun readResponse(connection: HttpURLConnection,
							 factory: JsonRepresentationFactory): ReadableRepresentation {
		val reader = openResponseStream(connection)

		val result = factory.readRepresentation("application/hal+json",
				InputStreamReader(reader, "UTF-8"))

		// Bytes left after parsing are only logged; the stream is closed either way.
		if (reader.available() > 0) {
			Log.w(TAG, "All data was not read")
		}
		reader.close()
		return result
	}

	private fun performRequest(urlString: String, realm: String?,
							   contentType: String?, body: String?, method: String?): ReadableRepresentation? {
		val factory = JsonRepresentationFactory()
		val start = System.currentTimeMillis()
		var connection: HttpURLConnection? = null
		var result: ReadableRepresentation? = null
		try {
			// This is a JVM-wide static setting that affects every HttpURLConnection created
			// afterwards. It keeps 3xx responses visible here instead of letting them be followed
			// automatically.
			HttpURLConnection.setFollowRedirects(false)
			val url = URL(Uri.encode(urlString, ALLOWED_URI_CHARS))
			connection = HttpClientHelper.getHttpURLConnection(url)
			if (!method.isNullOrEmpty())
				HttpClientHelper.setMethod(connection, method)
			connection.doOutput = true
			connection.useCaches = false
			if (body != null)
				// The body length is used as the chunk size. A body of 120 characters is sent in
				// chunks of 120.
				connection.setChunkedStreamingMode(body.length)
			addDefaultHeaders(connection)
			connection
					.setRequestProperty("Content-Type", contentType)
			val authTokenStatus = applyAuthHeader(connection, realm)

			connection.requestProperties

			val writer = BufferedWriter(OutputStreamWriter(
					connection.outputStream, "UTF-8"))
			writer.write(body)
			// if only header is supplied, "\n" is required to prevent EOFException.
			if (body.isNullOrEmpty())
				writer.write("\n")
			writer.flush()
			writer.close()

			responseCode = connection.getResponseCode()
			storeHost(connection)

			// A 204 leaves result null, just like a failure, so callers tell them apart by
			// responseCode.
			if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				// Nothing to parse
			} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR || responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				readErrorBody(connection, factory)
				val message = lastResponse?.getValue(MESSAGE_ATTRIB) as? String
				Log.w(TAG, "Server error: ${url.toExternalForm()} ($responseCode)\n$message")
			} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
					|| responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				if (authTokenStatus == AuthTokenStatus.ELEVATED) {
					result = retryAfterElevatedExpiry(urlString, realm, contentType, body, method)
				} else {
					readErrorBody(connection, factory)
					Log.w(TAG, "Unauthorized ${url.toExternalForm()} ($responseCode)")
				}
			} else if (responseCode == HttpURLConnection.HTTP_MOVED_PERM
					|| responseCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				result = getHal(URL(connection.url, connection.getHeaderField("Location")).toString(), realm)
			} else if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_CREATED
					|| responseCode == HttpURLConnection.HTTP_ACCEPTED) {
				storeHost(connection)
				val reader = openResponseStream(connection)
				result = factory.readRepresentation("application/hal+json",
						InputStreamReader(reader, "UTF-8"))
				reader.close()
			} else
				Log.w(TAG, "Unexpected status code (" + connection.responseCode + ")")
		} catch (e: InterruptedIOException) {
			e.message?.let { Log.w(TAG, it) }
		} catch (e: SSLHandshakeException) {
			lastException = e
			Log.w(TAG, e)
		} catch (e: IOException) {
			Log.w(TAG, e)
		} catch (e: RepresentationException) {
			Log.w(TAG, "Error parsing response: \n$e")
		} catch (e: IllegalStateException) {
			Log.e(TAG, e.message)
			e.printStackTrace()
		} finally {
			connection?.disconnect()
		}

		logSlowRequest("HTTPResponse parsed", start)
		return result
	}

	/**
	 * Elevated cache entries win over normal ones, and the persisted normal token is the last
	 * fallback. The returned status tells the caller where the token came from, and only ELEVATED
	 * triggers a retry on 401/403. Returns NO_TOKEN without setting a header when initHal has not
	 * set tokenName or when no token is found.
	 */
	private fun applyAuthHeader(connection: HttpURLConnection, realm: String?): AuthTokenStatus {
		val url = connection.url
		val host = url.host
		if (null != host) {
			if (tokenName.isEmpty())
				return AuthTokenStatus.NO_TOKEN

			var authToken: String? = ""
			var tokenSource = AuthTokenStatus.NO_TOKEN
			var elevatedKey = authTokenKeyForHost(host, true)
			synchronized(tokenCache) {
				if (tokenCache.containsKey(elevatedKey)) {
					authToken = tokenCache[elevatedKey]
					tokenSource = AuthTokenStatus.ELEVATED
				}
			}
			val key = authTokenKeyForHost(host, false)
			synchronized(tokenCache) {
				if (authToken.isNullOrEmpty() && tokenCache.containsKey(key)) {
					authToken = tokenCache[key]
					tokenSource = AuthTokenStatus.LOADED
				}
			}

			if (authToken.isNullOrEmpty()) {
				authToken = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
						.getString(key, null)
				if (authToken == null) {
					return AuthTokenStatus.NO_TOKEN
				}
				storeContextToken(host, authToken, false)
				tokenSource = AuthTokenStatus.LOADED
			}
			val authHeader = StringBuilder()
			// Builds a header such as `T apikey="abc", realm="xrtv"`, where tokenName is "T", the
			// token is "abc" and realm is "xrtv". A null realm is written as the text "null".
			authHeader.append(tokenName).append(" apikey=\"").append(authToken).append("\", realm=\"")
			authHeader.append(realm).append('"')
			connection.setRequestProperty("Authorization", authHeader.toString())
			return tokenSource
		}
		return AuthTokenStatus.NO_TOKEN
	}

	private fun storeHost(connection: HttpURLConnection) {
		val url = connection.url
		host = url.host
	}

	private fun addDefaultHeaders(connection: HttpURLConnection) {
		connection.addRequestProperty("Accept",
					"application/hal+json, application/json")
		connection.addRequestProperty("Accept-Encoding", "gzip")
		connection.addRequestProperty("Accept-Encoding", "deflate")
		connection.addRequestProperty("Accept-Charset", "UTF-8")

		val lang = LocaleHelper.currentLocale.language
		connection.addRequestProperty("Accept-Language", lang)

		if (connection is HttpsURLConnection) {
			val secureHttpRequest = connection
			secureHttpRequest.addRequestProperty("X-Forwarded-Ssl", "on")
		}
	}

	/**
	 * Retrieve next level, navigate link in a given ReadableRepresentation.
	 *
	 * @param urlLink specified link.
	 * @return new ReadableRepresentation of articulated link.
	 */
	fun getHal(urlLink: Link): ReadableRepresentation? {
		return getHal(urlLink.href, realm)
	}

	/**
	 * Retrieves the resource located at the given URL string using GET.
	 *
	 * @param urlString Target to retrieve.
	 * @return Parsed response.
	 */
	@JvmOverloads
	fun getHal(urlString: String, realm: String? = this.realm): ReadableRepresentation? {
		return getHal(RequestMethod.GET, urlString, realm)
	}

	/**
	 * Retrieves the resource located at the given URL string.
	 *
	 * @param urlString Target to retrieve.
	 * @return Parsed response.
	 */
	@JvmOverloads
	fun getHal(method: RequestMethod, urlString: String,
			   realm: String? = this.realm): ReadableRepresentation? {
		// When offline, this returns null without touching responseCode or lastException, so they
		// still hold values from the previous request.
		if (!isInternetAvailable(context)) {
			return null
		}

		val factory = JsonRepresentationFactory()
		var connection: HttpURLConnection? = null
		var result: ReadableRepresentation? = null
		val start = System.currentTimeMillis()
		try {
			val url = URL(Uri.encode(urlString, ALLOWED_URI_CHARS))
			connection = HttpClientHelper.getHttpURLConnection(url)
			connection!!.setRequestMethod(method.toString())
			connection.doInput = true
			connection.doOutput = false
			addDefaultHeaders(connection)
			val authTokenStatus = applyAuthHeader(connection, realm)
			// requireAuth is false, so requests without a token still go out unauthenticated.
			if (requireAuth && authTokenStatus == AuthTokenStatus.NO_TOKEN) {
				return null
			}

			connection.requestProperties

			responseCode = connection.responseCode
			if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
				// Nothing to parse
			} else if (responseCode == HttpURLConnection.HTTP_OK
					|| responseCode == HttpURLConnection.HTTP_MULT_CHOICE) {
				// Only the 200 and 300 branches record Location. Every other outcome leaves
				// redirectLocation unchanged.
				redirectLocation = connection.getHeaderField("Location")

				storeHost(connection)

				result = readResponse(connection, factory)
			} else if (responseCode == HttpURLConnection.HTTP_SEE_OTHER) {
				storeHost(connection)

				result = readResponse(connection, factory)
			} else if (responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR
					|| responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {
				readErrorBody(connection, factory)
				val message = lastResponse?.getValue(MESSAGE_ATTRIB) as? String
				Log.w(TAG, "Server error: ${url.toExternalForm()} ($responseCode): \n$message")
			} else if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED
					|| responseCode == HttpURLConnection.HTTP_FORBIDDEN) {
				if (authTokenStatus == AuthTokenStatus.ELEVATED) {
					result = retryAfterElevatedExpiry(urlString, realm, null, null, null)
				} else {
					readErrorBody(connection, factory)
					val message = lastResponse?.getValue(MESSAGE_ATTRIB) as? String
					Log.w(TAG, "Unauthorized ${url.toExternalForm()} ($responseCode): \n$message")
				}
			} else
				Log.w(TAG, "Unexpected status code ($responseCode)")
		} catch (e: InterruptedIOException) {
			Log.w(TAG, e.message)
		} catch (e: MalformedURLException) {
			Log.e(TAG, e.message)
		} catch (e: SSLHandshakeException) {
			lastException = e
			Log.w(TAG, e)
		} catch (e: IOException) {
			Log.w(TAG, e)
		} catch (e: RepresentationException) {
			Log.w(TAG, "Error parsing response: \n", e)
		} catch (e: IllegalStateException) {
			Log.w(TAG, e)
			e.printStackTrace()
		} finally {
			connection?.disconnect()
		}
		logSlowRequest("HTTPResponse parsed", start)
		return result
	}

	/**
	 * Checks the host name against the session using the platform's default verifier.
	 */
	override fun verify(hostname: String, session: SSLSession): Boolean {
		Log.i("RestUtilImpl", "Approving certificate for $hostname")
		return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
	}

	/**
	 * Checks whether an exception has been stored by a previous request.
	 *
	 * @return True if an exception is stored.
	 */
	fun hasException(): Boolean {
		return lastException != null
	}

	/**
	 * Resolves the token for the configured service host. It is null when that URI has no host or
	 * no token is stored.
	 */
	val authToken: String?
		get() {
			val host = HttpClientHelper.getServiceUri(context).host
			if (host != null) {
				return loadAuthToken(host)
			}
			return null
		}

	/**
	 * On API 23 and later, only Wi-Fi, cellular and Ethernet transports count as connected. Older
	 * versions rely on NetworkInfo being connected or connecting and available. A missing
	 * ConnectivityManager counts as offline.
	 */
	fun isInternetAvailable(context: Context): Boolean {
		val connManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (connManager != null) {
				val capabilities = connManager.getNetworkCapabilities(connManager.activeNetwork)
				if (capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
								|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
								|| capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
					return true
				}
			}
		} else {
			if (connManager != null) {
				val networkInfo = connManager.activeNetworkInfo
				if (networkInfo != null && networkInfo.isConnectedOrConnecting && networkInfo.isAvailable) {
					return true
				}
			}
		}

		return false
	}

	/**
	 * Sends data to REST service via POST method.
	 *
	 * @param urlLink  URL to which to send.
	 * @param filtered The filtered media to send.
	 * @return Response from REST service.
	 */
	fun postHal(urlLink: Link, filtered: MediaQueryFilter): ReadableRepresentation? {
		return performRequest(urlLink.href, realm, "application/json", filtered.toString(), "POST")
	}

	/**
	 * Sends data to REST service via POST method.
	 *
	 * @param urlString Url to which to send.
	 * @param jsonData  Json data to send.
	 * @return Response from REST service.
	 */
	fun postHal(urlString: String, jsonData: String): ReadableRepresentation? {
		return performRequest(urlString, realm, "application/json", jsonData, "POST")
	}

	fun postHal(urlLink: Link, jsonData: String): ReadableRepresentation? {
		return performRequest(urlLink.href, realm, "application/json", jsonData, "POST")
	}

	/**
	 * Sends data to REST service via PUT method.
	 *
	 * @param urlString Url to which to send.
	 * @param jsonData  Json data to send.
	 * @return Response from REST service.
	 */
	fun putHal(urlString: String, jsonData: String): ReadableRepresentation? {
		return performRequest(urlString, realm, "application/json", jsonData, "PUT")
	}

	/**
	 * Removes all context tokens, normal and elevated, of every host (signing out).
	 *
	 * @param realm Realm of the caller; tokens are not kept per realm.
	 */
	fun removeContextToken(realm: String) {
		// Tokens are kept per host under keys built by authTokenKeyForHost, all starting with
		// the token name; the realm is not part of them.
		val prefix = "$tokenName-"
		synchronized(tokenCache) {
			tokenCache.keys.removeAll { it.startsWith(prefix) }
			elevatedKeys.removeAll(elevatedKeys.filter { it.startsWith(prefix) })
		}

		val pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
		val edit = pref.edit()
		pref.all.keys.filter { it.startsWith(prefix) }.forEach { edit.remove(it) }
		edit.apply()
	}

	/**
	 * Posts a form to REST service.
	 *
	 * @param form The form that is to be sent to REST service.
	 * @return The resulting ReadableRepresentation.
	 */
	fun sendForm(form: IntentForm): ReadableRepresentation? {
		// An empty or null form string short-circuits with a 400 status and no network call.
		val formStr = form.toFormString()
		if (formStr.isNullOrEmpty()) {
			responseCode = HttpURLConnection.HTTP_BAD_REQUEST
			return null
		}

		return performRequest(form.href, realm, form.type, form.toString(), form.method)
	}

	/**
	 * Keep a reference to stored auth tokens so they don't need to be read from disk
	 * every request.
	 *
	 * @param token   Token to save.
	 * @param host    Host to save for.
	 */
	fun storeContextToken(host: String?, token: String?, isElevated: Boolean) {
		if (null != token && host != null) {
			val key = authTokenKeyForHost(host, isElevated)
			synchronized(tokenCache) {
				tokenCache[key] = token
				if (isElevated)
					elevatedKeys.add(key)
			}
			if (!isElevated) {
				val pref = context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
				val edit = pref.edit()
				edit.putString(key, token)
				edit.apply()
			}
		}
	}

	companion object {
		const val HAL_SELF_LINK = "self"
		const val HAL_DESCRIBES_LINK = "describes"
		const val MESSAGE_ATTRIB = "message"

		const val XRTV_REALM = "xrtv"
		private val TAG = HalReader::class.java.simpleName

		const val REQUIRED_GRANT_REGEXP = "\\(GrantedApplicationAccess for HBX valid.*\\)"

		// Characters left unencoded by Uri.encode
		const val ALLOWED_URI_CHARS = "@#&=*+_.,:!?()/~'%"

		var tokenName = ""
		/**
		 * Shared by every HalReader instance. Every access to it, and every change made together
		 * with elevatedKeys, happens inside synchronized(tokenCache).
		 */
		private val tokenCache = HashMap<String, String>()
		private val elevatedKeys = CopyOnWriteArraySet<String>()

		/**
		 * Keys depend on the current tokenName, so a token stored before initHal changes the name
		 * is not found afterwards. For example, tokenName "T" with host "h" gives "T-h", or
		 * "T-elevated-h" when elevated.
		 */
		private fun authTokenKeyForHost(host: String, elevated: Boolean): String {
			return if (elevated)
				"$tokenName-elevated-$host"
			else
				"$tokenName-$host"
		}

		/**
		 * Checks the type of the active network connection.
		 *
		 * @param context Current the application context.
		 * @return The type of the active network, or
		 * <code>ConnectivityManager.TYPE_DUMMY</code> if none.
		 */
		fun checkNetworkType(context: Context): Int {
			val connManager = context
					.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			val teleManager = context
					.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

			val network = connManager.activeNetworkInfo
			if (network != null) {
				if (network.type == ConnectivityManager.TYPE_MOBILE) {
					// The telephony network type is read but not used
					teleManager.networkType
				}
				return network.type
			}
			return ConnectivityManager.TYPE_DUMMY
		}

		/**
		 * Clears all tokens marked as elevated.
		 *
		 * @return Number of cleared tokens.
		 */
		fun clearElevatedAuthTokens(): Int {
			// Holds the cache lock so that no token lookup sees a removed cache entry whose key is
			// still listed as elevated.
			synchronized(tokenCache) {
				var i = 0
				elevatedKeys.forEach {
					tokenCache.remove(it)
					i++
				}
				elevatedKeys.clear()
				return i
			}
		}

		/**
		 * Initialize/setup token data.
		 *
		 * @param token New token value.
		 */
		fun initHal(token: String) {
			tokenName = token
		}
	}
}
