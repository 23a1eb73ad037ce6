/*
 * Wraps an optional HAL link and derives strings from it: its href, the last path segment of that
 * href, and its profile. The link comes from a Link, from a representation's own resource link, or
 * is null, and then each getter returns an empty string.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

/**
 * Data class that represents some basic HAL Resource attributes
 *
 */
open class HalResource {

    @get:JvmName("resourceLink") // read both as resourceLink and getResourceLink()
    val resourceLink: Link?
    fun getResourceLink(): Link? = resourceLink

    constructor() {
        this.resourceLink = null
    }


    constructor(halResource: Link) {
        this.resourceLink = halResource
    }

    constructor(halResource: ReadableRepresentation) {
        this.resourceLink = halResource.resourceLink
    }

    open val datalistTerm: String
        get() = if (this.resourceLink != null) {
            val uri = this.resourceLink.href
            // Takes the text after the last slash, so an href ending in "/programs/123" yields
            // "123"; with no slash, lastIndexOf gives -1 and the whole href is returned.
            val term = uri.substring(uri.lastIndexOf('/') + 1, uri.length)
            term
        } else {
            ""
        }

    fun getProfileString(): String? {
        return if (this.resourceLink != null) {
            return this.resourceLink.profile
        } else {
            ""
        }
    }
    val profileString: String?
        @JvmName("profileString") get() = getProfileString()

    // Kotlin callers read it both as a property and as getResourceHref().
    val resourceHref: String
        @JvmName("resourceHref") get() = if (this.resourceLink != null) {
            val href = this.resourceLink.href
            // A null href also becomes an empty string, so this never returns null.
            href ?: ""
        } else {
            ""
        }

    fun getResourceHref(): String = resourceHref

}
