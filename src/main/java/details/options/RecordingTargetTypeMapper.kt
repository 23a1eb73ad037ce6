/*
 * Function object returning the nullable form option type of a recording target option, without
 * any conversion.
 */
package details.options

import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm

object RecordingTargetTypeMapper : (RecordingTargetOption) -> IntentForm.Option.Type? {
    override fun invoke(p1: RecordingTargetOption): IntentForm.Option.Type? {
        return p1.type
    }
}
