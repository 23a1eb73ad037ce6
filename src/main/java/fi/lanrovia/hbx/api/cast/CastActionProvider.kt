/*
 * Provides the toolbar cast button: its action view shows a cast icon and opens DevicesActivity
 * when tapped. When casting is enabled and Play services are available, init builds a route
 * selector for the configured receiver and registers a MediaRouter callback. Selecting a route
 * while the chosen playback device has the cast-device profile stores that route as the playback
 * device link and may start a registration check in a coroutine. The icon is refreshed on route
 * selection, on playback-device change events from the application, and when the view is created.
 */
package fi.lanrovia.hbx.api.cast

import android.content.Context
import android.content.Intent
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import androidx.core.view.ActionProvider
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter

import com.google.android.gms.cast.CastMediaControlIntent
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import cast.devices.CheckChromeCastRegistration

import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.datastructures.forms.RegisterCastDeviceForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class CastActionProvider(private val mContext: Context ) : ActionProvider(mContext), LanroviaMobileApplication.PlaybackDeviceChangedListener {
    companion object {
        val TAG = CastActionProvider::class.java.simpleName
    }

    /**
     * Assigned only when casting is enabled, Play services report success and the cast context
     * call does not throw; otherwise it stays uninitialized, which is why the attach listener
     * checks it.
     */
    private lateinit var routeSelector: MediaRouteSelector
    private lateinit var mCastButton: ImageView

    /**
     * Called when the user selects a Chrome Cast route. Updates the playback device link
     * for Chrome Cast devices and triggers device registration if needed.
     */
    private val mMediaRouterCallbackHandler: MediaRouter.Callback = object : MediaRouter.Callback() {

        override fun onRouteSelected(router: MediaRouter?, route: MediaRouter.RouteInfo) {
            super.onRouteSelected(router, route)

            if(LanroviaMobileApplication.selectedPlaybackDevice != null) {
                if (LanroviaMobileApplication.selectedPlaybackDevice?.profile == "hiboxapp/xrtv/device/cc") {
                    LanroviaMobileApplication.playbackDeviceLink = ChromeCastHelper.routeInfoToLink(route)
                    // The flag is cleared before launching, so later route selections start no
                    // further check until something sets it true again.
                    if( HttpClientHelper.hasDeviceRegisterForm ) {
                        HttpClientHelper.hasDeviceRegisterForm = false
                        checkAndRegisterChromeCastDevice()
                    }
                }
            }
            updateIcon()
        }
    }

    init {
        // Registering with the application makes onPlaybackDeviceChanged refresh the icon whenever
        // another part of the app switches device.
        LanroviaMobileApplication.addPlaybackDeviceChangedListener(this)

        val canCast = mContext.resources.getBoolean(R.bool.enable_cast)
        if (canCast) {
            val api = GoogleApiAvailability.getInstance()
            val resultCode = api.isGooglePlayServicesAvailable(context)
            // On failure a system notification is shown and no route callback is registered.
            if (resultCode != ConnectionResult.SUCCESS) {
                api.showErrorNotification(context, resultCode)
            } else {
                try {
                    // A RuntimeException here jumps to the catch, skipping both the selector and
                    // the callback setup.
                    CastContext.getSharedInstance(mContext)
                    routeSelector = MediaRouteSelector.Builder()
                        .addControlCategory(
                            CastMediaControlIntent.categoryForCast(
                                mContext.getString(R.string.cast_receiver_id)
                            )
                        )
                        .build()
                    MediaRouter.getInstance(mContext).addCallback(
                        routeSelector,
                        mMediaRouterCallbackHandler
                    )
                } catch ( exception: RuntimeException ) {
                    exception.printStackTrace()
                }
            }
        }
    }

    private fun checkAndRegisterChromeCastDevice() {
        // GlobalScope ties this coroutine to no view or screen, so it keeps running if the menu or
        // screen goes away.
        GlobalScope.launch(CoroutineName("Checking chrome cast registration")) {
            CheckChromeCastRegistration( this@CastActionProvider ).check()
        }
    }

    /**
     * Registers the chrome cast device using the register form found in the given representation
     */
    suspend fun registerChromeCastDevice( representation: ReadableRepresentation ) {
        val form = RegisterCastDeviceForm( representation )
        // Override form defaults with fixed Chromecast values
        form.model = "ChromeCast"
        form.name = "RegisteredChromeCast"
        // Takes the first option labelled exactly "Chromecast"; if none matches, the form keeps
        // its own default selection.
        val option = form.options.find {
            it.label == "Chromecast"
        }
        if (option != null) {
            form.setSelectedOption(option)
        }
        // -1 means no option is selected at all, so nothing is sent; a default selection left from
        // the form still passes this check.
        if( form.selectedOptionIndex == -1 ) {
            Log.w(TAG, "Chromecast was not an option in the register chrome cast device form")
            return
        }
        // Suspends until the form submission completes.
        val result = HalAPI.sendFormAsync(mContext, form).await()
        val responseCode = result.halReader.responseCode
        // For example 201 is logged as success, while 205 or 404 logs a failure with the server's
        // error message, or null if the error body has none.
        if (responseCode < 200 || responseCode > 204) { // success responses on range 200-204
            Log.w(TAG, "Failed to enable chrome casting: " + result.halReader.getErrorResponseRR()?.getValue("message"))
        } else {
            Log.i(TAG, "Successfully registered chrome cast device")
        }
    }

    /**
     * Returning false leaves the menu item unhandled here; taps are handled by the button's own
     * click listener.
     */
    override fun onPerformDefaultAction(): Boolean {
        return false
    }

    override fun getContextForAutoRemoval(): Context {
        return super.getContext()
    }

    override fun isVisible(): Boolean {
        return true
    }

    /**
     * Together with isVisible returning true, the menu item is always shown regardless of its XML
     * visibility.
     */
    override fun overridesItemVisibility(): Boolean {
        return true
    }

    override fun refreshVisibility() {
        super.refreshVisibility()
    }

    override  fun onCreateActionView(): View {
        val providerView = LayoutInflater.from(mContext).inflate(
            R.layout.cast_action_provider,
            null
        )

        // mCastButton is only set here, so updateIcon does nothing before the action view has been
        // created.
        mCastButton = providerView.findViewById<View>(R.id.cast_button) as ImageView
        // Sets the right icon immediately, since no route event may arrive until the selection
        // changes.
        updateIcon()

        mCastButton.setOnClickListener(
            View.OnClickListener {
                val intent = Intent(mContext, DevicesActivity::class.java)
                mContext.startActivity(intent)
            }
        )
        // The router outlives the screen, so the route callback lasts as long as the button: a
        // rebuilt menu or a destroyed screen detaches the button, which removes the callback.
        providerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Skips registration when casting setup never produced a selector.
                if (::routeSelector.isInitialized) {
                    MediaRouter.getInstance(mContext).addCallback(routeSelector, mMediaRouterCallbackHandler)
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                MediaRouter.getInstance(mContext).removeCallback(mMediaRouterCallbackHandler)
            }
        })
        return providerView
    }


    fun updateIcon() {
        if( !::mCastButton.isInitialized )
            return
        // The plain icon means the default (local) route is selected; any other route shows the
        // connected icon.
        if( LanroviaMobileApplication.isDefaultRouteSelected() )
            mCastButton.setImageResource(R.drawable.ic_icon_hicast)
        else
            mCastButton.setImageResource(R.drawable.ic_icon_hicast_connected)
    }

    override fun onPlaybackDeviceChanged(newDevice: Link?) {
        updateIcon()
    }
}
