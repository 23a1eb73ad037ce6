/*
 * Builds a submittable form from a HAL representation. fromReadableRepresentation pulls the
 * template, href, type, method and properties into a parcelable IntentFormData. The constructor
 * then turns the option maps found under the singleOptionsKey property into Option objects and
 * stores them on that same data object. A caller picks one option with setSelectedOption, which
 * sets the shared selectedOptionIndex, and toFormString merges the template with the chosen
 * option's value into a JSON string. putMapToForm and putMapToFormNotEncoded separately join a map
 * into key=value pairs for a request body.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.os.Parcel
import android.os.Parcelable
import android.util.Log

import com.fasterxml.jackson.core.JsonProcessingException
import com.google.common.base.Optional
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.JsonHelper

import java.io.Serializable
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.HashMap

abstract class IntentForm : Serializable, Cloneable {

    /**
     * writeToParcel and createFromParcel must keep the same field order: template, href, type,
     * method, properties, options.
     */
    data class IntentFormData(
            val template: Map<String, Any>,
            val href: String,
            val type: String,
            val method: String,
            val properties: Map<String, Any?>) : Serializable, Parcelable {
        /**
         * Declared in the body rather than the constructor, so it is left out of the data class
         * equals, hashCode and copy; the IntentForm constructor fills it.
         */
        var options: List<Option> = listOf()

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {

            out.writeMap(this.template)
            out.writeString(href)
            out.writeString(type)
            out.writeString(method)
            out.writeMap(properties)
            out.writeList(options)
        }

        /**
         * Android finds the Parcelable factory through this companion, which is named CREATOR.
         */
        companion object CREATOR : Parcelable.Creator<IntentFormData> {

            override fun createFromParcel(source: Parcel): IntentFormData {
                val template = mutableMapOf<String, Any>()
                source.readMap(template, null)
                // The casts assume writeToParcel wrote non-null strings, which holds because those
                // fields are non-nullable.
                val href = source.readString() as String
                val type = source.readString() as String
                val method = source.readString() as String
                val properties = mutableMapOf<String, Any?>()
                source.readMap(properties, null)
                val result = IntentFormData(template, href, type, method, properties)
                val options = mutableListOf<Option>()
                source.readList(options, null)
                // Assigned after construction because options is not a constructor parameter.
                result.options = options

                return result
            }

            override fun newArray(size: Int): Array<IntentFormData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * label and value must be strings, or the casts throw; href may be absent. A label of exactly
     * "network" gives type NETWORK, and any other label gives DEVICE.
     */
    open class Option(properties: Map<String, Any>) : Serializable {
        val label: String = properties.get(IntentForm.Option.KEY_LABEL) as String
        val value: String = properties.get(IntentForm.Option.KEY_VALUE) as String
        val href: String? = properties.get(IntentForm.Option.KEY_HREF) as String?
        val type: Type = if (LABEL_NETWORK == label) Type.NETWORK else Type.DEVICE

        enum class Type {
            NETWORK,
            DEVICE
        }

        companion object {

            const val KEY_LABEL = "label"

            const val KEY_VALUE = "value"

            const val KEY_HREF = "href"

            const val LABEL_NETWORK = "network"
        }
    }

    val formData: IntentFormData
    /**
     * The value -1 means nothing is selected, so selectedOption is absent.
     */
    var selectedOptionIndex: Int = -1

    /**
     * Writing selectedOptionIndex directly skips the range check in setSelectedOption, so an
     * out-of-range index throws here.
     */
    val selectedOption: Optional<Option>
        get() = if (selectedOptionIndex < 0) Optional.absent() else Optional.of<Option>(formData.options.get(selectedOptionIndex))

    val href: String
        get() = formData.href

    val type: String
        get() = formData.type

    val method: String
        get() = formData.method

    @Suppress("UNCHECKED_CAST") // fromReadableRepresentation keeps only map values
    val mProperties: Map<String, Map<String, Any?>>
        get() = formData.properties as Map<String, Map<String, Any?>>


    constructor(data: IntentFormData) {
        this.formData = data
        // Build the options from the maps listed under the single options key
        val optionsMap = (this.formData.properties.get(singleOptionsKey) as Map<String, Any?>?)
        val options = optionsMap?.get("options")?.let {
            val mapList: List<Map<*, *>> = if (it is List<*>) {
                val isMap = { item: Any? -> item is Map<*, *> }
                if (it.all(isMap)) {
                    @Suppress("UNCHECKED_CAST") // checked earlier
                    it as List<Map<*, *>>
                } else {
                    it.filterIsInstance<Map<*, *>>()
                }
            } else {
                listOf()
            }
            @Suppress("UNCHECKED_CAST")
            mapList.map { m -> createOptionFrom(m as Map<String, Any>) }
        } ?: listOf()
        // This mutates the IntentFormData that was passed in, so every holder of that object sees
        // the options.
        this.formData.options = options
    }

    /**
     * Subclasses override this to read options and write the selection under another key. It is
     * read during construction, so an override must not depend on subclass fields.
     */
    open val singleOptionsKey: String
        get() = "target"

    /**
     * Accepts only 0 to size-1; otherwise it throws and keeps the previous selection.
     */
    fun setSelectedOption(option: Int) {
        if (option < 0 || option >= formData.options.size) {
            throw IndexOutOfBoundsException("Invalid option index selected")
        }
        this.selectedOptionIndex = option
    }

    fun setSelectedOption(option: Option) {
        // Option does not override equals, so only the same instance taken from options matches.
        val optionIndex = formData.options.indexOf(option)
        if (optionIndex < 0) {
            throw IllegalArgumentException("The selected target is not present in this form.")
        }
        setSelectedOption(optionIndex)
    }

    /**
     * Shallow copy: the clone shares formData with the original but gets its own
     * selectedOptionIndex.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * Called once per option map from the IntentForm constructor, before subclass property
     * initializers have run.
     */
    open fun createOptionFrom(optionMap: Map<String, Any>): Option {
        return Option(optionMap)
    }

    open val options: List<Option>
        get() = formData.options

    /**
     * Example: template {"a":1}, selected value "n1" and key "target" give {"a":1,"target":"n1"}.
     * A template entry with the same key is overwritten. validateFormData only logs here. A
     * JsonProcessingException yields "", not null.
     */
    open fun toFormString(): String? {
        val jsonData = HashMap<String, Any>()
        jsonData.putAll(formData.template)

        if (selectedOption.isPresent) {
            jsonData[singleOptionsKey] = selectedOption.get().value
        }
        validateFormData(jsonData)

        var formStr = ""
        try {
            formStr = JsonHelper.getObjectMapper().writeValueAsString(jsonData)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }

        return formStr
    }

    override fun toString(): String {
        return toFormString() ?: ""
    }

    /**
     * Values are appended through toString without escaping; {a=1, b=x y} on an empty builder
     * gives "a=1&b=x y". '&' is added only when the builder already has content, so new pairs
     * continue existing text.
     */
    fun putMapToFormNotEncoded(jsonForm: MutableMap<String, *>, postData: StringBuilder) {
        for ((key, value1) in jsonForm) {
            if (postData.isNotEmpty()) {
                postData.append('&')
            }
            postData.append(key)
            postData.append('=')
            postData.append(value1)
        }
    }

    /**
     * Same joining, but keys and values are form-encoded in UTF-8; {b=x y} gives "b=x+y", and a
     * null value becomes "null".
     */
    fun putMapToForm(jsonForm: MutableMap<String, *>, postData: StringBuilder) {
        for ((key, value) in jsonForm) {
            if (postData.isNotEmpty()) {
                postData.append('&')
            }
            try {
                postData.append(URLEncoder.encode(key, "UTF-8"))
                postData.append('=')
                postData.append(URLEncoder.encode(value.toString(), "UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                Log.w(TAG, e.message)
            }

        }
    }

    /**
     * Returns false at the first template key missing from jsonData and logs it.
     */
    open fun validateFormData(jsonData: Map<String, Any>): Boolean {
        for (key in formData.template.keys) {
            if (!jsonData.containsKey(key)) {
                Log.w(TAG, "Form data does not contain template key: $key")
                return false
            }
        }
        return true
    }

    companion object {

        val TAG: String = IntentForm::class.java.simpleName
        const val KEY_TEMPLATE = "template"
        const val KEY_OPTIONS = "options"

        /**
         * The template keeps only entries with string keys and non-null values; properties keeps
         * only string-keyed entries whose values are maps. A non-map value becomes an empty map.
         * Example: properties {"target": {...}, "n": 5} keeps just "target". method, href and type
         * must be strings, or the casts throw.
         */
        fun fromReadableRepresentation(formRR: ReadableRepresentation): IntentFormData {
            val template = formRR.getValue(KEY_TEMPLATE, null)?.let{
                val mapOfWhatever = if (it is Map<*, *>) {
                    val isNotPair = { (key, value): Map.Entry<*, *> -> key !is String || value == null }
                    if (it.entries.all { entry -> !isNotPair(entry) }) {
                        it
                    } else {
                        Log.w("asMapOfType", "Type check failed, filtering map content")
                        it.filter { entry -> !isNotPair(entry) }
                    }
                } else {
                    emptyMap<String, Any?>()
                }
                @Suppress("UNCHECKED_CAST") // keys and values were checked above
                mapOfWhatever as Map<String, Any>
            } ?: emptyMap()

            val method = formRR.getValue("method") as String
            val href = formRR.getValue("href") as String
            val type = formRR.getValue("type") as String
            val properties = formRR.getValue("properties"
            )?.let{
                val mapOfMaps = if (it is Map<*, *>) {
                    val isNotPair = { (key, value): Map.Entry<*, *> -> key !is String || value !is Map<*, *> }
                    if (it.entries.all { entry -> !isNotPair(entry) }) {
                        it
                    } else {
                        Log.w("asMapOfType", "Type check failed, filtering map content")
                        it.filter { entry -> !isNotPair(entry) }
                    }
                } else {
                    emptyMap<String, Any?>()
                }
                @Suppress("UNCHECKED_CAST") // keys and values were checked above
                mapOfMaps as Map<String, Any?>
            } ?: emptyMap()

            val builder = StringBuilder()
            builder.append("template = ")
            builder.append(template)
            builder.append(", href = ")
            builder.append(href)
            builder.append(", type = ")
            builder.append(type)
            builder.append(", method = ")
            builder.append(method)
            builder.append(", properties = ")
            builder.append(properties)
            builder.toString()

            return IntentFormData(template, href, type, method, properties)
        }
    }
}
