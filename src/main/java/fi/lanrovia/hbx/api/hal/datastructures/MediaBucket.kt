/*
 * Turns one HAL representation of a media bucket into read-only fields, all set once in init.
 * Embedded resources for the name and the top hits go through HalObjectInstantiator and are cast
 * to Media. Missing or malformed optional values mostly fall back to defaults instead of failing:
 * count becomes 0, query and mediaLink become null, and name becomes an empty string. The getter
 * pairs let Java callers read count and the links either by the property name or by the
 * get-prefixed method.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.util.Log
import com.google.common.base.Optional
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator

class MediaBucket(mediaRR: ReadableRepresentation) : HalResource(mediaRR) {
    // taken from "key", or else from the name of the first resource linked by "keyRel"
    val name: String

    @get:JvmName("count") // read both as count and getCount()
    val count: Int
    fun getCount(): Int = count

    val query: Map<*, *>?

    @get:JvmName("mediaLink")
    val mediaLink: Link?
    fun getMediaLink(): Link? = mediaLink
    @get:JvmName("optionalSeasonMediaLink")
    val optionalSeasonMediaLink: Optional<Link>
    fun getOptionalSeasonMediaLink(): Optional<Link> = optionalSeasonMediaLink

    val topHitList: List<Media>

    init {
        val properties = mediaRR.properties
        // Any gap in the fallback chain ends in "": no keyRel, no resources for it, an empty list,
        // or an IllegalStateException while instantiating. For example, with key absent and keyRel
        // "xrtv:x" linking two embedded items, the name of the first item is used.
        name = properties["key"] as String?
                ?: (properties["keyRel"] as String?)?.let { keyRel ->
                    mediaRR.getResourcesByRel(keyRel)?.let {
                        if (it.isNotEmpty()) {
                            try {
                                (HalObjectInstantiator.getObjectFromReadableRepresentation(it[0]) as Media).name
                            } catch (e: IllegalStateException) {
                                ""
                            }
                        } else {
                            ""
                        }
                    }
                } ?: ""

        // The count arrives as a string property, so "12" gives 12, while "abc" or a missing
        // property gives 0 and logs a warning.
        count = try {
            (mediaRR.getValue("count") as String).toInt()
        } catch (e: RepresentationException) {
            Log.w(logTag, "Parameter \"count\" was not found: $mediaRR${e.message}")
            0
        } catch (e: NumberFormatException) {
            Log.w(logTag, "Invalid number: ${e.message}")
            0
        }

        // There are three outcomes: a map, filtered if needed, or an empty map when the value is
        // not a map, or null only when the lookup throws. For example, {"a":1, 2:"b", "c":null}
        // becomes {"a":1}.
        query = try {
            val value = mediaRR.getValue("query")
            if (value is Map<*, *>) {
                // keep only entries with String keys and non-null values
                if (value.entries.all { it.key is String && it.value != null }) {
                    value
                } else {
                    Log.w("asMapOfType", "Type check failed, filtering map content")
                    val filtered = LinkedHashMap<Any?, Any?>()
                    for (entry in value.entries) {
                        if (entry.key is String && entry.value != null) {
                            filtered[entry.key] = entry.value
                        }
                    }
                    filtered
                }
            } else {
                emptyMap<String, Any>()
            }
        } catch (e: RepresentationException) {
            null
        }

        mediaLink = try {
            mediaRR.getLinkByRel("xrtv:media")
        } catch (e: RepresentationException) {
            null
        }

        // Unlike mediaLink there is no catch here, so an exception from this lookup leaves the
        // constructor. A null link becomes Optional.absent().
        optionalSeasonMediaLink = Optional.fromNullable<Link>(mediaRR.getLinkByRel("xrtv:season-media"))

        // orEmpty gives an empty list when the rel is missing. Each embedded item must instantiate
        // as a Media, or the cast throws.
        topHitList = mediaRR.getResourcesByRel("xrtv:top-hit").orEmpty().map {
            HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Media
        }

        // Only the "data" of the first metadata entry is examined, with the same filtering as
        // query. Because name is already assigned above, the warning below can include it.
        mediaRR.getResourcesByRel("xrtv:meta")?.also { metaDataArray ->
            if (metaDataArray.size >= 1) {
                val data = metaDataArray[0].getValue("data")
                val mmap: Map<*, *> = if (data is Map<*, *>) {
                    // keep only entries with String keys and non-null values
                    if (data.entries.all { it.key is String && it.value != null }) {
                        data
                    } else {
                        Log.w("asMapOfType", "Type check failed, filtering map content")
                        val filtered = LinkedHashMap<Any?, Any?>()
                        for (entry in data.entries) {
                            if (entry.key is String && entry.value != null) {
                                filtered[entry.key] = entry.value
                            }
                        }
                        filtered
                    }
                } else {
                    emptyMap<String, Any>()
                }
                if (metaDataArray.size > 1) {
                    Log.w(logTag, "Media contains more than one map in the metadata array: $name")
                }
            }
        }
    }

    companion object {
        private val logTag = MediaBucket::class.java.simpleName
        const val PROFILE_STRING = "http://api.hbx.fi/a/xrtv/profiles/bucket/group/"
    }
}
