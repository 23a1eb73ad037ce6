/*
 * Holds the app-wide locale, which starts as the system locale. It applies that locale to the JVM
 * default and to contexts, and notifies registered observers when it changes.
 */
package fi.lanrovia.hbx.api.client.util

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.util.Log
import java.util.Locale
import java.util.WeakHashMap

object LocaleHelper {

    val TAG = LocaleHelper.javaClass.simpleName

    /**
     * Takes the system locale at the object's first access. Assigning an equal locale does
     * nothing; otherwise the JVM default is updated before the observers are called.
     */
    var currentLocale: Locale = this.systemLocale
        set(value) {
            if (field == value) return
            Log.i(TAG, "Changing locale from $field to $value")
            field = value
            Locale.setDefault(value)

            currentLocaleObservers.keys.forEach { observer -> observer.onCurrentLocaleChanged(value) }
        }
    val systemLocale: Locale
        get() {
            // Only API levels above N (25 and up) use the locale list; N itself takes the
            // deprecated single-locale path, and so does createLocalizedContext.
            return if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                Resources.getSystem().configuration.locales.get(0)
            } else {
                Resources.getSystem().configuration.locale
            }
        }


    /**
     * Observers are held as weak keys, so an observer dropped elsewhere disappears without a call
     * to removeCurrentLocaleObserver; the Boolean value has no meaning.
     */
    private var currentLocaleObservers = WeakHashMap<CurrentLocaleObserver, Boolean>()

    fun createLocalizedContext(context: Context): Context
    {
        var ctx = context

        // Newer API levels return a new context that carries the locale; older ones update the
        // given context's resources in place and return that same context.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N)
        {
            val configuration: Configuration = context.resources.configuration
            configuration.setLocale(currentLocale)
            ctx = context.createConfigurationContext(configuration)
        } else
        {
            val configuration = context.resources.configuration
            configuration.locale = currentLocale
            ctx.resources.updateConfiguration(configuration,context.resources.displayMetrics)
        }

        return ctx
    }

    fun addCurrentLocaleObserver(observer: CurrentLocaleObserver){
        currentLocaleObservers.put(observer, true)
    }

    fun removeCurrentLocaleObserver(observer: CurrentLocaleObserver){
        currentLocaleObservers.remove(observer)
    }

    interface CurrentLocaleObserver {
        fun onCurrentLocaleChanged(currentLocale: Locale)
    }
}
