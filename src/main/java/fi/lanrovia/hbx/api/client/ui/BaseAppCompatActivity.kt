package fi.lanrovia.hbx.api.client.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.PersistableBundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import fi.lanrovia.hbx.api.client.util.LocaleHelper

abstract class BaseAppCompatActivity : AppCompatActivity() {


    private val localeReceiver = LocaleChangeReceiver()
    private var localeChanged = false
    private var resumed = false

    private inner class LocaleChangeReceiver : BroadcastReceiver() {
        /**
         * Only the "strings_changed" action is acted on; any other or null intent is logged and
         * ignored.
         */
        override fun onReceive(context: Context?, intent: Intent?) {
            val base = this@BaseAppCompatActivity.javaClass.simpleName
            val action = intent?.action ?: "null"

            val handled = intent != null && intent.action == "strings_changed"
            if (handled) {
                // The flag is set first so that, if the activity is not resumed now, onResume
                // still performs the pending recreation.
                localeChanged = true
                recreateIfLocaleChanged()
            }

            if (!handled)
                Log.w(TAG, "unhandled intent (activity=$base action=$action)")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val base = this@BaseAppCompatActivity.javaClass.simpleName
        super.onCreate(savedInstanceState)
        localeChanged = false
        resumed = false
        // Both onCreate overloads register the receiver, and onDestroy always unregisters it, so
        // it stays registered for the whole activity lifetime.
        registerReceiver(localeReceiver, IntentFilter("strings_changed"))
    }

    override fun onCreate(savedInstanceState: Bundle?, persistentState: PersistableBundle?) {
        val base = this@BaseAppCompatActivity.javaClass.simpleName
        super.onCreate(savedInstanceState, persistentState)
        localeChanged = false
        resumed = false
        registerReceiver(localeReceiver, IntentFilter("strings_changed"))
    }

    /**
     * Indicates whether this activity will be recreated if locale changes.
     *
     * Activities that use locale localized strings in their views must be recreated on locale
     * change, but especially 'headless' activities may not be interested of locale changes
     * at all. Extending classes can override this method to control does locale change cause
     * recreation of activity.
     *
     * @return `true` if locale changes should cause activity recreation, `false` otherwise.
     */
    protected open fun shouldRecreateOnLocaleChange(): Boolean {
        return true
    }

    private fun recreateIfLocaleChanged() {
        val base = this@BaseAppCompatActivity.javaClass.simpleName
        // Recreation needs all three conditions; localeChanged is cleared before recreate() so the
        // same change is not applied twice.
        if (shouldRecreateOnLocaleChange() && resumed && localeChanged) {
            localeChanged = false
            recreate()
        }
    }

    override fun attachBaseContext(newBase: Context?) {
        // Every activity context is wrapped with the localized configuration before any resources
        // are loaded.
        super.attachBaseContext(newBase?.let{LocaleHelper.createLocalizedContext(it)})
    }

    protected override fun onDestroy() {
        val base = this@BaseAppCompatActivity.javaClass.simpleName
        unregisterReceiver(localeReceiver)
        super.onDestroy()
    }

    protected override fun onPause() {
        val base = this@BaseAppCompatActivity.javaClass.simpleName
        // Cleared before super.onPause so a broadcast arriving while paused only marks the change
        // instead of recreating.
        resumed = false
        super.onPause()
    }

    protected override fun onResume() {
        val base = this@BaseAppCompatActivity.javaClass.simpleName
        super.onResume()
        // Set after super.onResume, then any locale change received while paused is applied now.
        resumed = true
        recreateIfLocaleChanged()
    }

    companion object {
        val TAG = BaseAppCompatActivity::class.java.simpleName
    }


}
