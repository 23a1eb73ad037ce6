/*
 * Serves UI text from a JSON table of translations kept in a shared static field, falling back to
 * the app's own string resources. Callers start the service with an integer command and a locale
 * extra. It puts itself in the foreground, then loads the table cached in default shared
 * preferences, fetches it over HTTP with Volley, or writes the current table back to preferences.
 * Changes made here go through setRemoteStrings, which broadcasts ACTION_STRINGS_CHANGED so
 * screens can refresh. A cached table is used only while its stored source URL equals the URL for
 * the requested language, and a stale Volley cache entry starts a background refetch.
 */
package fi.lanrovia.hbx.api.hal.data

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.os.IBinder
import android.util.Log
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import com.android.volley.Cache
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.google.common.base.Objects
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

class StringService : Service() {

    /**
     * Entry point for every start request: goes to the foreground first, then dispatches on the
     * command extra. Each branch that finishes its work stops the service itself, directly or
     * through a network callback.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        super.onStartCommand(intent, flags, startId)
        // startForeground runs before any other work because startFetchService launches this
        // service with startForegroundService, which requires the service to enter the foreground
        // soon after starting.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            val channelId = "fi.lanrovia.breedbandhelmond"
            val channelName = "Translation service"
            // IMPORTANCE_NONE keeps the required foreground notification from showing in the shade
            // on Android 8 and later.
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE)
            channel.lightColor = Color.BLUE
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(channel)

            val builder = NotificationCompat.Builder(this, channelId)
            val notification = builder.setOngoing(true)
                    .setContentTitle("Fetching translations in background")
                    .setPriority(NotificationManager.IMPORTANCE_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build()
            startForeground(2, notification)

        } else {
            startForeground(1, Notification())
        }



        if (intent != null) {
            val localeStr: String? = intent.getStringExtra("locale")
            // Locale lowercases the language code, so "FI" yields "fi". A missing extra leaves
            // lang null, which later becomes the literal text "null" in the URL and the preference
            // key.
            val locale : Locale? = if (localeStr != null) Locale(localeStr) else null
            val lang : String? = locale?.getLanguage()
            // unknown command values are treated as NOTHING
            val cmd: ServiceCommand = intent.getIntExtra("command", ServiceCommand.NOTHING.ordinal).let { ServiceCommand.values().getOrElse(it) { ServiceCommand.NOTHING } }

            // Dispatch is by enum ordinal, matching the int that startFetchService puts in the
            // intent.
            when (cmd) {
                ServiceCommand.NOTHING -> {

                }

                ServiceCommand.FETCH_LOCALE -> {
                    fetchRemoteStrings(lang)
                }

                ServiceCommand.LOAD_LOCALE -> {
                    val ctx: Context = getBaseContext()
                    // Returns true only when a cached table parsed successfully.
                    val success: Boolean = loadFromPreference(ctx, lang)
                    if (!success) {
                        // couldn't load the strings from disk, go and fetch them
                        fetchRemoteStrings(lang)
                    } else {
                        // stopSelf(startId) stops the service only if no newer start request has
                        // arrived since this one.
                        stopSelf(startId)
                    }
                }
                ServiceCommand.STORE_LOCALE -> {
                    // Persists whatever table is currently in remoteStrings.
                    saveInPreference(this, lang)
                }
            }

        } else {
            Log.w(TAG, "String service was started without intent")
            stopSelf()
        }

        return Service.START_NOT_STICKY
    }

    /**
     * Stores the table under a per-language key and records the URL it belongs to;
     * loadFromPreference later compares that URL to decide whether the cache is valid.
     */
    public fun saveInPreference(ctx: Context, lang: String?) {
        // cache the strings on the preferences
        val v = PreferenceManager.getDefaultSharedPreferences(ctx)
        val prefKey : String = "strings_json_" + lang
        val editor = v.edit()
        // strings_source is one key shared by all languages, so only the most recently saved
        // language's cache matches. For example, after saving "fi", loading "en" compares against
        // the "fi" URL and ignores any stored "strings_json_en". A null table is written as the
        // text "null", which loadFromPreference cannot parse and treats as no table.
        editor.putString(prefKey, remoteStrings.toString()).putString("strings_source", buildTranslationsUrl(ctx, lang)).apply()
        stopSelf()
    }

    public fun fetchRemoteStrings(lang: String?) {
        // A new request queue is created on every call. The response and error callbacks below are
        // where the service is stopped.
        val queue : RequestQueue = Volley.newRequestQueue(this)

        val url : String = buildTranslationsUrl(this, lang)
        // On success the response replaces the table and is broadcast before it is cached, so
        // screens refresh without waiting for the preference write.
        var req : JsonObjectRequest = object : JsonObjectRequest(Request.Method.GET, url, null,
                Response.Listener { response ->
                    setRemoteStrings(this@StringService, response)
                    Log.d(TAG, String.format("fetched remote strings (lang=%s, url=%s)", lang, url))
                    // cache the strings on the preferences
                    saveInPreference(this@StringService, lang)
                    stopSelf()
                },
                Response.ErrorListener { error ->
                    Log.e(TAG, String.format("error fetching remote strings (lang=%s, url=%s)", lang, url), error)
                    // On failure remoteStrings keeps its previous value, whether that is a cached
                    // table, an empty object or null.
                    stopSelf()
                }) {

        }

        Log.d(TAG, String.format("fetching remote strings (lang=%s, url=%s)", lang, url))
        queue.add(req)
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }





    /**
     * Commands travel as ordinals in intents, so reordering these constants changes what existing
     * callers request.
     */
    enum class ServiceCommand {
        NOTHING,
        FETCH_LOCALE,
        LOAD_LOCALE,
        STORE_LOCALE
    }


    companion object {
        val TAG : String = StringService::class.java.simpleName

        const val ACTION_STRINGS_CHANGED : String = "strings_changed"
        /**
         * Loaded from the DEVELOPER_VALUE preference in loadFromPreference.
         */
        var developerMode : Boolean = false
        /**
         * Starts as an empty object, not null, so lookups before any load fall back key by key to
         * ctx.getString in resolveString.
         */
        var remoteStrings : JSONObject? = null

        init {
            remoteStrings = JSONObject()
        }

        /**
         * Use R.string key resource to load remote strings (translations.json) or if not present,
         * use locally generated strings in current application language
         */
        fun resolveString(ctx : Context, id : Int) : String {
            // TODO: solve android resource accessor as it may not be same as key in json if modified for proper case or whatever
            // however resource access requires more than context
            // the json key is the resource's entry name, whatever package the resources carry
            var key: String = ctx.getResources().getResourceEntryName(id)
            // The key is the resource entry name, lowercased. For example, an entry named
            // Welcome_Title is looked up as "welcome_title".
            key = key.lowercase()
            var lang = LocaleHelper.currentLocale.getLanguage()
            if (remoteStrings != null) {
                // optString returns the context's own string when the key is absent. The localized
                // context is not used on this path.
                val value: String = remoteStrings?.optString(key, ctx.getString(id))!!
                Log.d(TAG, String.format("using remote string (lang=%s, key=%s, value=%s)", lang, key, value))
                return value
            } else {
                Log.w(TAG, String.format("remote string not found (lang=%s, key=%s)", lang, key))
                // Reached only when remoteStrings is null, for example after a failed cache parse
                // or an empty cache.
                val lCtx = LocaleHelper.createLocalizedContext(ctx)
                try {
                    val value: String = lCtx.getResources().getString(id)
                    Log.d(TAG, String.format("using local string (lang=%s, key=%s, value=%s)", lang, key, value))
                    return value
                } catch (ex: Resources.NotFoundException) {
                    Log.w(TAG, String.format("local string not found (lang=%s, key=%s)", lang, key))
                }

            }
            // Returned only when the id has no string in the localized resources. The id must
            // still name an existing resource, because getResourceEntryName is outside the try.
            return ""
        }




        /**
         * Restores the table from preferences, and broadcasts the result, before any network work.
         * A background fetch is scheduled when nothing usable is cached or when Volley's cached
         * response is stale.
         */
        fun loadFromPreference(ctx: Context, locale: String?) : Boolean {
            val prefs : SharedPreferences = PreferenceManager.getDefaultSharedPreferences(ctx)
            developerMode = prefs.getBoolean("DEVELOPER_VALUE", false)

            val storedSrc : String? = prefs.getString("strings_source", null)
            val src : String = buildTranslationsUrl(ctx, locale)

            // Guava's Objects.equal compares null-safely, so a missing strings_source never
            // matches and the cache is skipped.
            val cachedStrings = if (Objects.equal(storedSrc, src)) prefs.getString("strings_json_" + locale, null) else null
            if (cachedStrings != null && !cachedStrings.isEmpty()) {
                // use the existing strings if present in preferences
                try {
                    setRemoteStrings(ctx, JSONObject(cachedStrings))
                    Log.d(TAG, String.format("using cached remote strings (lang=%s, url=%s)", locale, src))

                } catch (e: JSONException) {
                    Log.e(TAG, String.format("failed to use cached remote strings (lang=%s, url=%s)", locale, src), e)
                    // Clearing on a parse failure makes this method return false.
                    setRemoteStrings(ctx, null)
                }

                val queue = Volley.newRequestQueue(ctx)
                val url = buildTranslationsUrl(ctx, locale)
                // Initializing the disk cache loads it now, so the lookup below can see entries
                // from earlier runs.
                queue.getCache().initialize()
                val entry : Cache.Entry? = queue.getCache().get(url)
                // With no Volley entry for the URL, no refresh is started and the preference copy
                // is used as is.
                val refresh : Boolean = (entry != null && entry.refreshNeeded())
                if (refresh) {
                    // fetch current strings in background
                    Log.d(TAG, String.format("cache is stale (lang=%s, url=%s)", locale, src))
                    startFetchService(ctx, locale)
                } else {
                    Log.d(TAG, String.format("cache is up to date (lang=%s, url=%s)", locale, src))
                }

            } else {
                // if cache is empty, clear remoteStrings and start the fetch service
                setRemoteStrings(ctx, null)
                Log.d(TAG, String.format("no cached strings found (lang=%s, url=%s)", locale, src))
                startFetchService(ctx, locale)
            }
            // True only when the cached JSON was present and parsed. The empty-cache path starts a
            // fetch and returns false.
            return (remoteStrings != null)
        }



        fun buildTranslationsUrl(ctx: Context, lang: String?) : String{
            // For example, a server URL of "<server>" and lang "fi" give
            // "<server>/hbx/translations.json?lang=fi".
            val url: String = HttpClientHelper.getServerUrl(ctx) + "/hbx/translations.json?lang=" + lang
            return url
        }



        /**
         * Broadcasts on every call, including when the table is cleared to null.
         */
        fun setRemoteStrings(ctx : Context, strings: JSONObject?) {
            remoteStrings = strings
            // let the activities know translations have been updated
            ctx.sendBroadcast(Intent(ACTION_STRINGS_CHANGED))

        }



        fun startFetchService(ctx : Context, locale : String?) {

            // fetch current strings in background
            val intent = Intent(ctx, StringService::class.java)
            intent.putExtra("command", StringService.ServiceCommand.FETCH_LOCALE.ordinal)
            intent.putExtra("locale", locale)

            // Requires the service to call startForeground promptly, which onStartCommand does
            // before reading the intent.
            ContextCompat.startForegroundService(ctx, intent)
        }




        fun getText(ctx : Context?, resId: Int) : String {
            // A zero id or a null context yields an empty string without any resource lookup.
            if (resId == 0 || ctx == null)
                return ""

            if (StringService.developerMode) {
            }

            return resolveString(ctx, resId)
        }



        @SuppressLint("SetTextI18n")
        fun setText(ctx : Context, stringId : Int, textView : TextView) {
            // TODO: move to some APIHelper or whatever
            if (stringId == 0) {
                // A zero id shows the app's empty_text resource instead of resolving anything.
                textView.setText(R.string.empty_text)
                return
            }

            if (StringService.developerMode) {
            }

            val ret: String = resolveString(ctx, stringId)

            textView.text = ret
        }



        /**
         * Looks up the key exactly as given, without lowercasing it as resolveString does. Returns
         * false when there is no table or the key is missing.
         */
        fun setText(key: String, textView: TextView): Boolean {
            if (remoteStrings != null)
                try {
                    // Only a missing key is caught, through JSONException. The cast expects the
                    // value to be a JSON string.
                    textView.text = remoteStrings!!.get(key) as String
                    return true
                } catch (e: JSONException) {
                    e.printStackTrace()
                }


            return false
        }



    }

}
