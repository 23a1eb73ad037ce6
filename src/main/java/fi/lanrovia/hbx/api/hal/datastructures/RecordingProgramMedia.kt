/*
 * Models a recorded program, read from a HAL representation, that can be cast. The init block
 * reads the subscription form and clip sessions. setLinks captures the playback-session and
 * media-channel links. The playback link then drives getCastHref, isCastAvailable and isRecording.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.forms.RecordSubscribeForm

class RecordingProgramMedia(mediaItem: ReadableRepresentation) : ProgramMedia(mediaItem), CastableMedia  {

    var playbackLink: Link? = null
    private var mOriginalChannel: Link? = null
    var sessions: List<Session> = emptyList()

    var favoriteForm: RecordSubscribeForm? = null

    override val typeString: String
        get() = "recording"

    override fun requiresSession() = true

    /**
     * Takes the numeric id from the resource href through RE_UNIQUE_IDENTIFIER; for example, an
     * href ending in /rc-42 matches and captures 42.
     */
    override fun parseId(): Long {
        return Media.parseUniqueIdentifier(RE_UNIQUE_IDENTIFIER, this.resourceHref)
    }

    // Resolve playback hyperlink
    override fun getCastHref(): String? = if (hasPlaybackLink()) playbackLink?.href else null

    /**
     * Falls back to an empty name when setLinks saw no media-channel link or that link has no
     * title.
     */
    val originalChannelName: String
        get() = mOriginalChannel?.title ?: ""

    override fun isRecording(): Boolean = hasPlaybackLink() || hasRecordingLink()

    init {

        // Read the record subscription form
        mediaItem.getResourcesByRel("xrtv:record-subscription-form")?.takeIf { it.size > 0 }?.get(0)?.let {
            // Only the first resource under this rel is used; when there is none, favoriteForm
            // stays null.
            favoriteForm = RecordSubscribeForm(it)
        }

        // Read in recording session information
        sessions = mediaItem.getResourcesByRel("xrtv:session")?.map { HalObjectInstantiator.getObjectFromReadableRepresentation(it) as Session } ?: emptyList()
    }

    fun hasPlaybackLink(): Boolean {
        return playbackLink != null
    }

    override val isCastAvailable: Boolean get() = getCastHref() != null

    companion object {
        const val PROFILE_STRING_V2 = "http://api.hbx.fi/a/xrtv/profiles/media/recording/"
        const val PROFILE_STRING = "http://xrtv.hbx.fi/a/profiles/media/recording/"
        val RE_UNIQUE_IDENTIFIER = "/rc-(\\d+)\$".toRegex()
    }

    override fun setLinks(links: List<Link>) {
        // A media-channel link sets both channelLink and mOriginalChannel, and mOriginalChannel
        // feeds originalChannelName.
        val filteredLinks = links.takeKeys(listOf("xrtv:media-channel", "xrtv:playback-session")) { _links -> _links.forEach { link -> when (link.rel) { "xrtv:playback-session" -> playbackLink = link; "xrtv:media-channel" -> channelLink = link.apply { mOriginalChannel = link }} } }
        super.setLinks(filteredLinks)
    }
}
