/*
 * Wraps a product HAL representation and derives two things at construction. The first is an
 * optional duration, parsed from the resource link name. The second is a pricing map, read from
 * the representation. The formatting methods only read these two values, returning an empty string
 * or null when they are absent.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import org.joda.time.Period
import org.joda.time.format.ISOPeriodFormat
import org.joda.time.format.PeriodFormatter
import org.joda.time.format.PeriodFormatterBuilder

/**
 * Resource link with non-default profile
 *
 * name=one-time-access:PT2H
 * id=/a/xrtv/products/one-time-access:PT2H
 * ...
 *
 * products[]
 */
class Product(mediaRR: ReadableRepresentation) : HalResource(mediaRR) {
    var duration: Period? = null
        private set
    private val pricing: Map<String, Any>?

    init {
        val name = mediaRR.getValue(HAL_KEY_NAME) as String
        // Throws if the representation has no resource link.
        val resourceLink = this.resourceLink!!
        if ((resourceLink.name).startsWith("one-time")) {
            // For "one-time-access:PT2H", parts is ["one-time-access", "PT2H"], giving a two-hour
            // period. Trailing empties are dropped, so "one-time:" yields one part and no
            // duration.
            val parts = (resourceLink.name).split(Regex(":")).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (parts.size > 1) {
                // Only ISO standard text such as PT2H parses; other text makes parsePeriod throw.
                duration = PERIOD_FORMATTER.parsePeriod(parts[1])
            }
        }
        // Stays null when there is no pricing value; entries whose key is not a String are
        // dropped.
        pricing = mediaRR.getValue(SUBVALUE)?.asMapOfType<String, Any>()
    }

    fun getFormattedDuration(context: Context): String {
        return (duration?.normalizedStandard()?.let { DateFormatHelper.getPeriodDayString(context, it) }) ?:
        ""
    }

    fun getFormattedPrice(): String? = formattedPrice
    val formattedPrice: String?
        @JvmName("formattedPrice") get() = if (pricing != null && pricing.containsKey("formattedPrice")) pricing["formattedPrice"] as? String else null

    /**
     * Without a duration, only the plain resource text is returned; otherwise the day string is
     * appended in parentheses.
     */
    fun getProductName(context: Context, stringRes: Int): String {
        val duration: Period? = duration
        return if (duration != null) {
            StringService.getText(context, stringRes) + " (" + DateFormatHelper.getPeriodDayString(
                context,
                duration.normalizedStandard()
            ) + ")"
        } else {
            StringService.getText(context, stringRes)
        }
    }

    companion object {
        private const val SUBVALUE = "pricing"
        const val PROFILE_STRING =
            "http://api.hbx.fi/a/xrtv/profiles/product/ondemand/" //profile of links with non-root relations
        const val HAL_KEY_NAME = "name"
        private val PERIOD_FORMATTER: PeriodFormatter = PeriodFormatterBuilder().append(ISOPeriodFormat.standard()).toFormatter()
    }
}
