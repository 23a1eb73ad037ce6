/*
 * Turns a media router route into a HAL link carrying the Chromecast device profile, alongside
 * profile URI constants and a device-type enum.
 */
package fi.lanrovia.hbx.api.client.util

import androidx.mediarouter.media.MediaRouter
import com.theoryinpractise.halbuilder.api.Link

object ChromeCastHelper {
	const val TV_DEVICE_PROFILE: String = "http://api.provider.example/a/xrtv/profiles/device/tv/"
	const val SCREEN_DEVICE_PROFILE: String = "http://api.provider.example/a/xrtv/profiles/device/sc/"
	const val CHROMECAST_DEVICE_PROFILE: String = "hiboxapp/xrtv/device/cc"

	enum class DeviceType {
		TV,
		CHROMECAST,
		SCREEN,
		UNKNOWN,
	}

	fun routeInfoToLink(`in`: MediaRouter.RouteInfo): Link {
		// The relation is read from deviceTypeName at each call, so reassigning that field changes
		// every later link.
		return Link(null, deviceTypeName, `in`.id, "Chromecast device", `in`.name, null, CHROMECAST_DEVICE_PROFILE)
	}

	@JvmField
	var deviceTypeName: String = "chromecast"
}
