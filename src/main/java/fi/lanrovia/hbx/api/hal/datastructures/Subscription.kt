package fi.lanrovia.hbx.api.hal.datastructures

import android.content.Context
import com.google.common.base.Preconditions
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService

/**
 * Responsible for all types of recordings (real or planned) including auto-recordings
 *
 */
class Subscription : HalResource {

    // class of this subscription
    enum class Type {
        AUTO_RECORDED, // automatically recorded based on specified criteria (channel,..) // HalResource's resourceName = 'autorecord-channel'
        SCHEDULED, // explicitly user-scheduled recordings (rec specified) // HalResource's resourceName = 'favorite-schedule'
        RECORDED, // finished user-defined recordings // HalResource's resourceName = 'favorite-record'
    }

    // short description for subscription (not necessarily the same as content name for AUTO types)
    val name: String

    // recording-link or null if recording doesn't exist yet
    // valid for type=SCHEDULED and type=RECORDED
    val recordingLink: Link?

    // location where the recording will be saved, e.g. fte
    // valid for type=AUTO_RECORDED
    val recordLocation: Link?

    // kind of this subscription
    val type: Type

    /**
     * Built from a link alone, so only the title is known; recordingLink and recordLocation stay
     * null even for types where they would apply.
     */
    constructor(halLink: Link) : super(halLink) {
        name = halLink.title
        this.recordingLink = null
        this.recordLocation = null
        // The type comes only from the resource link's name; any other name, or a missing link,
        // throws instead of picking a default.
        type = if (this.resourceLink?.name == AUTO_RECORDED_RESOURCE_NAME) Type.AUTO_RECORDED
        else if (this.resourceLink?.name == SCHEDULED_RESOURCE_NAME) Type.SCHEDULED
        else if (this.resourceLink?.name == RECORDED_RESOURCE_NAME) Type.RECORDED
        else throw IllegalArgumentException("Unknown resource name: ${this.resourceLink?.name}")
    }

    /**
     * Built from a full representation, so both optional links are read; each is null when the rel
     * is absent.
     */
    constructor(halResource: ReadableRepresentation) : super(halResource) {
        // The "name" property must be present and a String, otherwise the cast throws.
        name = halResource.properties.get(PROPERTY_NAME) as String
        this.recordingLink = halResource.getLinkByRel(REL_RECORDING_MEDIA)
        this.recordLocation = halResource.getLinkByRel(REL_RECORD_LOCATION)
        type = if (this.resourceLink?.name == AUTO_RECORDED_RESOURCE_NAME) Type.AUTO_RECORDED
        else if (this.resourceLink?.name == SCHEDULED_RESOURCE_NAME) Type.SCHEDULED
        else if (this.resourceLink?.name == RECORDED_RESOURCE_NAME) Type.RECORDED
        else throw IllegalArgumentException("Unknown resource name: ${this.resourceLink?.name}")
    }

    /**
     * Null when there is no record location, which the link-only constructor always gives.
     */
    fun getReadableRecordLocation(): String? = recordLocation?.title

    fun getReadableType(context: Context): String {
        Preconditions.checkNotNull(context)
        // AUTO_RECORDED maps to an empty string, so callers get "" rather than null for that type.
        return when (type) {
            Type.AUTO_RECORDED -> ""
            Type.SCHEDULED -> StringService.getText(context, R.string.recordings_do_not_always_save)
            Type.RECORDED -> StringService.getText(context, R.string.general_remove)
        }
    }

    // if the subscription has a viable record-location
    fun hasRecordLocation() = recordLocation != null

    // if the subscription can be canceled/removed
    fun isDeletable() = type == Type.SCHEDULED || type == Type.RECORDED

    companion object{
        // subscription profile types
        const val PROFILE_STRING_SCHEDULE = "http://api.provider.example/a/xrtv/profiles/subscription/schedule/"
        const val PROFILE_STRING_AUTO_RECORDED = "http://api.provider.example/a/xrtv/profiles/auto_recorded/schedule/"

        // resource names - strings responsible for distinguishing the RecordType
        private val AUTO_RECORDED_RESOURCE_NAME = "autorecord-channel"
        private val SCHEDULED_RESOURCE_NAME = "favorite-schedule"
        private val RECORDED_RESOURCE_NAME = "favorite-record"
        // rel names
        private val REL_RECORDING_MEDIA ="xrtv:media-recording"
        private val REL_RECORD_LOCATION = "xrtv:record-location"

        // other string constants used to identify or find stuff
        private val PROPERTY_NAME = "name"
    }
}
