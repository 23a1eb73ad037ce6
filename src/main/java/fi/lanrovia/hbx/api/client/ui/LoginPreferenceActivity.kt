/*
 * Settings screen that puts a ServicePreferences fragment into settings_container; replace drops
 * any fragment already there, such as one restored after recreation.
 */
package fi.lanrovia.hbx.api.client.ui

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import fi.lanrovia.hbx.api.app.ServicePreferences
import fi.lanrovia.hbx.api.client.R

class LoginPreferenceActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager.beginTransaction().replace(R.id.settings_container, ServicePreferences()).commit()
    }
}
