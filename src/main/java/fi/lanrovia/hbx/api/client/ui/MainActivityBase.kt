/*
 * Drives the main screen's startup: once signed in, it fetches a root HAL representation, then the
 * menu it links to, then device info, each as a numbered async task whose result returns through
 * onAsyncHALContentTaskDone. Task 1 stores the root and device link, may run auto-provisioning,
 * then requests the menu as task 2. Task 2 opens the first non-TV menu item and requests device
 * info as task 3. Task 3 may post an edit form as task 4 and signs out on a serial mismatch. A
 * null response is mapped by HTTP code to sign-out, a toast, the sign-in screen or finishing,
 * while initTask's status keeps onStart and onActivityResult from starting a second root fetch.
 */
package fi.lanrovia.hbx.api.client.ui

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.lifecycleScope

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.forms.DeviceForm
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.PostFormAsyncHalContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.hbx.api.hal.ui.ProvisionDelegate
import fi.lanrovia.hbx.api.provider.HbxMenuItem

import kotlinx.coroutines.async

import org.koin.android.ext.android.inject

/**
 * Subclasses inherit the whole startup chain; task IDs 1 to 4 are reserved here, and the result of
 * every task is passed on to DataAccessActivity.
 */
abstract class MainActivityBase : DataAccessActivity() {

    /**
     * Set by doLogin and cleared only when the login request code returns, so repeated doLogin
     * calls in between just log instead of stacking LoginActivity screens.
     */
    private var loginShowing: Boolean = false
    /**
     * Kept so the coroutine started for task 1 can read the menu link after the callback has
     * returned.
     */
    private var rootRepresentation: ReadableRepresentation? = null
    /**
     * The root-fetch task from the latest initData call; a RUNNING status stops a second fetch
     * from starting.
     */
    private var initTask: AsyncHALContentTask? = null
    /**
     * Assigned only when a root response carries the device rel, so a root without it leaves any
     * earlier link in place; task 2 uses it to start task 3.
     */
    private var deviceLink: Link? = null

    /**
     * Resolved by Koin on first use, which is either the provisioning call for task 1 or the
     * serial check for task 3.
     */
    private val provisionDelegate: ProvisionDelegate by inject()

    // Login screen
    override fun doLogin() {
        if (!loginShowing) {
            loginShowing = true

            // Start the login screen, wait for result
            val intent = Intent(this@MainActivityBase, LoginActivity::class.java)
            // The result comes back to onActivityResult under REQUEST_CODE_LOGIN, which clears
            // loginShowing.
            startActivityForResult(intent, REQUEST_CODE_LOGIN)
        } else {
            Log.i(TAG, "Login screen already showing")
        }
    }

    // Async task receiver
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?,
                                           response: ReadableRepresentation?): Boolean {
        // A null response means the request failed, so the branch is chosen from the HTTP code
        // last recorded for this task, and super is never called.
        if (response == null) {
            when (val code = getLastResponseCodeForTask(taskID)) {
                401 -> { // Unauthorized
                    signOut()
                    return false
                }
                403, 500 -> { // Forbidden
                    val errorMessage = getLastErrorMessageForTask(taskID)
                    Log.w(TAG, "Got code forbidden: $errorMessage")
                    return false
                }
                // The sign-in item gets an icon URL built on the current server URL, so the
                // server's own settings icon is shown.
                404, 400 -> { // no data from server
                    val toast = Toast.makeText(this, StringService.getText(this, R.string.error_server_no_data)
                        , Toast.LENGTH_SHORT)
                    toast.show()
                    // Open the sign-in screen
                    val menuItem = HbxMenuItem(R.string.menu_sign_in, HttpClientHelper.getServerUrl(this)
                            + "/pctv/resources/app/assets/drawables/settings-icon.png", HbxMenuItem.MainMenuType.SIGN_IN, true
                            , LoginActivity::class.java.name)
                    startActivityFromMenuItem(menuItem)
                    return false
                }
                503 -> { // maintenance
                    val toast = Toast.makeText(this, StringService.getText(this, R.string.error_maintenance)
                        , Toast.LENGTH_SHORT)
                    toast.show()
                    return false
                }
                // Signs out before the toast, so the long message is shown over the state after
                // sign-out.
                429, 502, 504 -> { // service unavailable
                    signOut()
                    val toast = Toast.makeText(this, StringService.getText(this, R.string.general_service_unavailable)
                        , Toast.LENGTH_LONG)
                    toast.show()
                    return false
                }
                else -> {
                    // no usable response, report that there is no data
                    val toast = Toast.makeText(this, StringService.getText(this, R.string.error_server_no_data)
                        , Toast.LENGTH_SHORT)
                    toast.show()
                    // Any other code, including one not recorded for the task, shows the no-data
                    // toast and closes this activity.
                    finish()
                    return false
                }
            }
        }
        // From here the response is non-null, and after each branch the response is passed on to
        // super.
        when (taskID) {
            1 -> { // root representation
                rootRepresentation = response
                val link = response.getLinkByRel(getString(R.string.xrtv_device))
                if (link != null) {
                    deviceLink = link
                }
                // Runs on lifecycleScope, so the work is cancelled if the activity is destroyed.
                // All three paths make the same menu request as task 2. When the resource flag is
                // set and the root has a provisionings link, autoProvision is called first.
                lifecycleScope.async {
                    if (resources.getBoolean(R.bool.uses_lannebex)) { // run autoprovisioning only if it's needed
                        val provisioningLink = response.getLinkByRel(getString(R.string.xrtv_provisionings))
                        if (provisioningLink != null) {
                            provisionDelegate.autoProvision(provisioningLink)
                            // Fetch menu
                            val menuLink = rootRepresentation?.getLinkByRel(getString(R.string.xrtv_menu))
                            // A root without a menu link closes the activity, because there is
                            // nothing to show.
                            if(menuLink == null || AsyncHALContentTask(this@MainActivityBase, 2).execute(menuLink.href)==null) finish()
                        }else{
                            val menuLink = rootRepresentation?.getLinkByRel(getString(R.string.xrtv_menu))
                            if(menuLink == null || AsyncHALContentTask(this@MainActivityBase, 2).execute(menuLink.href)==null) finish()
                        }
                    }else{
                        val menuLink = rootRepresentation?.getLinkByRel(getString(R.string.xrtv_menu))
                        if(menuLink == null || AsyncHALContentTask(this@MainActivityBase, 2).execute(menuLink.href)==null) finish()
                    }
                }
            }
            2 -> { // menu representation
                // Each menu node is turned into an object by HalObjectInstantiator. Nodes that are
                // not HbxMenuItem are skipped, and so are MENU_TV items.
                val nodes: List<ReadableRepresentation> =
                    response.getResourcesByRel(getString(R.string.xrtv_menu_node)) as List<ReadableRepresentation>
                for (node in nodes) {
                    val menuItem = HalObjectInstantiator.getObjectFromReadableRepresentation(node)
                    if (menuItem is HbxMenuItem) {
                        if(menuItem.type != HbxMenuItem.MainMenuType.MENU_TV){
                            // The first other item is opened in place of this screen and the loop
                            // stops, so later nodes are ignored.
                            startActivityFromMenuItem(menuItem)
                            finish()
                            break
                        }
                    }
                }
                // Fetch Device Info
                deviceLink?.let {
                    AsyncHALContentTask(this, 3).execute(it.href)
                }
            }
            3 -> { // device info
                response.properties?.let {
                    // If firmware is missing or differs from the fixed value, the first edit-form
                    // resource is filled with that value and posted as task 4. It runs on
                    // AsyncTask's thread pool, not the default serial executor, so it does not
                    // queue behind the other tasks.
                    val currentFirmware = it["firmware"]
                    if(currentFirmware == null || currentFirmware != "20.07-release-build2020082109"){
                        response.getResourcesByRel("edit-form").let { forms ->
                            if(forms.isNotEmpty()){
                                val form = DeviceForm(forms[0])
                                form.setProperty("firmware", "20.07-release-build2020082109")
                                PostFormAsyncHalContentTask(this, 4).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, form)
                            }
                        }
                    }
                    val serial = it["serial"]
                    // A missing serial counts as a change: the property must equal
                    // provisionDelegate.deviceSerial, otherwise a toast is shown and the user is
                    // signed out.
                    if(serial==null || serial != provisionDelegate.deviceSerial){
                        // Device serial has changed
                        Toast.makeText(context, R.string.error_drm_uuid_changed, Toast.LENGTH_LONG).show()
                        signOut()
                    }

                }
            }
        }
        // Successful responses let the base class handle the task as well, and its answer becomes
        // the return value.
        return super.onAsyncHALContentTaskDone(taskID, result, response)
    }

    // init menu
    override fun initData() {
        // Async task to get root
        initTask = AsyncHALContentTask(this, 1)
        // The root fetch from the service URL starts the chain. The two EPG fetches below start at
        // the same time and do not depend on it.
        initTask?.execute(HttpClientHelper.getServiceUrl(this))
        // Fetch EPG data
        EPGService.runFetchChannelData(this)
        EPGService.runFetchProgramsNowData(this)
    }

    override fun shouldRecreateOnLocaleChange() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before super.onCreate adds any content, so this check
        // comes first.
        if(resources.getBoolean(R.bool.uses_fadein_actionbar)) {
            supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        }
        super.onCreate(savedInstanceState)
        // splash screen
        if(resources.getBoolean(R.bool.enable_cast) && mCastContext == null) setContentView(R.layout.activity_main_finishing)
        else {
            // Without cast, or with a cast context already present, a themed splash with a spinner
            // and no action bar is shown while the data loads.
            setShowWaitSpinner(true)
            // UI needs are quite limited at this point
            setTheme(R.style.NoUiAppTheme)
            setContentView(R.layout.splash)
            supportActionBar?.hide()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            var permissions = arrayOf<String>()
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions += Manifest.permission.WRITE_EXTERNAL_STORAGE
            }
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions += Manifest.permission.READ_EXTERNAL_STORAGE
            }
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.P){
                if (checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager
                        .PERMISSION_GRANTED) {
                    permissions += Manifest.permission.FOREGROUND_SERVICE
                }
            }
            // TODO Check for permissions granted and ask permissions from user if needed
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // initData runs for any result code, unless onStart has already started it on this return.
        if (requestCode == REQUEST_CODE_LOGIN) { // Returned from login activity
            // Cleared whatever the result code, so a later doLogin can open the login screen
            // again.
            loginShowing = false
            if (initTask?.status != AsyncTask.Status.RUNNING) {
                initData()
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // onStart also runs after returning from LoginActivity, before or after onActivityResult;
        // an init already under way is not started again.
        if (isLoggedIn && initTask?.status != AsyncTask.Status.RUNNING) {
            initData()
        }
    }

    companion object {
        private val TAG = MainActivityBase::class.java.getSimpleName()
        /**
         * Only this code is matched in onActivityResult. Results for other request codes go to
         * super alone.
         */
        private const val REQUEST_CODE_LOGIN = 1000
    }
}
