/*
 * Function object that maps a recording target option to its target string.
 */
package details.options

import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption

object RecordingOptionTargetMapper : (RecordingTargetOption) -> String {
    override fun invoke(p1: RecordingTargetOption): String {
        return p1.target
    }
}
