/*
 * Models a video-on-demand media item read from a HAL representation. The constructor builds
 * ratings, images, products, providers and sessions from embedded resources and parses a numeric
 * identifier from the resource href. readMetaData fills the text and date fields from the "data"
 * map, and setLinks picks out the trailer, playback and purchase-form links before handing the
 * chained list to the parent. Until those two run, their fields keep their null, empty or false
 * defaults, and the derived getters build access periods, descriptions and category strings from
 * them.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.google.common.base.Joiner
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import org.joda.time.DateTime
import org.joda.time.Period

class VodMedia(vodItemRR: ReadableRepresentation) : Media(vodItemRR), CastableMedia, UniquelyIdentifiable {

    /**
     * Stays null until readMetaData finds a "length" string; the duration getter then reports a
     * zero period.
     */
    private var mDuration: Period? = null

    private var mMediaCategories: List<MediaCategory> = emptyList()

    var subtitleLanguages: String? = null
        private set

    /**
     * Assigned once in init; ratings that throw IllegalStateException or are not StarRating are
     * dropped.
     */
    val starRatings: List<StarRating>

    val trailerLink: Link?
        get() = if (mTrailerLinks.isNotEmpty()) mTrailerLinks[0] else null

    private var mTrailerLinks: List<Link> = emptyList()

    fun trailerRequireSession(): Boolean {
        return mTrailersRequireSession
    }

    /**
     * Only set to true, when trailer-playback-session links are present; it is never reset to
     * false.
     */
    private var mTrailersRequireSession = false

    var playbackLink: Link? = null
        private set

    var purchaseFormLink: Link? = null
        /**
         * Renaming the getter for the JVM frees the name getPurchaseFormLink for the explicit
         * function below, so Java callers see both purchaseFormLink() and getPurchaseFormLink().
         */
        @JvmName("purchaseFormLink") get
        private set
    fun getPurchaseFormLink(): Link? = purchaseFormLink

    override val images: List<ImageMedia>

    @get:JvmName("products")
    val products: List<Product>
    fun getProducts(): List<Product> = products

    /**
     * A short description of the media.
     */
    var description: String? = null
        private set

    /**
     * The director of the media.
     */
    var director: String? = null
        private set

    /**
     * A longer description of the media.
     */
    private var plot: String? = null

    /**
     * Age rating of the media.
     */
    var ageRating: String? = null
        private set

    /**
     * The actors of the media.
     */
    var actors: String? = null
        private set

    /**
     * The genre of the media.
     */
    var genre: String? = null
        private set

    /**
     * The country of origin of the media.
     */
    var country: String? = null
        private set

    /**
     * The tagline of the media.
     */
    var tagline: String? = null
        private set

    /**
     * Start date of when from the media is available.
     *
     */
    var availableFrom: DateTime? = null
        private set

    /**
     * End date until that the media is available.
     */
    var availableUntil: DateTime? = null
        private set

    /**
     * The audio languages available for the media.
     */
    var audioLanguages: String? = null
        private set

    var sessions: List<Session> = emptyList()
        @JvmName("sessions") get
        private set
    fun getSessions(): List<Session> = sessions

    /**
     * Passes true, so when both description and plot are present only the description is used.
     */
    override val shortDescription: String
        get() = getShortDescription(true)

    /**
     * The providers of this media.
     */
    val providers: List<MediaProvider>

    /**
     * Parsed from resourceHref with RE_UNIQUE_IDENTIFIER during init.
     */
    private val uniqueIdentifier: Long

    /**
     * Uses the first access entry of type VOD; null when there is none or its end is null.
     */
    val accessEnd: DateTime?
        get() = access.find({ it.type == Access.Type.VOD })?.end

    /**
     * Measured from the current time, so fields turn negative once the end has passed; an end two
     * hours ahead gives a period of about two hours.
     */
    val accessEndPeriod: Period?
        get() = accessEnd?.let { Period(DateTime.now(), it)  }

    val accessStart: DateTime?
        get() = access.find({ it.type == Access.Type.VOD })?.start

    val accessStartPeriod: Period?
        get() = accessStart?.let { Period(DateTime.now(), it) }

    /**
     * Negative once availableUntil lies in the past.
     */
    val availableUntilPeriod: Period?
        get() = availableUntil?.let { Period(DateTime.now(), it) }

    override fun getCastHref(): String? = playbackLink?.href

    val duration: Period
        get() = mDuration ?:Period(0L)

    fun getMediaCategoriesString(): String = mediaCategoriesString
    /**
     * Only level-1 categories count, in list order; for example, level-1 Drama, level-2 Thriller
     * and level-1 Comedy give "Drama / Comedy". With no such categories the result is an empty
     * string.
     */
    val mediaCategoriesString: String
        @JvmName("mediaCategoriesString") get() {
            var mediaCategoriesString = ""
            for (category in mMediaCategories) {
                if (category.level == 1) {
                    if (mediaCategoriesString.isNotEmpty()) {
                        mediaCategoriesString += " / "
                    }
                    mediaCategoriesString += category.toString()
                }
            }
            return mediaCategoriesString
        }

    /**
     * With no providers this is an empty string, not null.
     */
    val providerString: String?
        @JvmName("providerString") get() = providers.joinToString(", ") { it.name }
    fun getProviderString(): String? = providerString

    override val typeString: String
        get() = VOD_TYPE

    /**
     * Depends only on a playback-session link having been set by setLinks.
     */
    override val isCastAvailable: Boolean
        get() = getCastHref() != null

    init {

        // A missing rel is treated as an empty list.
        val ratingResources = vodItemRR.getResourcesByRel("xrtv:rating")?: emptyList()

        // Rating resources that cannot be instantiated are skipped
        val starRatings = ratingResources.mapNotNull {
            try {
                HalObjectInstantiator.getObjectFromReadableRepresentation(it) as? StarRating
            }
            catch (ise:IllegalStateException) {
                null
            } }
        this.starRatings = starRatings

        // Images and products use hard casts, so a resource of another type throws
        // ClassCastException here, unlike ratings.
        val media = vodItemRR.getResourcesByRel("xrtv:image").map { it -> HalObjectInstantiator.getObjectFromReadableRepresentation(it) as ImageMedia }
        images = media

        val products = vodItemRR.getResourcesByRel("xrtv:product").map { it -> HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Product }
        this.products = products

        val resourceHref = resourceHref
        uniqueIdentifier = parseUniqueIdentifier(RE_UNIQUE_IDENTIFIER, resourceHref)
        val providersAsReadableRepresentationOrNull = vodItemRR.getResourcesByRel("xrtv:media-provider")
        // A null provider list is treated as empty.
        val providersAsReadableRepresentation: List<ReadableRepresentation> = if (providersAsReadableRepresentationOrNull != null) {
            providersAsReadableRepresentationOrNull
        } else {
            emptyList()
        }
        providers = providersAsReadableRepresentation.map { MediaProvider(it) }
        val sessionsRR = vodItemRR.getResourcesByRel("xrtv:session") ?: listOf()
        // The list keeps the sessions in the same order as the resources.
        sessions = sessionsRR.map { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Session }

    }

    /**
     * With description "A" and plot "B", true gives "A" and false gives "A\n\nB". An empty
     * description is dropped, so the plot alone is returned. An empty plot is still joined, giving
     * "A\n\n". When both are null the result is an empty string, never null.
     */
    fun getDescriptionAndPlot(onlyUseDescriptionIfBoth: Boolean): String? {
        // If onlyUseDescriptionIfBoth and both description and plot are non null and none of them are empty, use description only
        if (onlyUseDescriptionIfBoth && !description.isNullOrEmpty() && !plot.isNullOrEmpty()) {
            return description
        }
        // otherwise, get string using Joiner skipping null elements
        return Joiner.on("\n\n").skipNulls().join(if (description.isNullOrEmpty()) null else description, plot)
    }

    fun getShortDescription(onlyUseDescriptionIfBoth: Boolean): String {
        val descriptionAndPlot = getDescriptionAndPlot(onlyUseDescriptionIfBoth)
        // Falls back to the parent's short description when neither text yields anything.
        return if (descriptionAndPlot == null || descriptionAndPlot.isEmpty()) super.shortDescription else descriptionAndPlot
    }


    fun hasPurchaseFormLink(): Boolean {
        return purchaseFormLink != null
    }

    fun hasTrailer(): Boolean {
        return mTrailerLinks.isNotEmpty()
    }

    fun hasVideo():Boolean {
        return playbackLink != null
    }


    /**
     * Calls super first, then reads the fields from the "data" map. Most fields sit in a nested
     * map under "value", while age_rating is a plain string. The dates must be Long epoch
     * milliseconds; any other type leaves them null.
     */
    override fun readMetaData(metaDataRR: ReadableRepresentation) {
        super.readMetaData(metaDataRR)
        var data = metaDataRR.getValue("data").asMapOfType<String, Any>()
        var descriptionMap: Map<String, String?>? = data["description"]?.asMapOfType<String, String?>()

        description = descriptionMap?.get("value")
        val actorsMap = data["actors"]?.asMapOfType<String, String?>()

        actors = actorsMap?.get("value")

        ageRating = data["age_rating"] as? String

        availableFrom = (data["available_from"] as? Long)?.let { DateTime(it) }

        availableUntil = (data["available_until"] as? Long)?.let { DateTime(it) }

        director = data["director"]?.asMapOfType<String, String?>()?.get(
            "value")

        plot = data["plot"]?.asMapOfType<String, String?>()?.get("value")

        genre = data["genre"]?.asMapOfType<String, String?>()?.get("value")

        country = data["country"]?.asMapOfType<String, String?>()?.get("value")

        audioLanguages = data["language"]?.asMapOfType<String, String?>()?.get("value")

        tagline = data["tagline"]?.asMapOfType<String, String?>()?.get("value")

        val durationISO = data["length"] as? String
        // The length is parsed as an ISO-8601 period such as "PT1H30M"; a malformed string makes
        // Period.parse throw IllegalArgumentException.
        mDuration = durationISO?.let{ Period.parse(durationISO)}

        subtitleLanguages = data["subtitle_languages"]?.asMapOfType<String, String?>()?.get("value")
    }

    /**
     * Every VOD item reports that it needs a session.
     */
    override fun requiresSession(): Boolean {
        return true
    }

    override fun setLinks(links: List<Link>) {
        // trailer-playback-session runs after trailer-playbackuri, so when non-empty it replaces
        // those trailer links and marks them as needing a session.
        super.setLinks(
            links
                .takeKey("xrtv:media-category", {mMediaCategories = it.map{MediaCategory(it)} }  )
                .takeKey("xrtv:trailer-playbackuri", {mTrailerLinks = it } )
                .takeKey("xrtv:trailer-playback-session", {if (it.isNotEmpty()) {
                    mTrailersRequireSession = true
                    mTrailerLinks = it
                }}  )
                .takeKeys(listOf("xrtv:product", "xrtv:express-purchase-form", "xrtv:playback-session")) {
                    // If several links share a rel, the last one wins. Product links are matched
                    // by takeKeys but fall through the when unused.
                    for (link in it) {
                        when (link.rel) {
                            "xrtv:playback-session" -> playbackLink = link
                            "xrtv:express-purchase-form" -> purchaseFormLink = link
                        }
                    }
                }
        )

    }

    companion object {

        private val TAG = VodMedia::class.java.simpleName
        /**
         * Captures the trailing digits of an href ending in "/vd-<digits>"; for example,
         * ".../vd-12345" yields 12345.
         */
        val RE_UNIQUE_IDENTIFIER = Regex("/vd-(\\d+)$")
        const val HAL_RESOURCE_MEDIA_CATEGORIES = "media-category"
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/vod/"
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/vod/"

        const val VOD_TYPE = "vod"
    }

    override fun uniqueIdentifier(): Long {
        return uniqueIdentifier
    }
}
