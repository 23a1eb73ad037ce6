/*
 * Builds an immutable page of list results from a HAL representation. The list transform supplies
 * the elements, the "page" property supplies the page number, and the next, previous, first and
 * last links become Uris. Pages order, compare equal and hash by page number alone, so two pages
 * with the same number but different elements count as equal.
 */
package fi.lanrovia.hbx.api.client.tv.model

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.transform.ListTransform
import java.util.Objects

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Page private constructor(val number: Int,
           val totalElements: Int,
           elements: Collection<*>?,
           val next: Uri?,
           val previous: Uri?,
           val first: Uri?,
           val last: Uri?) : Comparable<Page> {

    companion object {
        private val TAG = Page::class.java.simpleName

        /**
         * A missing link, or a link without an href, yields null rather than an empty Uri.
         */
        fun linkToUri(link: Link?): Uri? =
                if (link != null && link.href != null) Uri.parse(link.href) else null

        fun of(rr: ReadableRepresentation, transform: ListTransform<*>): Page {
            // A null result from the transform becomes an empty list, so elements is never null.
            val elements = transform.apply(rr) as List<Any>? ?: emptyList()
            // Expects a "page" map holding an Int "number"; a missing or differently typed entry
            // fails with a cast exception.
            val pageField = rr.properties["page"] as Map<*, *>
            val pageNumber = pageField["number"] as Int
            // Counts this page's elements only, e.g. a page holding 20 items gets totalElements
            // 20.
            val totalElements = elements.size
            val next = rr.getLinkByRel("next")
            val previous = rr.getLinkByRel("previous")
            val first = rr.getLinkByRel("first")
            val last = rr.getLinkByRel("last")

            return Page(pageNumber,
                    totalElements,
                    elements,
                    linkToUri(next),
                    linkToUri(previous),
                    linkToUri(first),
                    linkToUri(last))
        }
    }

    val elements = elements?.let { it.toList() } ?: emptyList()

    /**
     * Pages sort on the page number
     */
    override fun compareTo(other: Page) = number - other.number

    override fun equals(other: Any?): Boolean {
        return if (other == null || other !is Page) {
            false
        } else number == other.number
    }

    override fun hashCode(): Int {
        return Objects.hashCode(number)
    }

    override fun toString(): String {
        return with(StringBuilder()) {
            append("Page[ number:").append(number)
            append(" totalElements:").append(totalElements).append(" ]")
            toString()
        }
    }
}
