/*
 * Subscribe form that refuses to validate until a valid option index is selected. After that it
 * defers to the inherited validation.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class RecordSubscribeForm(formRR: ReadableRepresentation) : IntentForm(fromReadableRepresentation(formRR)), Cloneable{

    companion object {
        private val recordSubscribeLogTag = RecordSubscribeForm::class.java.simpleName
    }

    public override fun clone(): Any {
        return super<IntentForm>.clone()
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        // With 3 options, only indexes 0 to 2 pass.
        if (selectedOptionIndex < 0 || selectedOptionIndex >= options.size) {
            Log.e(recordSubscribeLogTag, "Selected option is invalid: " + selectedOptionIndex)
            return false
        }
        return super.validateFormData(jsonData)
    }

}
