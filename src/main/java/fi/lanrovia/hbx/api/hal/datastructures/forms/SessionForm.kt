/*
 * Builds the JSON body for a session form that extends, bookmarks or expires a session, with one
 * caller-set value. The form type is worked out once, at construction, from the inherited form
 * type text. toFormString copies the template and puts the value under length for EXTEND, or under
 * position for BOOKMARK and EXPIRE. It returns null when no value has been set.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import com.fasterxml.jackson.core.JsonProcessingException
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.JsonHelper

import java.io.Serializable
import java.util.HashMap

class SessionForm(formRR: ReadableRepresentation) : IntentForm(fromReadableRepresentation(formRR)), Serializable {

    companion object {
        /**
         * Each rel contains the word that init matches to pick the FormType.
         */
        const val HAL_KEY_EXTEND_FORM = "xrtv:extend-form"
        const val HAL_KEY_BOOKMARK_FORM = "xrtv:bookmark-form"
        const val HAL_KEY_EXPIRE_FORM = "xrtv:expire-form"
    }

    enum class FormType {
        EXTEND,
        BOOKMARK,
        EXPIRE
    }

    private var value: String? = null
    private var formType: FormType? = null

    init {
        val formRel = formData.type
        var formType: FormType? = null
        // Matching is by substring in the order bookmark, expire, extend, so the first match wins.
        // A type naming none of these leaves formType null.
        if (formRel.contains("bookmark")) {
            formType = FormType.BOOKMARK
        }
        else if (formRel.contains("expire")) {
            formType = FormType.EXPIRE
        }
        else if (formRel.contains("extend")) {
            formType = FormType.EXTEND
        }
        this.formType = formType
    }

    fun setValue(value: String) {
        this.value = value
    }

    override fun toFormString(): String? {
        val value = this.value ?:
                // Nothing to submit without a value
                return null
        val formJsonMap: MutableMap<String, Any> = HashMap()
        formJsonMap.putAll(formData.template)

        // With a null formType, the value is not placed in the body, and the template is sent as
        // it is.
        formType?.let {
            when (it) {
                SessionForm.FormType.EXTEND -> {
                    formJsonMap.put("length", value)
                }
                SessionForm.FormType.BOOKMARK -> {
                    formJsonMap.put("position", value)
                }
                SessionForm.FormType.EXPIRE -> {
                    formJsonMap.put("position", value)
                }
            }
        }

        validateFormData(formJsonMap)

        val objectMapper = JsonHelper.getObjectMapper()

        var resultString : String? = null
        try {
            resultString = objectMapper.writeValueAsString(formJsonMap)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }
        return resultString
    }

    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        // A null or empty value fails before the inherited checks run.
        if(value == null || value!!.isEmpty()) {
            return false
        }

        return super.validateFormData(jsonData)

    }
}
