/*
 * Wraps a HAL device representation, reading the device id, resource id, optional name and
 * push-intent link once at construction. Both name getters fall back to the device id when no name
 * is present, and getName keeps only the text before the first semicolon.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class DeviceResource(deviceResource: ReadableRepresentation) : HalResource() {
    private val deviceId: String = deviceResource.getValue("deviceId") as String
    private val resourceId: String = deviceResource.getValue("id") as String
    /**
     * The name may be absent, in which case the elvis fallbacks below use the device id.
     */
    private val name: String? = deviceResource.getValue("name", null) as String?
    private val pushLink: Link = deviceResource.getLinkByRel("xrtv:push-intent")

    fun getDeviceName(): String {
        return name ?: deviceId
    }

    fun getId(): String {
        return resourceId
    }

    fun getName(): String {
        val name = this.name ?: return deviceId
        // For example, the name "Living room;TV" gives "Living room"; a name with no semicolon is
        // returned whole.
        return Regex(";").split(name, 0).dropLastWhile { element -> element.isEmpty() }.toTypedArray()[0]
    }

    fun getPushLink(): Link {
        return pushLink
    }

    companion object {
        const val PROFILE_STRING: String = ""
    }
}
