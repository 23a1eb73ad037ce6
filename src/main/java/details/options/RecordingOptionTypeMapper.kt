/*
 * Function object mapping a recording target option to its nullable form option type, returned
 * unchanged.
 */
package details.options

import fi.lanrovia.hbx.api.client.ui.details.RecordingTargetOption
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm

object RecordingOptionTypeMapper : (RecordingTargetOption) -> IntentForm.Option.Type? {
    override fun invoke(p1: RecordingTargetOption): IntentForm.Option.Type? {
        return p1.type
    }
}
