package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

/**
 * Data class that represents some basic HAL Resource attributes
 *
 */
open class HalResource {

    val resourceLink: Link?

    constructor() {
        // With no link, every getter below returns an empty string.
        this.resourceLink = null
    }


    constructor(halResource: Link) {
        this.resourceLink = halResource
    }

    constructor(halResource: ReadableRepresentation) {
        this.resourceLink = halResource.resourceLink
    }

    open fun getDatalistTerm(): String {
        return if (this.resourceLink != null) {
            val uri = this.resourceLink.href
            // Takes the text after the last slash, so "/lists/genres" gives "genres" and a
            // trailing slash gives an empty string.
            val term = uri.substring(uri.lastIndexOf('/') + 1, uri.length)
            term
        } else {
            ""
        }
    }

    /**
     * Returns an empty string with no link, but the link's profile as is, possibly null, when a
     * link exists.
     */
    fun getProfileString(): String? {
        return if (this.resourceLink != null) {
            return this.resourceLink.profile
        } else {
            ""
        }
    }

    fun getResourceHref(): String {
        return if (this.resourceLink != null) {
            val href = this.resourceLink.href
            href ?: ""
        } else {
            ""
        }
    }

}
