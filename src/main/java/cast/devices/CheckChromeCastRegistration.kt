/*
 * Looks up the devices HAL resource at the service URL and hands the first
 * register-castdevice-form link, if any, to the provider for registration.
 */
package cast.devices

import fi.lanrovia.hbx.api.cast.CastActionProvider
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.tasks.HalAPI

class CheckChromeCastRegistration(val provider: CastActionProvider) {
    suspend fun check() {
        val hal = HalAPI.getHal(provider.context,
            HttpClientHelper.getServiceUrl(provider.context),
            provider.context.getString(R.string.hal_devices)
        )
        // xrtv:register-castdevice-form
        hal.responseRR?.let { response ->
            val uri = response.getResourcesByRel("xrtv:register-castdevice-form").getOrNull(0)
            // A null response or an empty link list leaves the device unregistered.
            uri?.let { provider.registerChromeCastDevice(it) }
        }
    }
}
