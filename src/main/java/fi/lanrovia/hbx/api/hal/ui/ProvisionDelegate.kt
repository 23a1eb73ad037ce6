package fi.lanrovia.hbx.api.hal.ui

import com.theoryinpractise.halbuilder.api.Link

/**
 * Registers this device with the operator's service (automatic provisioning).
 */
interface ProvisionDelegate {
    /** The serial this device is provisioned under. */
    val deviceSerial: String

    /**
     * Fetches the provisioning form behind link and posts it for this device.
     *
     * @return true when the service accepted the device.
     */
    suspend fun autoProvision(link: Link): Boolean
}
