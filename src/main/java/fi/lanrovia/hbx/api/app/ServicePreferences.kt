/*
 * Shows the server preference screen and, while it is resumed, listens to its shared preferences.
 * Any change restarts the application's Koin context so its definitions are rebuilt.
 */
package fi.lanrovia.hbx.api.app

import android.content.SharedPreferences
import android.os.Bundle
import androidx.preference.PreferenceFragmentCompat
import fi.lanrovia.hbx.api.client.R

class ServicePreferences : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.preferences_server, rootKey)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()

        // Paired with the registration in onResume, so changes are only heard while the screen is
        // active.
        preferenceScreen.sharedPreferences?.unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()

        preferenceScreen.sharedPreferences?.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        // Every key restarts Koin, whatever its value, and each change triggers its own restart.
        requireContext().let {
            (it.applicationContext as LanroviaMobileApplication?)?.let { app ->
                app.restartKoin()
            }
        }
    }
}
