/*
 * Collects device property values and encodes them as a JSON Patch request body. setProperty
 * checks each value against the form's constraints for that property and stores it. toFormString
 * then turns every stored value into an add operation, in insertion order, and serializes the list
 * with the shared object mapper.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.JsonHelper
import java.io.Serializable
import java.util.LinkedList

class DeviceForm(formRR: ReadableRepresentation) : IntentForm(IntentForm.fromReadableRepresentation(formRR)),
        Serializable {

    internal enum class PatchFormat {
        JSON_PATCH
    }

    /**
     * Keeps insertion order; setting a property again replaces its value but keeps its first
     * position.
     */
    var values = LinkedHashMap<String, String>()

    init {
        if (formData.type.contains("json-patch+json")) {
            val patchFormat = PatchFormat.JSON_PATCH
        }
    }

    // TODO Validation with required parameter. Listener when it fails, optional listener when it succeeds?
    // TODO Constraint check
    override fun toFormString(): String? {
        var jsonStr: String? = null
        val jsonList = LinkedList<Map<String, String>>()
        // For values {name=TV} with no path constraint, this yields {op=add, path=/name,
        // value=TV}.
        for ((prop, value) in values) {
            val entry = mutableMapOf(
                    "op" to "add",
                    "path" to (mProperties[prop]?.get("path") as String? ?: "/$prop"),
                    "value" to value)
            jsonList.add(entry)
        }
        // An empty map still serializes to an empty JSON array.
        if (values.isEmpty()) {
            Log.w(TAG, "Form data not set!")
        }
        val mapper = JsonHelper.getObjectMapper()
        try {
            jsonStr = mapper.writeValueAsString(jsonList)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }

        // Null only when serialization failed.
        return jsonStr
    }

    /***
     *
     * @return true if the property was set ok, false if constraint check failed
     */
    fun setProperty(property: String, value: String): Boolean {
        var value = value
        // Properties that are not in the form's property list are rejected.
        val constraint = mProperties[property]
        if (constraint == null) {
            return false
        } else {
            val pattern = constraint[VALIDATION_PATTERN] as String?
            if (pattern != null) {
                // matches needs the whole value to fit the pattern, not just a part of it.
                if (!value.matches(pattern.toRegex())) {
                    IntentForm.TAG
                    return false
                }
            }
            val maxlength = constraint[VALIDATION_MAX_LENGTH] as Int?
            if (maxlength != null) {
                val maxLength = maxlength.toInt()
                // Values that are too long are cut rather than rejected: maxlength 4 turns abcdef
                // into abcd, and the call still returns true.
                if (value.length > maxLength) {
                    value = value.substring(0, maxLength)
                }
                values[property] = value
            } else {
                values[property] = value
            }
            return true
        }
    }

    companion object {

        const val VALIDATION_PATTERN = "pattern"
        const val VALIDATION_MAX_LENGTH = "maxlength"
        const val PROPERTY_NAME = "name"
        const val PROPERTY_MAC = "mac"
        const val PROPERTY_FIRMWARE = "firmware"
        const val PROPERTY_MODEL = "model"
    }
}
