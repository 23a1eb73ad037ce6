package details.options

import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption

/**
 * Lets the option's type be passed wherever a (RecordingTargetOption) -> String is expected.
 */
object RecordingTargetTypeMapper : (RecordingTargetOption) -> String {
    override fun invoke(p1: RecordingTargetOption): String {
        return p1.type
    }
}
