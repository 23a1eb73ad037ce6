/*
 * Models a TV channel built from a HAL representation: the init block reads the logo, categories
 * and a numeric id, while the setLinks and readMetaData overrides fill access flags, playback
 * links, logos, the EPG id and the channel number. Programs live in a ProgramContainer created
 * lazily from the channel id, and the program queries delegate to its ordered list or its map
 * keyed by start time. Which playback links are present decides playability, whether a session is
 * needed and which href is used for casting. Listeners in a concurrent set hear about program
 * changes, but only when notification runs on the main thread.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.os.Looper
import com.google.common.collect.Sets
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.cast.CastableMedia
import org.joda.time.DateTime

class ChannelMedia(channelMedia: ReadableRepresentation) : Media(channelMedia), CastableMedia, UniquelyIdentifiable {
    val channelTerm: String
    var epgId: String? = null
        private set
    private var channelNumberValue: Int? = null
    var channelLogoUri: String? = null
        @JvmName("channelLogoUri") get
        private set
    fun getChannelLogoUri(): String? = channelLogoUri
    var channelLogoLargeUri: String? = null
        @JvmName("channelLogoLargeUri") get
        private set
    fun getChannelLogoLargeUri(): String? = channelLogoLargeUri
    /**
     * @return the channelCategoryList
     */
    /**
     * @param channelCategoryList the channelCategoryList to set
     */
    var channelCategoryList: Set<String> = emptySet()
    /**
     * @return the playbackUrl
     */
    /**
     * @param playbackUrl the playbackUrl to set
     */
    var playbackUrl: Link? = null
        private set
    /**
     * Direct url to media file (rso)
     *
     * @return the playbackLink
     */
    /**
     * Direct url to media file (rso)
     *
     * @param playbackLink the playbackLink to set
     */
    var playbackLink: Link? = null
        private set
    private var openAccess = false
    private var catchupChannel = false
    private var retvChannel = false
    /**
     * Created on first access, so getChannelId() is read then and not during construction.
     */
    val programContainer: ProgramContainer by lazy { Companion.setProgramContainer(this) }
    private val numericChannelId: Long
    /**
     * A concurrent set, so listeners can register or unregister while notifyProgramListChanged is
     * iterating.
     */
    private val programSetChangedListeners: MutableSet<ProgramSetChangedListener> = Sets.newConcurrentHashSet()
    /**
     * Cursor kept between getPreviousProgramForTime calls, so lookups for nearby times start
     * scanning near the last result instead of at index 0.
     */
    private var previousProgramIndex: Int

    fun removeProgram(program: ProgramMedia) {
        programContainer.remove(program)
        // Also drops the start-time entry, so getProgram(time) stops returning the removed
        // program.
        programContainer.programsMap.remove(program.mStartTime)
    }

    fun clearBulkAdditions() {
        programContainer.clearBulkAdditions()
    }

    fun clearPrograms() {
        programContainer.clearPrograms()
    }

    fun commitBulkAdditions(): Set<Long> {
        return programContainer.commitBulkAdditions()
    }

    fun deleteDateRange(from: Long, to: Long) {
        val removeList = programContainer.removeRange(from, to)
        if (removeList.isNotEmpty()) {
            // Listeners run only when something was removed, and they run before the map entries
            // are deleted.
            notifyProgramListChanged()
            programContainer.deleteListFromMap(removeList)
        }
    }
    /**
     * Helper method to provide direct media url depending on the programs access (session vs. no session required)
     */
    // for casting these urls are provided
    override fun getCastHref(): String? {
        // With a non-empty playback-session href the session link is used; otherwise the
        // playbackUrl href is used, which may be null and then makes isCastAvailable false.
        return if (requiresSession()) playbackLink?.href else playbackUrl?.href
    }

    // Kotlin callers read it both as a property and as getChannelId().
    val channelId: String
        @JvmName("channelId") get() = resourceHref

    fun getChannelId(): String {
        return resourceHref
    }

    // Kotlin callers read it both as a property and as getChannelNumber().
    val channelNumber: String
        @JvmName("channelNumber") get() = getChannelNumber()

    fun getChannelNumber(): String {
        // Empty string when readMetaData found no channel_number.
        return channelNumberValue?.toString() ?: ""
    }

    val currentProgram: ProgramMedia?
        get() = programContainer.currentProgram

    val currentProgramNotFoundTimeStamp: DateTime?
        get() = programContainer.currentProgramNotFoundTimeStamp

    fun getCurrentPrograms(howMany: Int): List<ProgramMedia> {
        return programContainer.getCurrentPrograms(howMany)
    }

    val hasNoEPGServerSide: Boolean
        get() = programContainer.hasNoEPGServerSide

    val nextProgram: ProgramMedia?
        get() = programContainer.getNextProgram()

    val playbackAccessStatus: PlaybackAccessStatus
        get() = if (null != playbackLink || null != playbackUrl) {
            PlaybackAccessStatus.PLAYABLE
        } else {
            if (hasOpenAccess()) PlaybackAccessStatus.NOT_PLAYABLE_ON_DEVICE else PlaybackAccessStatus.NOT_PURCHASED;
        }

    val playbackUrlHref: String
        get() = playbackUrl?.href ?: ""

    fun getPreviousProgramForTime(theTime: DateTime): ProgramMedia? {
        var previousProgram: ProgramMedia? = null
        val programs: List<ProgramMedia> = programContainer.programsList
        // Resets the cursor when the list has shrunk below it since the last call.
        if (programs.size <= previousProgramIndex)
            previousProgramIndex = 0
        if (programs.size == 0)
            return null;
        var increment = 1;
        var startSearchIndex = previousProgramIndex - 1;
        // step back with a growing stride until a program starting before the given time is found
        while (startSearchIndex >= 0 && !theTime.isAfter(programs[startSearchIndex].mStartTime)) {
            // The backward stride grows: from cursor 10 the checks hit indexes 9, 7 and 3, then go
            // to -3, which is clamped to 0.
            startSearchIndex -= increment * 2
            increment++
        }
        if (startSearchIndex < 0)
            startSearchIndex = 0
        previousProgramIndex = startSearchIndex
        // The forward scan keeps the last program starting strictly before theTime and leaves the
        // cursor on the first one that does not; with starts 10:00, 11:00 and 12:00 and time 11:30
        // it returns 11:00 with the cursor at 2, and it returns null if no program starts earlier.
        val it = programs.listIterator(startSearchIndex)
        while (it.hasNext()) {
            val program = it.next()
            if (program.mStartTime.isBefore(theTime)) {
                previousProgramIndex++
                previousProgram = program
            } else break
        }
        return previousProgram
    }

    fun getProgram(time: DateTime): ProgramMedia? {
        return programContainer.programsMap[time]
    }

    // returns an ordered list of all programs of the channel
    fun getPrograms(): List<ProgramMedia> {
        // Returns a copy, so callers cannot change the container's list.
        return programContainer.programsList.toList()
    }
    val programs: List<ProgramMedia>
        @JvmName("programs") get() = getPrograms()

    fun getProgramsBetween(startTime: DateTime, stopTime: DateTime): List<ProgramMedia> {
        val selectedPrograms = mutableListOf<ProgramMedia>();
        // Assumes start-time order: the scan stops at the first program starting at or after
        // stopTime.
        for (program in getPrograms()) {
            if (program.mStartTime.compareTo(stopTime) >= 0)
                break
            selectedPrograms.add(program)
        }
        if (selectedPrograms.isEmpty())
            return emptyList();
        // Walking back, the scan stops at the last program starting before startTime, which is
        // still running at startTime and is kept; with starts 10, 11, 12 and 13 and the range
        // 11:30 to 12:30 the result is 11 and 12.
        val listIt = selectedPrograms.listIterator(selectedPrograms.size);
        while (listIt.hasPrevious()) {
            val program = listIt.previous()
            if (program.mStartTime.compareTo(startTime) < 0) {
                // The preceding previous() already left the cursor before that program, so it
                // becomes the first element copied.
                break
            }
        }
        val startIndex = listIt.nextIndex()
        val size = selectedPrograms.size - startIndex
        // A zero size yields an empty list.
        if (size == 0)
            return emptyList();
        val programsInInterval = ArrayList<ProgramMedia>(size)
        while (listIt.hasNext()) {
            programsInInterval.add(listIt.next())
        }
        return programsInInterval.toList();
    }

    fun hasOpenAccess(): Boolean {
        return openAccess
    }

    // ROSO available
    fun hasPlaybackLink(): Boolean {
        val href = playbackLink?.href
        // Same test as requiresSession: a session link with an empty href counts as absent.
        return !href.isNullOrEmpty()
    }

    fun hasPlaybackUri(): Boolean {
        return playbackUrlHref.isNotEmpty()
    }

    val isAutoRecorded: Boolean
        get() = catchupChannel or retvChannel

    override val isCastAvailable: Boolean
        get() = null != getCastHref()

    fun isCatchupChannel(): Boolean {
        return catchupChannel
    }

    fun isRetvChannel(): Boolean {
        return retvChannel
    }
    /**
     * @return Whether to use ROSO uri instead of media DASH playback uri for streaming
     */
    override fun requiresSession(): Boolean {
        // A session is needed whenever a non-empty playback session href is present.
        val href = playbackLink?.href
        return !href.isNullOrEmpty()
    }

    fun setCurrentProgramSearchTimeStamp(timeStamp: DateTime) {
        programContainer.currentProgramSearchTimeStamp = timeStamp
    }

    /**
     * Access links only ever set their flags to true and never clear them. Categories are taken
     * only while the list is still empty. For media links, both playbackuri and playback-url fill
     * playbackUrl, so the later one wins, and each logo link overwrites any logo set before.
     */
    override fun setLinks(links: List<Link>) {
        super.setLinks(
            links
                .takeKey("xrtv:access") { accessLinks ->
                    accessLinks.forEach { link ->
                        when (link.name) {
                            "autorec" -> retvChannel = true;
                            "catchup" -> catchupChannel = true;
                            "open-md-ch" -> openAccess = true;
                        }
                    }
                }
                .takeKey("xrtv:media-category") { categoryLinks ->
                    if (channelCategoryList.isEmpty()) {
                        channelCategoryList = categoryLinks.map { link -> link.href }.toSet()
                    }
                }
                .takeKeys(listOf("xrtv:playbackuri", "xrtv:logo", "xrtv:logo-large", "xrtv:playback-session", "xrtv:playback-url")) { media ->
                    media?.forEach { link ->
                        when (link.rel) {
                            "xrtv:playback-session" -> playbackLink = link
                            "xrtv:playbackuri", "xrtv:playback-url" -> playbackUrl = link
                            "xrtv:logo" -> channelLogoUri = link.href
                            "xrtv:logo-large" -> channelLogoLargeUri = link.href
                        }
                    }
                }
        )
    }

    override fun readMetaData(metaDataRR: ReadableRepresentation) {
        super.readMetaData(metaDataRR)
        // The casts throw if data is not a map, if epg_channel_id is not a string or if
        // channel_number is not an Int; absent keys give null.
        val data = metaDataRR.getValue("data") as Map<String?, *>
        epgId = data["epg_channel_id"] as String?
        val type = data["channel_type"] as String?
        channelNumberValue = data["channel_number"] as Int?
    }

    fun registerProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetChangedListeners.add(aListener)
    }

    fun notifyProgramListChanged() {
        val mainLooper = Looper.getMainLooper()
        // Called from any other thread, the method notifies no listener at all.
        if (mainLooper.thread == Thread.currentThread()) {
            programSetChangedListeners.forEach { listener -> listener.onProgramsUpdated(this) }
        }
    }

    fun unregisterProgramSetChangedListener(aListener: ProgramSetChangedListener) {
        programSetChangedListeners.remove(aListener)
    }

    override fun uniqueIdentifier(): Long {
        return numericChannelId
    }

    override fun toString(): String {
        return StringBuilder().append('(').append(epgId).append(") ").append(name).toString()
    }

    enum class PlaybackAccessStatus {
        PLAYABLE, NOT_PLAYABLE_ON_DEVICE, NOT_PURCHASED
    }

    interface ProgramSetChangedListener {
        fun onProgramsUpdated(channelMedia: ChannelMedia)
    }

    companion object {
        const val PROFILE_STRING: String = "http://xrtv.hbx.fi/a/profiles/media/channel/"
        const val PROFILE_STRING_V2: String = "http://api.hbx.fi/a/xrtv/profiles/media/channel/"
        /**
         * Matches a trailing "/ch-" plus digits at the end of the resource href.
         */
        private val CHANNEL_ID_PATTERN: Regex = Regex("/ch-(\\d+)$")

        fun setProgramContainer(channel: ChannelMedia): ProgramContainer {
            return ProgramContainer(channel.getChannelId())
        }
    }

    init {
        // The cast fails unless datalistTerm holds a string.
        channelTerm = channelMedia.getValue("datalistTerm") as String
        channelMedia.getResourcesByRel("xrtv:image").forEach { link ->
            val linkWithSelf = link.getLinkByRel("self")
            val linkName: String = linkWithSelf?.name ?: ""
            // matches needs the whole name to be exactly "large"; each such image sets the large
            // logo from its describes link, so the last one wins.
            if (linkName.matches("large".toRegex())) {
                val describes = link.getLinkByRel("describes")
                if (describes != null) {
                    channelLogoLargeUri = describes.href
                }
            }
        }
        val categoryResources = channelMedia.getResourcesByRel("xrtv:media-category")
        if (channelCategoryList.isEmpty()) {
            // Categories from embedded resources are their resource link hrefs.
            channelCategoryList = categoryResources.map { category -> category.resourceLink.href }.toSet()
        }
        previousProgramIndex = 0
        val href = resourceHref
        // An empty href skips parsing and gives -1 as the unique identifier.
        numericChannelId = if (0 < href.length) parseUniqueIdentifier(
            Companion.CHANNEL_ID_PATTERN,
            href
        ) else -1L
    }
}
