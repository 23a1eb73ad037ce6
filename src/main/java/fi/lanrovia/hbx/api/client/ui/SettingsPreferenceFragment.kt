/*
 * Shows the app's settings screen from an XML resource and adds rows at view creation from a
 * property map supplied through setProperties, which must be called before the view is created or
 * no extra rows appear. String list properties become a language picker stored under
 * SETTING_LANGUAGE_VALUE, other matches fill summaries, and app version and, for developers,
 * server rows follow. A shared-preferences listener watches that key; a new language sets
 * LocaleHelper.currentLocale and relaunches the app in a cleared task. The listener is registered
 * in onCreateView and onStart and removed in onStop.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.view.ContextThemeWrapper
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.LocaleHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.asListOfType
import fi.lanrovia.hbx.api.hal.datastructures.asMapOfType
import io.jsonwebtoken.lang.Strings
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

class SettingsPreferenceFragment : PreferenceFragmentCompat() {
    /**
     * Held in a field because SharedPreferences keeps only weak references to its listeners, so an
     * unreferenced lambda could stop receiving changes.
     */
    private var preferenceListener: SharedPreferences.OnSharedPreferenceChangeListener? = null

    private var properties: Map<String, Any?> = emptyMap()

    //additional properties
    private var appInfo = mapOf<String, Any?>()

    /**
     * A non-String value under this key throws ClassCastException; a missing key gives null.
     */
    private val profileLanguage: String? get(){ return properties["profileLanguage"] as String? }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.settings_preference, rootKey)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        val activity  = requireActivity()
        val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // Fires for any key but only acts on the language key, which is the key the picker below
        // writes to.
        preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "SETTING_LANGUAGE_VALUE") {
                val newValue = sharedPreferences.getString(key, null)
                if (newValue != null) {
                    LocaleHelper.currentLocale = Locale(newValue)
                    with(requireActivity()) {
                        // The launch intent with NEW_TASK and CLEAR_TASK restarts the app from its
                        // entry activity so every screen is rebuilt in the new locale.
                        val intent = packageManager.getLaunchIntentForPackage(activity.packageName)
                        if (intent != null) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            this@SettingsPreferenceFragment.startActivity(intent)
                        }
                    }
                }
                Log.i(TAG,"onSharedPreferenceChanged: ")
            }
        }

        sharedPrefs.registerOnSharedPreferenceChangeListener(preferenceListener)
        Log.i(TAG, "onCreateView: $sharedPrefs")

        // Decides below whether the server row is shown.
        val developer = sharedPrefs.getBoolean("DEVELOPER_VALUE",false)

        if(properties.isNotEmpty()) {


            // The stored choice wins; with none, the profile language is used.
            val savedLanguage = (sharedPrefs.getString("SETTING_LANGUAGE_VALUE", profileLanguage)
                .let { it ?: profileLanguage })

            properties.keys.forEach {
                Log.i(TAG, it)

                val savedPreference = properties[it]
                // Keys that match a preference declared in the XML only get their value as
                // summary, which must be a String or null.
                if (findPreference<Preference>(it) != null) {
                    findPreference<Preference>(it)?.summary = savedPreference as String?
                } else if (properties[it] is ArrayList<*>) {
                    // Only a non-empty list whose first element is a String becomes the language
                    // picker; an empty list or one of other types falls to the plain row below.
                    if (properties[it] is ArrayList<*> && (properties[it] as ArrayList<*>).isNotEmpty() && (properties[it] as ArrayList<*>)[0] is String) {
                        val entries = properties[it].asListOfType<String>()
                        val language = StringService.getText(activity!!, R.string.userprofile_language)
                        // Each code is shown in its own language, then in the device language,
                        // e.g. "fi" on an English device gives "Suomi ( Finnish )".
                        val  a : Array<String>  = entries.mapNotNull {entry ->
                            try {
                                val locale = Locale(entry)
                                Strings.capitalize(locale.getDisplayLanguage(locale)) + " ( " +
                                        Strings.capitalize(locale.displayLanguage) + " )" }
                            catch (e: NullPointerException) {
                                Log.e(TAG, "Trying to find local threw a NullPointerException $e")
                                null
                            }
                        }.toTypedArray()
                        val b = entries.toTypedArray()

                        val listPreference = ListPreference(ContextThemeWrapper(requireContext(), R.style.FlavorAppTheme))
                        listPreference.isIconSpaceReserved = false
                        listPreference.key = "SETTING_LANGUAGE_VALUE"
                        listPreference.setDefaultValue(profileLanguage)
                        // With fewer than two languages there is nothing to choose, so the picker
                        // is disabled.
                        listPreference.isEnabled = a.size >= 2
                        listPreference.title = language
                        val locale = Locale(savedLanguage)
                        // Locale lowercases the language, so "FI" becomes "fi" and can match an
                        // entry value.
                        listPreference.value = locale.language
                        listPreference.entries = a
                        listPreference.entryValues = b
                        // ListPreference replaces %s with the label of the selected entry.
                        listPreference.summary = "%s"

                        preferenceScreen.addPreference(listPreference)
                    } else {
                        val value = activity.getString(R.string.android_action_settings)
                        val preference = createPreference(it,value)

                        preferenceScreen.addPreference(preference)
                    }
                }
            }

            // LinkedHashMap, and toMap after it, keep insertion order, so the version row is added
            // before the server row.
            appInfo = LinkedHashMap<String, Any?>().apply {
                val appVersion = "20.07-release-build2020082109"
                put(StringService.getText(activity!!, R.string.app_version), appVersion)
                if (developer) {
                    put(StringService.getText(activity!!, R.string.general_server),
                        HttpClientHelper.getServiceUrl(activity!!)
                    )
                }
            }.toMap()

            for (it in appInfo.keys) {
                val savedPreference = appInfo[it]?:throw TypeCastException("null cannot be cast to non-null type kotlin.String")
                val preference = createPreference(it,savedPreference as String)
                preferenceScreen.addPreference(preference)
            }
        }
        return view
    }

    /**
     * The key also serves as the title, and the themed context styles the row like the rest of the
     * screen.
     */
    private fun createPreference(key: String, value: String): Preference {
        val preference = Preference(ContextThemeWrapper(requireContext(), R.style.FlavorAppTheme))
        preference.setTitle(key)
        preference.isIconSpaceReserved = false
        preference.key = key
        preference.summary = value
        return preference
    }

    /**
     * Re-registers after a stop so the language listener only acts while the screen is visible.
     */
    override fun onStart() {
        super.onStart()
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onStop() {
        // Removed before super.onStop so no change is handled during or after stopping.
        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceListener)
        super.onStop()
    }

    /**
     * Replaces any earlier map; it is only read when the view is next created.
     */
    fun setProperties(properties: Any){
        this.properties = properties.asMapOfType<String, Any>()
    }

    companion object {
        private val TAG = SettingsPreferenceFragment::class.java.simpleName
    }
}
