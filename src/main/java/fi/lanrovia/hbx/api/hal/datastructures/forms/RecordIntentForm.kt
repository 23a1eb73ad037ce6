/*
 * Models a record form whose options are RecordOption instances. It reads the list of required
 * fields from the form's JSON schema and picks out the first network-type option, if there is one.
 * Validation checks that every required field is present and that the selected option index is in
 * range. It does not apply the inherited validation.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log

import com.google.common.base.Optional
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

class RecordIntentForm(formRR: ReadableRepresentation) : IntentForm(fromReadableRepresentation(formRR)), Cloneable{

    companion object {
        private val recordLogTag = RecordIntentForm::class.java.simpleName
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super<IntentForm>.clone()
    }

    /**
     * Adds no behaviour to Option. It exists so this form's options can be told apart by type.
     */
    class RecordOption(properties: Map<String, Any>) : Option(properties)

    private var requiredFields : List<String> = listOf()
    val networkOption : Optional<RecordOption>

    init {
        /**
         * A missing schema or definitions entry leaves requiredFields empty. If definitions exists
         * but lacks mediaTargetAction or its required list, the cast throws.
         */
        val schemaMap = formRR.getValue("schema", emptyMap<String, Any>()) as Map<String, Any>?
        schemaMap?.let {
            val definitionsMap = schemaMap["definitions"] as Map<String, Any>?
            definitionsMap?. let {
                val recordDefinitionsMap = definitionsMap["mediaTargetAction"] as Map<String, Any>
                requiredFields = (recordDefinitionsMap["required"] as List<String>).toList()
            }
        }
        /**
         * Takes the first option whose type is NETWORK, or Optional.absent() if there is none.
         */
        val options = formData.options
        val recordOptions = options
                .filterIsInstance<RecordOption>()
                .asSequence()
        val foundOption = recordOptions
                .find { it.type == Option.Type.NETWORK }
        networkOption = Optional.fromNullable(foundOption)
    }

    /**
     * Options created through this override are RecordOption instances, which is what the
     * filterIsInstance call in init selects.
     */
    override fun createOptionFrom(optionMap: Map<String, Any>): Option {
        return RecordOption(optionMap)
    }

    /**
     * With 2 options, indexes 0 and 1 pass, while -1 or 2 fail. The first missing required field
     * stops the check.
     */
    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        requiredFields.forEach {
            if (!jsonData.containsKey(it)) {
                Log.e(recordLogTag, "Missing required field in form post: " + it)
                return false
            }
        }
        if (selectedOptionIndex < 0 || selectedOptionIndex >= formData.options.size) {
            Log.e(recordLogTag, "Selected option is invalid: " + selectedOptionIndex)
            return false
        }

        return true
    }
}
