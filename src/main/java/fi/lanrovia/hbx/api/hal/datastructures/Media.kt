/*
 * Media models a HAL media resource, built from a bare name, from a single link, or from a full
 * ReadableRepresentation. The representation constructor reads the name, the optional title, the
 * first xrtv:meta entry, the access entries and the device entries, and it stores the raw links
 * for later. Calling init() afterwards routes those stored links through the overridable setLinks,
 * which fills the link fields and may replace view. getCCCustomData builds the JSON payload for a
 * cast request, and the companion holds the rel and key constants plus helpers for metadata values
 * and numeric identifiers.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.util.Log
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

/**
 * After constructing from a representation, the link fields stay null until init() runs; the name
 * and link constructors leave nothing for init() to apply.
 */
open class Media : HalResource {
    var similarLink: Link? = null
        private set
    var castIntentFormLink: Link? = null
    var castCredentialsFormLink: Link? = null
        private set
    @get:JvmName("posterLink") // read both as posterLink and getPosterLink()
    var posterLink: Link? = null // movie poster link
    fun getPosterLink(): Link? = posterLink
    // meta
    private var metaTitle: String? = null
    private var year: String? = null
    private var metaShortDescription: String? = null

    // getters
    open val typeString: String
        get() = "none"
    val name: String
    var view: View?
        private set
    val deviceList: MutableList<DeviceResource> = ArrayList()
    private val accessList: MutableList<Access> = ArrayList()
    val access: List<Access>
        get() = accessList
    /**
     * Gives either a single ImageMedia wrapping the poster link or an empty list when no poster
     * link has been set.
     */
    open val images: List<ImageMedia>
        get() = if (posterLink == null) emptyList() else listOf(ImageMedia(posterLink!!))
    fun getPosterHref(): String? {
        return if (posterLink == null) null else posterLink!!.href
    }
    val posterHref: String?
        @JvmName("posterHref") get() = getPosterHref()

    open val shortDescription: String
        get() = if (metaShortDescription == null) "" else metaShortDescription!!
    val title: String
        /**
         * Falls back to name, so a media with no meta title shows its name, for example the link
         * title from the link constructor.
         */
        @JvmName("title") get() = if (metaTitle == null) name else metaTitle!!
    fun getTitle(): String = title
    val yearString: String
        @JvmName("yearString") get() = if (year == null) "" else year!!
    fun getYearString(): String = yearString

    // constructors
    constructor(name: String) {
        this.name = name
        view = View.LINK
        metaTitle = null
        year = null
    }

    constructor(link: Link) : super(link) {
        name = link.title
        view = View.LINK
        metaTitle = null
        year = null
    }

    /**
     * Holds the representation's links until init() consumes them, and is emptied there so a
     * second init() applies nothing.
     */
    private var links = emptyList<Link>()
    constructor(mediaRR: ReadableRepresentation) : super(mediaRR) {

        // name is mandatory field
        var _name = ""
        // A missing name is logged and left as the empty string rather than failing construction.
        try {
            _name = mediaRR.getValue("name") as String
        } catch (e: RepresentationException) {
            Log.w(logTag, "Parameter \"name\" was not found: " + mediaRR + " " + e.message)
        }
        name = _name
        view = View.PARTIAL

        // optional field
        try {
            // If the representation has no title, metaTitle is null, so title falls back to name.
            metaTitle = mediaRR.getValue("title") as String
        } catch (e: RepresentationException) {
            metaTitle = null
        }

        links = mediaRR.links.toList()
        view = View.LINK
        // Only the first meta entry is read and any extra entries are just logged; view returns to
        // PARTIAL only when meta exists, otherwise it stays LINK.
        val metaRR = mediaRR.getResourcesByRel("xrtv:meta")
        if (metaRR != null && metaRR.size >= 1) {
            readMetaData(metaRR[0])
            if (metaRR.size > 1) Log.w(logTag, "Media contains more than one map in the metadata array: " + name)
            view = View.PARTIAL
        }
        val mediaAccessRR = mediaRR.getResourcesByRel(Access.XRTV_MEDIA_ACCESS)
        if (mediaAccessRR != null) {
            for (rr in mediaAccessRR) {
                try {
                    // An entry whose instantiation throws IllegalStateException is logged and
                    // skipped, so accessList can be shorter than the embedded entries.
                    accessList.add(HalObjectInstantiator.getObjectFromReadableRepresentation(rr) as Access)
                } catch (e: IllegalStateException) {
                    Log.w(logTag, e.message!!)
                }
            }
        }

        // parse device list
        val devicesRR = mediaRR.getResourcesByRel("xrtv:devices")
        if (devicesRR != null) {
            for (rr in devicesRR) deviceList.add(DeviceResource(rr))
        }
    }

    fun hasSimilar(): Boolean {
        return similarLink != null
    }

    // custom data for a cast request of this media
    fun getCCCustomData(castCredentials: CastCredentials?, playTrailer: Boolean = false): JSONObject {
        val customData = JSONObject()
        try {
            customData.put(DATA_KEY_SESSION, true)
            customData.put(DATA_KEY_TOKEN, castCredentials?.access_token)
            customData.put(DATA_KEY_MEDIA_LINK, resourceHref)
            customData.put(DATA_KEY_MEDIA_TYPE, if (!playTrailer) "playable" else "playable-promo")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return customData
    }

    /**
     * Kept out of the constructor, so an overriding setLinks runs after subclass fields are
     * initialised; without this call the link fields and any xrtv:view are never applied.
     */
    fun init() {
        setLinks(links)
        links = emptyList()
    }

    /**
     * year is read as a plain string, while title and short_description are maps holding a "value"
     * entry, for example {"title": {"value": "X"}} gives "X". A missing title here overwrites the
     * earlier representation title with null. If "data" is not a map, nothing changes.
     */
    open fun readMetaData(metaDataRR: ReadableRepresentation) {
        val data = metaDataRR.getValue(META_KEY_DATA)
        if (data is Map<*, *>) {
            val dataMap = data.asMapOfType<String, Any>()
            year = dataMap["year"] as String?
            metaTitle = getMetaValue<String?>(dataMap, "title")
            metaShortDescription = getMetaValue<String?>(dataMap, "short_description")
        }
    }

    open fun setLinks(links: List<Link>) {
        for (link in links) {
            // Links without a rel are skipped, a later link with the same rel overwrites an
            // earlier one, and push-intent links are accepted but ignored.
            if (link.rel == null) {
                continue
            }
            when (link.rel) {
                // View.of returns null for a link without a name, which leaves view null.
                HAL_RESOURCE_VIEW -> view = View.of(link.name)
                HAL_RESOURCE_SIMILAR -> similarLink = link
                HAL_RESOURCE_PUSH_INTENT -> {
                }
                HAL_RESOURCE_POSTER -> posterLink = link
                HAL_RESOURCE_CAST_INTENT_FORM -> castIntentFormLink = link
                HAL_RESOURCE_CAST_CREDENTIALS_FORM -> castCredentialsFormLink = link
            }
        }
    }

    enum class View {
        EXTENDED,
        FULL,
        PARTIAL,
        LINK;

        companion object {
            /**
             * Matching ignores case, so "FULL" gives FULL; "title" maps to PARTIAL, any other term
             * gives LINK, and only null gives null.
             */
            fun of(term: String?): View? {
                if (term == null) return null
                return when (term.lowercase(Locale.getDefault())) {
                    "extended" -> EXTENDED
                    "full" -> FULL
                    "title" -> PARTIAL
                    else -> LINK
                }
            }
        }
    }

    companion object {
        /**
         * Because this uses Media itself, subclasses also log under "Media".
         */
        private val logTag: String = Media::class.java.simpleName
        const val HAL_RESOURCE_POSTER = "xrtv:poster"
        const val HAL_RESOURCE_PUSH_INTENT = "xrtv:push-intent"
        const val HAL_RESOURCE_CAST_INTENT_FORM = "xrtv:cast-intent-form"
        const val HAL_RESOURCE_CAST_CREDENTIALS_FORM = "xrtv:cast-credentials-form"
        const val HAL_RESOURCE_VIEW = "xrtv:view"
        const val HAL_RESOURCE_META = "xrtv:meta"
        const val HAL_RESOURCE_SIMILAR = "xrtv:similar"
        const val HAL_RESOURCE_IMAGE = "xrtv:image"
        const val HAL_KEY_NAME = "name"
        const val META_KEY_DATA = "data"
        const val DATA_KEY_SESSION = "session"
        const val DATA_KEY_TOKEN = "token"
        const val DATA_KEY_MEDIA_LINK = "media_link"
        const val DATA_KEY_MEDIA_TYPE = "media_type"

        // returns the "value" entry of a metadata field, or null if the field is missing
        inline fun <reified T> getMetaValue(dataMap: Map<String, Any>, key: String): T? {
            // A present field that is not a map also gives null, because the lookup then runs on
            // an empty map.
            val metaField = dataMap[key] ?: return null
            val keyTypesMap = if (metaField is Map<*, *>) metaField.asMapOfType<String, T>() else emptyMap()
            return keyTypesMap["value"]
        }

        /**
         * Returns the single captured group as a Long, or -1 when the input contains no match, the
         * regex has other than exactly one group, the group is absent, or the digits do not fit a
         * Long. For example, "(\d+)" on "42" gives 42, and on "abc" gives -1.
         */
        fun parseUniqueIdentifier(regex: Regex, input: String): Long {
            return if (regex.containsMatchIn(input)) {
                // Only the first match is read, so "(\d+)" on "a1b22" gives 1.
                val matcher = regex.toPattern().matcher(input)
                // the match has to be run before its groups can be read
                matcher.find()
                val matchResult = matcher.toMatchResult()
                if (matchResult.groupCount() == 1) {
                    val identifier = matchResult.group(1) ?: return -1
                    try {
                        identifier.toLong()
                    } catch (e: NumberFormatException) {
                        Log.w(logTag, "Exception while parsing identifier in string: $input", e)
                        -1
                    }
                } else {
                    -1
                }
            } else {
                -1
            }
        }
    }
}
