/*
 * Feeds an Android list with HAL device links kept in a multimap keyed by device type, so that
 * positions count through every link of one type before moving to the next. Links arrive one at a
 * time through add, or as a batch of media routes through updateRouteInfo, and both refresh the
 * list at once. getView inflates a layout chosen by the link's profile, fills in its title, and
 * marks the row activated when it matches the application's selected playback device. It also tags
 * the clickable container with the link, so onClick can hand that link to the hosting context when
 * the context implements DeviceAdapterCallbacks.
 */
package fi.lanrovia.hbx.api.hal

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.mediarouter.media.MediaRouter
import com.google.common.collect.ListMultimap
import com.google.common.collect.MultimapBuilder
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.app.LanroviaMobileApplication
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ChromeCastHelper
import fi.lanrovia.hbx.api.hal.data.StringService

/**
 * Adapter listing playback devices grouped by their device type.
 */
class DevicesArrayAdapter(private val context: Context,
                                 private val layoutResourceMap: Map<String, Int>) : ArrayAdapter<Link>(context, 0), View.OnClickListener {

    /**
     * Keys keep the order in which they were first inserted, and each type's links keep their
     * insertion order, so values() lists all links of one type before the next; the positions used
     * by getCount, getItem and getView index into that sequence.
     */
    private val devicesMap: ListMultimap<ChromeCastHelper.DeviceType, Link?> = MultimapBuilder.linkedHashKeys().arrayListValues().build()

    val links: List<Link?>
        get() = devicesMap.values().toList()
    private var callbacks: DeviceAdapterCallbacks? = null

    val mContext: Context
        get() = context

    init {
        // Callbacks are wired only when the context given to the constructor implements the
        // interface; otherwise clicks are ignored through the safe call in onClick.
        if (context is DeviceAdapterCallbacks) {
            callbacks = context as DeviceAdapterCallbacks
        }
    }

    override fun add(device: Link?) {
        // Every link added here is filed under TV whatever its profile; its view type still comes
        // from its profile in getItemViewType.
        devicesMap.put(ChromeCastHelper.DeviceType.TV, device)
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return devicesMap.size()
    }

    override fun getItem(index: Int): Link? {
        // Walks the values view up to the index on every call, so each lookup costs time linear in
        // the position.
        return devicesMap.values().elementAt(index)
    }

    override fun getItemViewType(position: Int): Int {
        // Profiles missing from profileTypes, and null items, map to the ordinal of UNKNOWN.
        return profileTypes.get(getItem(position)?.profile)?.ordinal ?: ChromeCastHelper.DeviceType.UNKNOWN.ordinal
    }

    override fun getView(position: Int, _convertView: View?, parent: ViewGroup): View {
        val deviceList : List<Link?> = devicesMap.values().toList()

        val item = getItem(position)

        val currentType = item?.profile
        // An unsupported or missing profile is only logged; the row still gets the empty layout
        // below instead of failing.
        if (item == null || currentType == null || !layoutResourceMap.containsKey(currentType)) {
            Log.w(className, "Unsupported device type: " + item?.profile)
        }
        val view = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(layoutResourceMap.get(currentType)?: R.layout.empty_layout, parent, false)
        if (item == null) {
            return view
        }

        if (deviceList!!.size >= position) {
            val name = item.name
            (view.findViewById<TextView>(androidx.media.R.id.title)).setText(item.title)
            val container = view.findViewById<View>(R.id.container)
            container.setOnClickListener(this)
            container.setTag(item)

            // Alter label in case of default route.
            val href = item.href
            // The local device's route is recognised by the href suffix ":DEFAULT_ROUTE". Its icon
            // is picked from the description text the inflated layout already carries: tablet when
            // that text is exactly "Tablet", phone otherwise. Only after that choice is the text
            // replaced with the this-device label.
            if (href.endsWith(":DEFAULT_ROUTE")) {
                // Test whether tablet or phone.
                val desc = view.findViewById<TextView>(R.id.description)
                val descrStr = desc.text.toString()
                val icon = view.findViewById<ImageView>(R.id.device_icon)
                icon.setImageResource(
                        if (descrStr.compareTo("Tablet") == 0) R.drawable.ic_icon_tablet
                        else R.drawable.ic_icon_phone)
                desc.text = StringService.getText(context, R.string.general_this_device)
            }

            // With nothing selected for playback, the default route row is the one shown as
            // activated.
            if (LanroviaMobileApplication.selectedPlaybackDevice == null) {
                view.isActivated = item.href.endsWith(":DEFAULT_ROUTE")
            } else {
                // Show activated state if selected playback device matches this element device
                if (getItemViewType(position) == ChromeCastHelper.DeviceType.CHROMECAST.ordinal &&
                        !LanroviaMobileApplication.isDefaultRouteSelected()) {
                    // Change color of icon if device has been selected for playback.
                    val icon = view.findViewById<ImageView>(R.id.device_icon)

                    val compare = LanroviaMobileApplication.selectedPlaybackDevice?.href
                    if (compare != item.href) {
                        view.isActivated = false
                    } else {
                        val drawable = AppCompatResources.getDrawable(context, R.drawable.cast_ic_notification_on)
                        drawable?.let {
                            DrawableCompat.setTint(it, context.resources.getColor(R.color.skin_primary_color))
                            icon.setImageDrawable(it)
                        }

                        view.isActivated = true
                    }
                } else {
                    val compare = LanroviaMobileApplication.selectedPlaybackDevice?.href
                    if (compare != item.href) {
                        view.isActivated = false
                    } else {
                        view.isActivated = true
                    }
                }
            }
        }

        return view
    }

    override fun onClick(view: View) {
        // The tag is the Link stored on the container in getView, which is the only view given
        // this listener.
        callbacks?.onDeviceClick(view.getTag() as Link)
    }

    /**
     * Replaces the CHROMECAST devices with the given routes (skipping ids that contain '-') and keeps TV and SCREEN devices.
     *
     * @param list List of current route infos.
     */
    fun updateRouteInfo(list: List<MediaRouter.RouteInfo>) {
        list.forEach {
            it.name
            it.description
            it.id
        }

        // TV and SCREEN links are taken out and put back after the new Chromecast links. Removing
        // all of a key's values drops the key, and re-inserting places it last, so the resulting
        // order is CHROMECAST, TV, SCREEN. Types with no links stay absent.
        val tvDevices = devicesMap.removeAll(ChromeCastHelper.DeviceType.TV)
        val screenDevices = devicesMap.removeAll(ChromeCastHelper.DeviceType.SCREEN)
        devicesMap.removeAll(ChromeCastHelper.DeviceType.CHROMECAST)
        devicesMap.putAll(ChromeCastHelper.DeviceType.CHROMECAST,
                list
                        .filter {
                            // Routes whose id contains a dash are left out, so ids "abc" and "a-b"
                            // yield a single link, for "abc".
                            !it.id.contains('-')
                        }
                        .map {
                            ChromeCastHelper.routeInfoToLink(it)
                        })
        devicesMap.putAll(ChromeCastHelper.DeviceType.TV, tvDevices)
        devicesMap.putAll(ChromeCastHelper.DeviceType.SCREEN, screenDevices)

        notifyDataSetChanged()
    }

    interface DeviceAdapterCallbacks {
        fun onDeviceClick(device: Link)
    }

    companion object {
        val className = DevicesArrayAdapter::class.java.simpleName

        val profileTypes = mapOf("http://api.hbx.fi/a/xrtv/profiles/device/sc/" to ChromeCastHelper.DeviceType.SCREEN,
                "http://api.hbx.fi/a/xrtv/profiles/device/tv/" to ChromeCastHelper.DeviceType.TV,
                "hiboxapp/xrtv/device/cc" to ChromeCastHelper.DeviceType.CHROMECAST)
    }
}
