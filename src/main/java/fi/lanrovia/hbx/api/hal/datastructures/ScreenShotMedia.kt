/*
 * Screenshot image media, built either from a bare link or from a full HAL representation; both
 * constructors defer to ImageMedia.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class ScreenShotMedia : ImageMedia {

    companion object {
        var PROFILE_STRING_SCREENSHOT = "http://api.hbx.fi/a/xrtv/profiles/image/screenshot/"
    }

    constructor(link: Link) : super(link)
    constructor(mediaRR: ReadableRepresentation) : super(mediaRR)
}
