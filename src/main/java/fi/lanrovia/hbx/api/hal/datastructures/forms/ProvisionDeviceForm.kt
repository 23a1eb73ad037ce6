/*
 * Specializes IntentForm for provisioning a device. Options are read from the "device" property,
 * and the first option is preselected at construction. The form JSON carries the chosen value
 * under "device", plus an optional identifier.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.JsonHelper

import java.io.Serializable
import java.util.HashMap

class ProvisionDeviceForm : IntentForm, Serializable {

    var identifier: String? = null

    constructor(formRR: ReadableRepresentation) : super(IntentForm.fromReadableRepresentation(formRR)) {
        // This sets the index directly, so it gets no range check; toFormString then calls
        // selectedOption.get() on the first option.
        selectedOptionIndex = 0
    }

    override val singleOptionsKey: String
        get() = PROPERTY_DEVICE

    /**
     * Example: template {"a":1}, option value "d1" and identifier "abc" give
     * {"a":1,"device":"d1","identifier":"abc"}. A null identifier leaves that key out.
     */
    override fun toFormString(): String? {
        val jsonData = HashMap<String, Any>()
        jsonData.putAll(formData.template)
        jsonData.put(singleOptionsKey, selectedOption.get().value)
        if(null != identifier) jsonData.put(PROPERTY_IDENTIFIER, identifier as String)
        validateFormData(jsonData)

        var formStr = ""

        try {
            formStr = JsonHelper.getObjectMapper().writeValueAsString(jsonData)

        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }

        return formStr
    }

    companion object {

        const val PROPERTY_DEVICE = "device"
        const val PROPERTY_IDENTIFIER = "identifier"
    }
}
