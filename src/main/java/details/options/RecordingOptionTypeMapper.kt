package details.options

import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption

/**
 * Returns the option's type, the same field RecordingTargetTypeMapper returns.
 */
object RecordingOptionTypeMapper : (RecordingTargetOption) -> String {
    override fun invoke(p1: RecordingTargetOption): String {
        return p1.type
    }
}
