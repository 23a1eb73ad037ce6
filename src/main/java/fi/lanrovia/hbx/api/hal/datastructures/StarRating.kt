/*
 * Holds a star rating read from the string properties of a HAL representation, with each numeric
 * field parsed into a BigDecimal.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import java.math.BigDecimal

class StarRating(ratingRR: ReadableRepresentation) : HalResource(ratingRR) {

    // Star rating system object
    val max : BigDecimal
    val min : BigDecimal
    val step : BigDecimal
    val value : BigDecimal
    val system : String

    companion object {
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/rating/star/"
        const val MAX_KEY    : String = "max"
        const val MIN_KEY    : String = "min"
        const val STEP_KEY   : String = "step"
        const val VALUE_KEY  : String = "value"
        const val SYSTEM_KEY : String = "system"
    }

    init {
        // Each missing numeric key defaults to 0. A value that is present must be a String holding
        // a decimal number, such as "4.5", or the cast or the BigDecimal constructor throws.
        max      = BigDecimal((ratingRR.properties[MAX_KEY]    ?: "0") as String)
        min      = BigDecimal((ratingRR.properties[MIN_KEY]    ?: "0") as String)
        step     = BigDecimal((ratingRR.properties[STEP_KEY]   ?: "0") as String)
        value    = BigDecimal((ratingRR.properties[VALUE_KEY]  ?: "0") as String)
        system   =            (ratingRR.properties[SYSTEM_KEY] ?: "") as String
    }
}
