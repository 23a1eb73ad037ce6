/*
 * Backs a device list with HAL links kept in a type-keyed multimap, where positions run through
 * the multimap's values with all links of one type together. Links added singly with add are filed
 * under TV, while media routes come in and go out as Chromecast links through addRoute,
 * removeRoute and updateRouteInfo, each followed by a refresh. getView inflates the profile's
 * layout, sets the title and tags the clickable container with its link. onClick then passes that
 * link to the context when the context implements DeviceAdapterCallbacks.
 */
package fi.lanrovia.hbx.api.hal

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.mediarouter.media.MediaRouter
import com.google.common.collect.ArrayListMultimap
import com.google.common.collect.ListMultimap
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper

/**
 * Adapter listing device links grouped by their device type.
 */
class LinkArrayAdapter(context: Context,
                       private val layoutResourceMap: Map<String, Int>) : ArrayAdapter<Link>(context, 0), View.OnClickListener {

    /**
     * Each type's list keeps insertion order and allows the same link twice, so repeated addRoute
     * calls for one route give duplicate rows.
     */
    private val devicesMap: ListMultimap<ChromeCastHelper.DeviceType, Link?> = ArrayListMultimap.create()

    val links: List<Link?>
        get() = devicesMap.values().toList()
    private var callbacks: DeviceAdapterCallbacks? = null

    init {
        if (context is DeviceAdapterCallbacks) {
            callbacks = context
        }
    }

    override fun add(device: Link?) {
        devicesMap.put(ChromeCastHelper.DeviceType.TV, device)
        notifyDataSetChanged()
    }

    /**
     * Like add, this calls notifyDataSetChanged, so the list refreshes at once.
     */
    fun addRoute(route: MediaRouter.RouteInfo) {
        route.name
        devicesMap.put(ChromeCastHelper.DeviceType.CHROMECAST, ChromeCastHelper.routeInfoToLink(route))
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return devicesMap.size()
    }

    override fun getItem(index: Int): Link? {
        return devicesMap.values().elementAt(index)
    }

    override fun getItemViewType(position: Int): Int {
        // Every item must be non-null and carry one of the three profiles in profileTypes; any
        // other profile makes this throw instead of falling back.
        return profileTypes.get(getItem(position)!!.profile)!!.ordinal
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val deviceList : List<Link?> = devicesMap.values().toList()

        // A null link at this position throws here, while an unknown profile is only logged and
        // gets the empty layout.
        val item = getItem(position)!!

        val currentType = item.profile
        if (!layoutResourceMap.containsKey(item.profile)) {
            Log.w(className, "Unsupported device type: " + item.profile)
        }
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(layoutResourceMap.get(currentType)?: R.layout.empty_layout, parent, false)

        if (deviceList.size < position) {
            Log.e(className, "No such device in list. Index out of bounds!")
            return view
        }
        if (deviceList.size >= position) {
            val name = item.name

            (view.findViewById<View>(androidx.media.R.id.title) as TextView).setText(item.title)
            val container = view.findViewById<View>(R.id.container)
            // Clicks reach onClick only through this container, whose tag holds the link.
            container.setOnClickListener(this)
            container.setTag(item)
        }

        return view
    }

    override fun onClick(view: View) {
        callbacks?.onDeviceClick(view.getTag() as Link)
    }

    fun removeRoute(route: MediaRouter.RouteInfo) {
        // Removal matches by Link equality, so it depends on routeInfoToLink producing an equal
        // Link for the same route.
        val routeLink = ChromeCastHelper.routeInfoToLink(route)
        // Only one matching entry is removed, so a route added twice still leaves one row.
        devicesMap.remove(ChromeCastHelper.DeviceType.CHROMECAST, routeLink)
        route.name
        notifyDataSetChanged()
    }

    /**
     * Replaces the CHROMECAST devices with the given routes; other devices are left as is.
     *
     * @param list List of current route infos.
     */
    fun updateRouteInfo(list: List<MediaRouter.RouteInfo>) {
        list.forEach {
            it.name
            it.description
        }

        // Every route becomes a link, with no id filtering, and the TV and SCREEN entries are left
        // in place.
        devicesMap.removeAll(ChromeCastHelper.DeviceType.CHROMECAST)
        devicesMap.putAll(ChromeCastHelper.DeviceType.CHROMECAST,
                list
                        .map {
                            ChromeCastHelper.routeInfoToLink(it)
                        })
        notifyDataSetChanged()
    }

    interface DeviceAdapterCallbacks {
        fun onDeviceClick(device: Link)
    }

    companion object {
        val className = LinkArrayAdapter::class.java.simpleName

        val profileTypes = mapOf("http://api.hbx.fi/a/xrtv/profiles/device/sc/" to ChromeCastHelper.DeviceType.SCREEN,
                "http://api.hbx.fi/a/xrtv/profiles/device/tv/" to ChromeCastHelper.DeviceType.TV,
                "hiboxapp/xrtv/device/cc" to ChromeCastHelper.DeviceType.CHROMECAST)
    }
}
