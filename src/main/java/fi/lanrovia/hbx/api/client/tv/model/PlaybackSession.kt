/*
 * Reads the playback URL from a HAL representation, throwing IllegalStateException when the
 * "xrtv:playback-url" link is absent, and collects the session constraints into a Bundle through
 * SessionConstraints.
 */
package fi.lanrovia.hbx.api.client.tv.model

import android.os.Bundle
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.mediaplayer.SessionConstraints

class PlaybackSession(rr: ReadableRepresentation) {
    val playbackUri: String
    val sessionConstraints: Bundle

    init {
        playbackUri = checkNotNull(rr.getLinkByRel(XRTV_PLAYBACK_URI)).href
        sessionConstraints = SessionConstraints.populateSessionConstraints(rr)
    }

    companion object {
        private const val XRTV_PLAYBACK_URI = "xrtv:playback-url"
    }
}
