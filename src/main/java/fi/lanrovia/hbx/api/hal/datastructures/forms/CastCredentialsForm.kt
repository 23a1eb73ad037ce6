/*
 * Intent form built from an API representation whose single-choice options are keyed by device,
 * starting with the first option selected.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import java.io.Serializable

class CastCredentialsForm(formRR: ReadableRepresentation) : IntentForm(IntentForm.fromReadableRepresentation(formRR)), Serializable {

    init {
        selectedOptionIndex = 0
    }

    override val singleOptionsKey: String
        get() = "device"

}
