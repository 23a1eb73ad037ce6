/*
 * Extends HalResource with an image type and a separate image link used to display an image. From
 * a bare Link, that same link is the image link and the type is empty. From a representation, the
 * type is its "type" property and the image link is its "describes" relation, which may be
 * missing. The companion holds profile URIs for poster, cover, backdrop and logo images.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

/**
 * Data class that represents HAL Image Media resource, used to store urls used to display
 * different kinds of images
 *
 */
open class ImageMedia : HalResource {

    companion object {
        val PROFILE_STRING_POSTER_V2: String = "http://api.media.example/a/tv/profiles/image/poster/"
        val PROFILE_STRING_POSTER: String = "http://tv.media.example/a/profiles/image/poster/"
        val PROFILE_STRING_COVER_V2: String = "http://api.media.example/a/tv/profiles/image/cover/"
        val PROFILE_STRING_COVER: String = "http://tv.media.example/a/profiles/image/cover/"
        val PROFILE_STRING_BACKDROP: String = "http://api.media.example/a/tv/profiles/image/backdrop/"
        val PROFILE_STRING_LOGO: String = "http://api.media.example/a/tv/profiles/image/logo/"
        private val TYPE_KEY = "type"
        private val ALT_KEY = "alt"
    }

    val type: String
    private val imageLink: Link?

    constructor(link: Link) : super(link) {
        this.type = ""
        this.imageLink = link
    }

    constructor(mediaRR: ReadableRepresentation) : super(mediaRR) {
        // Casting to non-null String throws if the value is null or not a string.
        this.type = mediaRR.getValue(TYPE_KEY) as String
        val alt = mediaRR.getValue(ALT_KEY) as String
        this.imageLink = mediaRR.getLinkByRel("describes")
    }

    val imageLinkHref: String
        @JvmName("imageLinkHref") get() = getImageLinkHref()

    fun getImageLinkHref(): String {
        // Returns an empty string when no describes link exists.
        return if (this.imageLink != null) {
            this.imageLink.href
        } else {
            ""
        }
    }
}
