/*
 * Builds the JSON body for registering a cast device. The body holds the inherited template plus
 * the caller-set name and model and the value of the chosen platform option. toFormString returns
 * null in four cases: no option is selected, the option has no value, validation fails, or
 * serialization throws.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log

import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.JsonHelper

import java.io.Serializable
import java.util.HashMap

/**
 * Form for registering a cast device with a name, a model and a platform option
 */
class RegisterCastDeviceForm(formRR: ReadableRepresentation) : IntentForm(fromReadableRepresentation(formRR)), Serializable {

    var name : String = ""
    var model : String = ""

    /**
     * Names platform as the key for this form's single choice of option.
     */
    override val singleOptionsKey: String
        get() = "platform"

    init {
        // Starts with nothing selected, so toFormString returns null until a caller picks an
        // option.
        selectedOptionIndex = -1
    }

    override fun toFormString(): String? {
        val formJsonMap = HashMap<String, Any>()
        formJsonMap.putAll(formData.template)

        formJsonMap.put("name", name)
        formJsonMap.put("model", model)

        // getOrNull turns the -1 default, or any out-of-range index, into null instead of
        // throwing.
        val selectedOption  = options.getOrNull(selectedOptionIndex)
        selectedOption?.let {
            val selectedOptionValue = selectedOption.value
            selectedOptionValue?.let {
                formJsonMap.put("platform", selectedOptionValue)

                // Invalid data is not serialized; null is returned instead.
                if (!validateFormData(formJsonMap)) {
                    return null
                }

                val objectMapper = JsonHelper.getObjectMapper()

                var resultString: String? = null
                try {
                    // A JsonProcessingException is only printed, so the method then returns null.
                    resultString = objectMapper.writeValueAsString(formJsonMap)
                } catch (e: JsonProcessingException) {
                    e.printStackTrace()
                }
                return resultString
            }
        }

        return null
    }

    companion object {
        /**
         * Allows letters of any script, digits, spaces and _ - . , : ; characters. For example,
         * "Living room TV" matches, while "TV#1" fails on the #.
         */
        private val NAME_PATTERN = "[\\p{L}0-9 _\\-.,:;]{0,50}".toRegex()
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        // The empty and length checks come before the pattern check, so an empty name is rejected
        // even though the pattern's {0,50} would accept it.
        if (name.isEmpty() || name.length > 50) {
            return false
        }
        if (!NAME_PATTERN.matches(name)) {
            Log.e("validateForm", "Device name does not match " + NAME_PATTERN)
            return false
        }
        // The model has a length limit of 1 to 80 characters but no character pattern.
        if (model.isEmpty() || model.length > 80) {
            return false
        }

        return super.validateFormData(jsonData)
    }
}
