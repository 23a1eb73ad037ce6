/*
 * Grant HAL resource with no fields of its own beyond HalResource, plus a profile string that only
 * this class can reassign.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class CatchupGrant(grantRR: ReadableRepresentation) : HalResource(grantRR) {

    companion object {
        var PROFILE_STRING: String = "http://tv.media-platform.example/a/profiles/access/record/catchup"
            private set
    }
}
