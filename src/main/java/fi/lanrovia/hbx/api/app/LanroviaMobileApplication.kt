/*
 * Sets up the process on start: starts Koin with appModule, installs the HTTP cache and HAL
 * reader, restores a saved language in the background, initialises Joda time off the main thread
 * and overrides fonts. As a locale observer it drops EPG work and data and reloads strings when
 * the language changes. The companion holds the selected playback device link for the whole
 * process and a set of listeners told of each new value. A newly added listener replaces those
 * wrapping the same base context, and listeners whose activity is destroyed are pruned before
 * every notification. restartKoin lets a settings change rebuild the dependency graph.
 */
package fi.lanrovia.hbx.api.app

import android.content.Context
import android.net.http.HttpResponseCache
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ContextThemeWrapper
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.client.util.TypefaceUtil
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import net.danlew.android.joda.JodaTimeAndroid
import org.jetbrains.anko.doAsync
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.logger.Level
import java.util.LinkedList
import java.util.Locale

class LanroviaMobileApplication : MultiDexApplication(), LocaleHelper.CurrentLocaleObserver {
    override fun onCreate() {
        super.onCreate()

        // Koin and the HTTP cache are set up on the main thread before any of the background work
        // below is started.
        startKoin()

        // Initialize default locale if previously running application had another locale selected
        PreferenceManager.getDefaultSharedPreferences(this).getString(SETTINGS_LANGUAGE_VALUE, null)?.let {
            doAsync {
                val locale = Locale(it)
                // Assigned before this object is registered as an observer, so restoring the saved
                // locale is not routed through onCurrentLocaleChanged.
                LocaleHelper.currentLocale = locale
                StringService.loadFromPreference(baseContext, locale.language)
                // The observer is registered after the saved language is restored, or at once when
                // none was saved, so that a language chosen later reloads the strings.
                LocaleHelper.addCurrentLocaleObserver(this@LanroviaMobileApplication)
            }
        } ?: LocaleHelper.addCurrentLocaleObserver(this)

        doAsync {
            // Joda reads this property when it first needs a zone provider, so it is set before
            // init on the same background thread.
            System.setProperty("org.joda.time.DateTimeZone.Provider", "fi.lanrovia.hbx.api.client.util.FastDateTimeZoneProvider")
            JodaTimeAndroid.init(this@LanroviaMobileApplication)
        }

        // The header font from resources is set for the SERIF family and the text font for
        // DEFAULT.
        TypefaceUtil.overrideFont(applicationContext, "SERIF", resources.getString(R.string.font_family_header))
        TypefaceUtil.overrideFont(applicationContext, "DEFAULT", resources.getString(R.string.font_family_text))
    }

    /**
     * EPG tasks are cancelled before EPG data is cleared; the strings are then reloaded from
     * preferences for the new language.
     */
    override fun onCurrentLocaleChanged(currentLocale: Locale) {
        EPGService.runCancelAllTasks(this)
        EPGService.runClearAllData(this)
        StringService.loadFromPreference(this, currentLocale.language)
    }

    override fun onTerminate() {
        // Android calls onTerminate only in emulated processes, so these cache statistics are
        // logged and flushed there only.
        HttpResponseCache.getInstalled().apply {
            Log.i(TAG, "Request count: $requestCount Hit count: $hitCount Network count: $networkCount")
        }
        HttpClientHelper.flushCache()
        LocaleHelper.removeCurrentLocaleObserver(this)

        super.onTerminate()
    }

    /**
     * Besides starting the global Koin context, this reruns the HTTP cache and HAL setup, which
     * restartKoin relies on.
     */
    fun startKoin() {
        org.koin.core.context.startKoin {
            androidLogger(Level.ERROR)
            androidContext(this@LanroviaMobileApplication)
            modules(appModule)
        }

        HttpClientHelper.initHttpCache(applicationContext)
        HalReader.initHal("HBX-TOKEN")
    }

    /**
     * Koin rejects a second startKoin while a context is running, so the old one is stopped first
     * and its single instances are built again on next use.
     */
    fun restartKoin() {
        org.koin.core.context.stopKoin()
        startKoin()
    }

    interface PlaybackDeviceChangedListener {
        fun getContextForAutoRemoval(): Context
        fun onPlaybackDeviceChanged(newDevice: Link?)
    }

    companion object {
        private val TAG: String = LanroviaMobileApplication::class.java.simpleName

        /**
         * Preference key whose stored value onCreate passes to Locale as a language.
         */
        const val SETTINGS_LANGUAGE_VALUE = "SETTING_LANGUAGE_VALUE"
        const val DEFAULT_ROUTE_ID = "DEFAULT_ROUTE"

        private val playbackDeviceListeners = HashSet<PlaybackDeviceChangedListener>()
        var selectedPlaybackDevice: Link? = null
            private set
        /**
         * A null link or an href ending in DEFAULT_ROUTE counts as the default route; for example
         * ".../DEFAULT_ROUTE" gives true and ".../42" gives false.
         */
        fun isDefaultRouteSelected() : Boolean {
            return selectedPlaybackDevice == null || selectedPlaybackDevice!!.href.endsWith(DEFAULT_ROUTE_ID)
        }
        var playbackDeviceLink: Link?
            get() = selectedPlaybackDevice
            set(deviceLink) {
                selectedPlaybackDevice = deviceLink
                removeDestroyedListeners()
                playbackDeviceListeners.forEach {
                    it.onPlaybackDeviceChanged(deviceLink)
                }
            }

        /**
         * Any listener wrapping the same base context is dropped first, so one screen keeps only
         * its newest listener.
         */
        fun addPlaybackDeviceChangedListener(listener: PlaybackDeviceChangedListener) {
            removeListenersSharingContext(listener)
            playbackDeviceListeners.add(listener)
        }

        fun removePlaybackDeviceChangedListener(listener: PlaybackDeviceChangedListener?) {
            playbackDeviceListeners.remove(listener)
        }

        /**
         * The new context is unwrapped one level, but only existing listeners whose context is a
         * ContextThemeWrapper are compared. Example: new context activity A removes an existing
         * listener wrapping A, yet keeps one whose context is A itself.
         */
        private fun removeListenersSharingContext(listener: PlaybackDeviceChangedListener) {
            var listenerRootContext = listener.getContextForAutoRemoval()
            if (listenerRootContext is ContextThemeWrapper) {
                listenerRootContext = listenerRootContext.baseContext
            }
            // Matches are gathered first and removed after the loop, because removing from the
            // HashSet inside forEach would throw ConcurrentModificationException.
            val listenersToRemove = LinkedList<PlaybackDeviceChangedListener>()
            playbackDeviceListeners.forEach { existingListener ->
                val existingListenerRootContext = existingListener.getContextForAutoRemoval()
                if (existingListenerRootContext is ContextThemeWrapper && existingListenerRootContext.baseContext == listenerRootContext)
                    listenersToRemove.add(existingListener)
            }
            playbackDeviceListeners.removeAll(listenersToRemove)
        }

        /**
         * Only contexts that are, or directly wrap, an AppCompatActivity reporting isDestroyed are
         * removed; listeners with any other context stay.
         */
        private fun removeDestroyedListeners() {
            val listenersToRemove = LinkedList<PlaybackDeviceChangedListener>()
            playbackDeviceListeners.forEach { existingListener ->
                var existingListenerRootContext = existingListener.getContextForAutoRemoval()
                if (existingListenerRootContext is ContextThemeWrapper) {
                    existingListenerRootContext = existingListenerRootContext.baseContext
                }
                if (existingListenerRootContext is AppCompatActivity) {
                    if (existingListenerRootContext.isDestroyed) {
                        listenersToRemove.add(existingListener)
                    }
                }
            }
            playbackDeviceListeners.removeAll(listenersToRemove)
        }
    }
}
