/*
 * Represents a media category that sorts by mOrder and can be built from a HAL representation, a
 * link, a bare name or a label map. Only the representation constructor classifies type from the
 * name; the other three use OTHER. datalistTerm is the last path segment of the href or comes from
 * the map. readMetaData later fills color, order and level from the data map of the metadata.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.google.common.base.CharMatcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import java.util.regex.Pattern

open class MediaCategory : Media, Comparable<MediaCategory> {
    @get:JvmName("color") // read both as color and getColor()
    var color: String? = null
    fun getColor(): String? = color
    var level: Int = 0
    var mOrder: Int = 0
    val type: Type
    final override val datalistTerm: String

    constructor(categoryItem: ReadableRepresentation) : super(categoryItem) {
        // lastIndexIn returns -1 when there is no slash, so the whole href is kept. For example,
        // ".../category/drama" gives "drama".
        val lastIndexOf = CharMatcher.`is`('/').lastIndexIn(resourceHref)
        this.datalistTerm = resourceHref!!.substring(lastIndexOf + 1)

        // the type is derived from the name
        val tempString = name!!.lowercase()
        // The checks run in this order on the lowercased name, so "Series and Films" becomes
        // SERIES.
        this.type = when {
            seriesPattern.matcher(tempString).matches() -> Type.SERIES
            moviePattern.matcher(tempString).matches() -> Type.MOVIE
            recommendedPattern.matcher(tempString).matches() -> Type.RECOMMENDED
            else -> Type.OTHER
        }
    }

    constructor(categoryItem: Link) : super(categoryItem) {
        this.type = Type.OTHER
        this.datalistTerm = categoryItem.href.substring(CharMatcher.`is`('/').lastIndexIn(categoryItem.href) + 1)
    }

    constructor(name: String) : super(name) {
        this.type = Type.OTHER
        this.datalistTerm = ""
    }

    constructor(categoryItemMap: Map<String, Any?>) : super(categoryItemMap["label"] as String) {
        this.datalistTerm = categoryItemMap["datalistTerm"] as String? ?: ""
        this.type = Type.OTHER
    }

    /**
     * Sorts ascending by mOrder, so order 2 comes before order 5.
     */
    override fun compareTo(other: MediaCategory): Int = this.mOrder - other.mOrder

    enum class Type {
        MOVIE, SERIES, RECOMMENDED, OTHER
    }

    override fun readMetaData(metaDataRR: ReadableRepresentation) {
        super.readMetaData(metaDataRR)

        val mmap: Map<String, Any?> = metaDataRR.getValue("data") as Map<String, Any?>
        if (mmap.containsKey("color")) {
            // The value is stored with a leading '#', so "ff0000" becomes "#ff0000".
            this.color = "#${mmap["color"]}"
        }
        // mOrder resets to 0 when order_index is absent, while level keeps its previous value.
        this.mOrder = if (mmap.containsKey("order_index")) {
            mmap["order_index"] as Int
        } else {
            0
        }
        if (mmap.containsKey("level")) {
            this.level = mmap["level"] as Int
        }
    }

    /**
     * A null name prints as "null".
     */
    override fun toString(): String = name.toString()

    companion object {
        val TAG: String
            get() = logTag
        private val logTag = MediaCategory::class.java.simpleName
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/category/"
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/category/"
        private val seriesPattern: Pattern = Pattern.compile(".*serie.*")
        // Names with "film" or "movies" anywhere, e.g. "best film" and "film club".
        private val moviePattern: Pattern = Pattern.compile(".*(film|movies).*")
        private val recommendedPattern: Pattern = Pattern.compile(".*(recommended|promoted).*")
    }
}
