/*
 * Reads a clip session's name and playback position from a HAL representation.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import org.joda.time.Duration
import org.joda.time.Period

class Session(sessionRR: ReadableRepresentation) : HalResource(sessionRR) {
        // Session/Clip
        val name = sessionRR.getValue(HAL_KEY_NAME) as String
        /**
         * The position is an ISO-8601 period string, so PT1M30S becomes a 90-second Duration;
         * toStandardDuration fails if the period has months or years.
         */
        val position: Duration = Period.parse(sessionRR.getValue(HAL_KEY_POSITION) as String?).toStandardDuration()


    companion object {
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/session/clip/"

        // HAL Object Keys..
        const val HAL_KEY_NAME = "name"
        const val HAL_KEY_POSITION = "position"
    }
}
