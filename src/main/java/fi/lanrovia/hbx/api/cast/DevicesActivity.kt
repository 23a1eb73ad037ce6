/*
 * Lists playback devices from two sources: HAL device links fetched page by page from the service,
 * and media routes found by MediaRouter. onCreate builds the adapter, starts the first fetch and
 * seeds route entries; each fetched page adds its tv-profile links and, when it has a next link,
 * starts another fetch under the same task ID so the same branch handles it. When a cast context
 * exists, onStart registers routerCallback for discovery and onStop removes it. Clicking a device
 * selects a matching route or records the link in the app-wide
 * LanroviaMobileApplication.playbackDeviceLink.
 */
package fi.lanrovia.hbx.api.cast

import android.os.AsyncTask
import android.os.Bundle
import android.view.MenuItem
import android.widget.ListView
import androidx.mediarouter.media.MediaRouteSelector
import androidx.mediarouter.media.MediaRouter
import com.google.android.gms.cast.CastMediaControlIntent
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.DevicesArrayAdapter
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class DevicesActivity : DataAccessActivity(), DevicesArrayAdapter.DeviceAdapterCallbacks {
    private var routeSelector: MediaRouteSelector? = null
    /**
     * Set by device clicks and by the route selection callbacks; cleared when a clicked device has
     * neither the cast nor the tv profile.
     */
    private var selectedLink: Link? = null
    private lateinit var deviceList: ListView
    private lateinit var mediaRouter: MediaRouter
    private lateinit var devicesAdapter: DevicesArrayAdapter

    override fun initData() {
        // Fetches the first page from the service URL plus the devices path; the thread pool
        // executor lets it run alongside other AsyncTasks.
        AsyncHALContentTask(this, 0x01).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                HttpClientHelper.getServiceUrl(this),
                getString(R.string.hal_devices))
    }

    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
        // Returning false here drops the result so rows are not added to an activity that is
        // closing.
        if (isFinishing) return false
        resultingRR ?: return false
        when(taskID) {
            0x01 -> {
                // Only links whose profile equals the tv profile become rows; a page with three
                // device links, one of them tv, adds one row.
                for (device_link in resultingRR.getLinksByRel("xrtv:device")) {
                    if (device_link.profile!!.contentEquals("http://api.hbx.fi/a/xrtv/profiles/device/tv/"))
                        this.devicesAdapter.add(device_link)
                }
                this.devicesAdapter.notifyDataSetChanged()
                // Follow the next page link to load the remaining devices
                if (resultingRR.getLinkByRel(getString(R.string.hal_next)) != null) {
                    val personalSelections = resultingRR.getLinkByRel(getString(R.string.hal_next))
                    // The follow-up reuses task ID 0x01, so pages keep chaining until one has no
                    // next link.
                    AsyncHALContentTask(this, 0x01).executeOnExecutor(
                            AsyncTask.THREAD_POOL_EXECUTOR,
                            personalSelections.href)
                }
            }
        }
        // True is returned for any non-null result, even for a task ID no branch handles.
        return true
    }

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {
        super.onAsyncHALContentTaskCanceled(taskID)
        // Cancelling any task closes the screen.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_devices)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        this.deviceList = findViewById(R.id.device_list) as ListView
        val castContext = mCastContext?.castOptions?.castMediaOptions
        // Row layouts are keyed by a link's profile string.
        this.devicesAdapter = DevicesArrayAdapter(this,
                mapOf(
                        "http://api.hbx.fi/a/xrtv/profiles/device/tv/"  to R.layout.box_dlx_item,
                        "hiboxapp/xrtv/device/cc" to R.layout.box_chromecast_item,
                        "http://api.hbx.fi/a/xrtv/profiles/device/sc/"  to R.layout.box_item))
        this.deviceList.adapter = this.devicesAdapter
        this.initData()

        // With a cast context, rows come from all router routes and routeSelector is built;
        // without one, only an entry made from the default route is added and routeSelector stays
        // null.
        if (getMCastContext() != null) {

            mediaRouter = MediaRouter.getInstance(this)
            routeSelector = MediaRouteSelector.Builder()
                    .addControlCategory(CastMediaControlIntent.categoryForCast(getString(R.string.cast_receiver_id)))
                    .build()
            this.devicesAdapter.updateRouteInfo(mediaRouter.routes)
        } else {
            mediaRouter = MediaRouter.getInstance(this)
            this.devicesAdapter.add(ChromeCastHelper.routeInfoToLink(mediaRouter.defaultRoute!!))
        }
    }

    override fun onDeviceClick(deviceLink: Link) {
        // Selects every route whose id equals the link's href; if none match, only the adapter
        // refresh below happens.
        if (deviceLink.profile == "hiboxapp/xrtv/device/cc") {
            for (rI in mediaRouter.routes) {
                if (rI.id == deviceLink.href) {
                    mediaRouter.selectRoute(rI)
                    LanroviaMobileApplication.playbackDeviceLink = deviceLink
                }
            }
        } else if (deviceLink.profile == "http://api.hbx.fi/a/xrtv/profiles/device/tv/") {
            // With cast available, selecting the default route moves the selection off any cast
            // route.
            if (getMCastContext() != null)
                mediaRouter.selectRoute(mediaRouter.defaultRoute)

            this.selectedLink = deviceLink
            LanroviaMobileApplication.playbackDeviceLink = deviceLink
        } else {
            // Any other profile clears both the local and the app-wide selection.
            this.selectedLink = null
            LanroviaMobileApplication.playbackDeviceLink = null
        }
        // Redraws the rows after the selection state changed.
        this.devicesAdapter.notifyDataSetChanged()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Devices")
    }

    override fun onStart() {
        super.onStart()
        if (getMCastContext() != null) {
            // Falls back to an empty list when the router reports no route list.
            val cr: MutableList<MediaRouter.RouteInfo> = if (mediaRouter.routes == null) mutableListOf() else mediaRouter.routes
            this.devicesAdapter.updateRouteInfo(cr)
            // routeSelector is non-null here because onCreate builds it under the same check; the
            // discovery flag asks the router to scan actively while the callback is registered.
            mediaRouter.addCallback(this.routeSelector!!, this.routerCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY)
        }
    }

    override fun onStop() {
        if (getMCastContext() != null)
            // Matches the registration in onStart, so discovery runs only between onStart and
            // onStop.
            mediaRouter.removeCallback(routerCallback)
        super.onStop()
    }

    /**
     * Route added, changed and removed events pass a copy of the router's full route list to the
     * adapter; selection events keep selectedLink in step with the router.
     */
    private val routerCallback = object: MediaRouter.Callback() {
        override fun onProviderAdded(router: MediaRouter?, provider: MediaRouter.ProviderInfo) {
            super.onProviderAdded(router, provider)
        }

        override fun onProviderChanged(router: MediaRouter?, provider: MediaRouter.ProviderInfo) {
            super.onProviderChanged(router, provider)
        }

        override fun onRouteChanged(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteChanged(router, route)
            devicesAdapter.updateRouteInfo(router.routes.toList())
        }

        override fun onRouteAdded(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteAdded(router, route)
            devicesAdapter.updateRouteInfo(router.routes.toList())
        }

        override fun onRoutePresentationDisplayChanged(router: MediaRouter?, route: MediaRouter.RouteInfo) {
            super.onRoutePresentationDisplayChanged(router, route)
        }

        override fun onRouteRemoved(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteRemoved(router, route)
            devicesAdapter.updateRouteInfo(router.routes.toList())
        }

        override fun onRouteSelected(router: MediaRouter?, route: MediaRouter.RouteInfo) {
            super.onRouteSelected(router, route)
            selectedLink = ChromeCastHelper.routeInfoToLink(route)
        }

        override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo) {
            super.onRouteUnselected(router, route)
            // On unselection, selectedLink falls back to a link made from the default route; the
            // overload with a reason does the same.
            selectedLink = ChromeCastHelper.routeInfoToLink(mediaRouter.defaultRoute)
        }

        override fun onRouteUnselected(router: MediaRouter, route: MediaRouter.RouteInfo, reason: Int) {
            super.onRouteUnselected(router, route, reason)
            selectedLink = ChromeCastHelper.routeInfoToLink(mediaRouter.defaultRoute)
        }
    }


    companion object {
        @SuppressWarnings("unused")
        private val TAG = DevicesActivity::class.java.simpleName
    }
}
