package fi.lanrovia.hbx.api.client.ui

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

/**
 * User settings (MENU_SETTINGS): the account profile is read from the service first, then handed
 * to [SettingsPreferenceFragment] before its view is made.
 */
class SettingsPreferenceActivity : DataAccessActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isLoggedIn()) {
            initData()
        }
    }

    override fun initData() {
        AsyncHALContentTask(this, TASK_PROFILE)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HttpClientHelper.getServiceUrl(this), getString(R.string.hal_me))
    }

    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        if (!super.onAsyncHALContentTaskDone(taskID, result, resultingRR) || taskID != TASK_PROFILE) {
            return false
        }
        val fragment = SettingsPreferenceFragment()
        fragment.setProperties(resultingRR?.properties ?: emptyMap<String, Any>())
        supportFragmentManager.beginTransaction().replace(R.id.settings_container, fragment).commitAllowingStateLoss()
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            initData()
        }
    }

    companion object {
        private const val TASK_PROFILE = 0
    }
}
