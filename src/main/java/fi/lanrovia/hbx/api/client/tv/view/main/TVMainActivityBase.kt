/*
 * Drives the TV main screen's startup once the user is logged in, by requesting the service root
 * and the channel and current programme EPG data, and by telling a MainFragment in main_frame to
 * load. Every HAL response comes back through onAsyncHALContentTaskDone, and the task id picks the
 * branch. The root is stored, optionally auto-provisioned when uses_lannebex is set, and then used
 * to fetch the menu. The root is then requested again so its device link can be followed, and the
 * device properties are checked for firmware and serial. A failed task is mapped from its last
 * HTTP code to a toast, a sign-out, a log line or closing the activity.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.app.Activity
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.lifecycleScope

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.forms.DeviceForm
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity
import fi.lanrovia.hbx.mediaplayer.util.Security

import kotlinx.coroutines.async

import org.koin.android.ext.android.inject

private val TAG = TVMainActivityBase::class.java.simpleName

open class TVMainActivityBase: TVDataAccessActivity() {

    /**
     * Set only by a successful ACTIVITY_ROOT response; getMenu reads it, so the menu can only be
     * fetched after the root has arrived.
     */
    private var rootRepresentation: ReadableRepresentation? = null

    /**
     * Holds the most recent root request; the device-info request reassigns it, so earlier tasks
     * are no longer referenced.
     */
    private var contentTask: AsyncHALContentTask? = null

    private val serialNumber by lazy { Security.getSerial(this)  }

    private val provisionDelegate by inject<ProvisionDelegate>();

    /**
     * Starts the ACTIVITY_MENU request on the root's xrtv_menu link; if there is no root yet or it
     * has no such link, the elvis branch closes the activity instead.
     */
    private fun getMenu() {
        rootRepresentation?.getLinkByRel(getString(R.string.xrtv_menu))
            ?.let { menuLink ->
                AsyncHALContentTask(this, ACTIVITY_MENU).execute(menuLink.href)
            } ?: run { finish() }
    }

    /**
     * Starts three independent requests without waiting on any of them. It runs from onPostCreate
     * and again after a successful sign-in, so it can run more than once, each time replacing
     * contentTask.
     */
    override fun initData() {
        contentTask = AsyncHALContentTask(this, ACTIVITY_ROOT)
        contentTask?.execute(HttpClientHelper.getServiceUrl(this))

        // Start fetching channel and current programme data
        EPGService.runFetchChannelData(this)
        EPGService.runFetchProgramsNowData(this)

        // The type check leaves any other fragment in main_frame untouched.
        val frag = supportFragmentManager.findFragmentById(R.id.main_frame)
        if( frag != null && frag is MainFragment) {
            frag.initData()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in request reloads data, and only when it finished with RESULT_OK. Cancelled
        // or failed results keep the current state.
        if(requestCode == TVDataAccessActivity.REQUEST_LOGIN) {
            // Reload data when this request completed successfully.
            if(resultCode == Activity.RESULT_OK){
                initData()
            }
        }
    }

    /**
     * Returns false for every failed task, skipping the base handling; successful results,
     * including ACTIVITY_MENU and ACTIVITY_FIRMWARE_SAVED, which have no work here, reach super.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {

        resultingRR?.let { rr ->

            when (taskID) {
                ACTIVITY_ROOT -> {
                    this.rootRepresentation = rr

                    // The work runs in the activity's lifecycle scope, so it is cancelled when the
                    // activity is destroyed.
                    lifecycleScope.async {
                        if (resources.getBoolean(R.bool.uses_lannebex)) {
                            // Every path ends in one getMenu call: after provisioning, when the
                            // root has no provisionings link, or when the flag is off.
                            rr.getLinkByRel(getString(R.string.xrtv_provisionings))?.let { templateLink ->
                                val entitled = provisionDelegate.autoProvision(templateLink)
                                Log.d(TAG,"Device is entitled: $entitled")
                                getMenu()
                            } ?: getMenu()
                        } else {
                            getMenu()
                        }
                        // Device info is fetched from the service root again rather than from the
                        // representation just received, so the root is requested twice on startup.
                        // Its serial check runs once provisioning has given the service the serial.
                        contentTask = AsyncHALContentTask(this@TVMainActivityBase, ACTIVITY_DEVICE_INFO)
                        contentTask?.execute(HttpClientHelper.getServiceUrl(this@TVMainActivityBase))
                    }
                }
                ACTIVITY_MENU -> {

                }

                // Get device form data.
                ACTIVITY_DEVICE_INFO -> {
                    // If this second root response has no device link, the chain stops here and no
                    // device checks run.
                    rr.getLinkByRel(getString(R.string.xrtv_device))?.let { deviceLink ->
                        AsyncHALContentTask(this, ACTIVITY_NORMAL_DEVICE_INFO).execute(deviceLink.href)
                    }
                }
                ACTIVITY_NORMAL_DEVICE_INFO -> {
                    // The firmware and serial checks are independent and both run on the same
                    // device properties, firmware first.
                    rr.properties?.let { props ->
                        if(props["firmware"] != "20.07-release-build2020082109") {
                            rr.getResourcesByRel("edit-form").let { forms ->
                                if (forms.isNotEmpty()) {
                                    // Any value other than the constant, including a missing
                                    // property, makes the first edit form get that firmware value
                                    // and be posted. The thread-pool executor runs it in parallel
                                    // rather than on AsyncTask's serial queue.
                                    val deviceForm = DeviceForm(forms[0])
                                    deviceForm.setProperty("firmware", "20.07-release-build2020082109")
                                    val task = PostFormAsyncHalContentTask(this, ACTIVITY_FIRMWARE_SAVED)
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceForm)
                                }
                            }
                        }
                    }
                    rr.properties?.let { props ->
                        if(props["serial"] != Security.getSerial(this)) {
                            Toast.makeText(this, R.string.error_drm_uuid_changed, Toast.LENGTH_LONG).show()
                            signOut()
                        }
                    }
                }
            }
        } ?: run {
            // A null representation means the task failed, and the last HTTP status for that task
            // chooses the reaction.
            when(getLastResponseCodeForTask(taskID)){
                400, /* bad request */
                404 /* not found */ -> {
                    Toast.makeText(this, StringService.getText(this, R.string.error_server_no_data), Toast.LENGTH_SHORT).show()
                }
                429, /* Too many requests */
                502, /* Bad gateway */
                504 /* Gateway Timeout */ -> {
                    // For 429, 502 and 504 the user is signed out before the toast is shown.
                    signOut()
                    Toast.makeText(this, StringService.getText(this, R.string.general_service_unavailable), Toast.LENGTH_LONG).show()
                }
                503 /* Service unavailable */ -> {
                    // Maintenance/ expected server outage
                    Toast.makeText(this, StringService.getText(this, R.string.error_maintenance), Toast.LENGTH_SHORT).show()
                }
                401 /* Unauthorized */ -> {
                    signOut()
                }
                // 403 and 500 are only logged, and the screen stays open.
                403, /* forbidden*/
                500 /* Internal server error*/-> {
                    val errMsg = getLastErrorMessageForTask(taskID)
                    Log.w(TAG,"Got code forbidden: $errMsg")
                }
                else -> {
                    // other errors: show toast and close
                    Toast.makeText(this, StringService.getText(this, R.string.error_server_no_data), Toast.LENGTH_SHORT).show()
                    // Any unlisted code, for example 408, shows the no-data toast and closes the
                    // activity.
                    finish()
                }

            }
            return false
        }

        return super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showWaitSpinner = true

        setContentView(R.layout.tv_activity_main)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // When not logged in, loading waits for the REQUEST_LOGIN result handled in
        // onActivityResult.
        if(isLoggedIn()) {
            initData();
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    class PlaceholderFragment : DataAccessFragment() {

        override fun onAsyncHALContentTaskDone(
            taskID: Int,
            result: ReadableRepresentationAdapter?,
            resultingRR: ReadableRepresentation?
        ): Boolean {

            // A failed load returns false without calling the base handler.
            if(resultingRR == null) {
                return false
            }

            return super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.fragment_main, container, false)
        }

        override fun onDestroyView() {
            super.onDestroyView()

        }

        companion object {
            /**
             * Returns a new instance of this fragment for the given section
             * link.
             */
            fun newInstance(sectionLink: Link) =
                PlaceholderFragment().apply {
                    arguments = Bundle().apply {
                        // Stores the link's href, not its rel, under the "section_rel" key.
                        putString("section_rel", sectionLink.href)
                    }
                }
        }
    }

    companion object {
        const val ACTIVITY_LOGOUT = 0

        // Task ids of the HAL content requests
        private const val ACTIVITY_DEVICE_INFO = 0
        private const val ACTIVITY_ROOT = 1
        private const val ACTIVITY_MENU = 2
        private const val ACTIVITY_NORMAL_DEVICE_INFO = 3
        /**
         * No branch handles this id, so a successful save goes straight to the base handler.
         */
        private const val ACTIVITY_FIRMWARE_SAVED = 4
    }
}
