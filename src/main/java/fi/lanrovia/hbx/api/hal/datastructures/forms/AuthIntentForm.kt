/*
 * Turns an API form that carries a JWT template into a form body with a signed assertion. The
 * constructor copies the template's payload and header maps. A caller then sets lockCode.
 * toFormString builds the token from those maps and signs it with the lock code when one is given.
 * It then places the token in the form's template data under the assertion key before encoding.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.impl.TextCodec

/**
 * Represents an JWT auth template obtained from the API
 */
class AuthIntentForm : IntentForm {

    /**
     * Stays null when the form has no assertion property, or when that property has no template.
     */
    private var template: Map<String, Any>? = null
    var payload: Map<String,Any>? = null
        private set
    var head: Map<String,Any>? = null
        private set
    var lockCode: String? = null

    constructor(formRR: ReadableRepresentation): super(IntentForm.fromReadableRepresentation(formRR)) {
        val assertionProperty = mProperties.get(KEY_ASSERTION) as Map<String, Any>?
        if(assertionProperty != null) {
            template = assertionProperty.get("template") as Map<String, Any>?
            if(template != null) {
                // The template must hold both payload and header as maps, otherwise the cast
                // throws; toMap stores copies rather than the template's own maps.
                payload = (template!!.get(KEY_PAYLOAD) as Map<String, Any>).toMap()
                head = (template!!.get(KEY_HEAD) as Map<String, Any>).toMap()
            }
        }
        // the key id must be present as a string
        val keyId = formRR.getValue(KEY_JWT_KEY_ID) as String
    }

    override fun toFormString(): String? {
        // builds the assertion JWT from the payload and header
        val claims = Jwts.claims(payload)

        val jBuilder = Jwts.builder()
                .setClaims(claims)

        // The header map is copied into a mutable map for the builder, and a null head gives an
        // empty header.
        jBuilder.setHeader((head ?: emptyMap()).toMutableMap())

        if(!lockCode.isNullOrEmpty()) {
            head?.let {
                // The header's alg value names the algorithm. The lock code is Base64-encoded
                // because this signWith overload reads its key as Base64 text.
                val algo = head!!.get(KEY_SIGNATURE_ALGORITHM) as String
                jBuilder.signWith(
                        SignatureAlgorithm.forName(algo),
                        TextCodec.BASE64.encode(lockCode))
            }
        }

        // Insertion order keeps the template's fields first, and the assertion entry replaces any
        // template value under the same key.
        val data = LinkedHashMap<String, Any>()
        data.putAll(formData.template)
        data[KEY_ASSERTION] = jBuilder.compact()

        validateFormData(data)
        var sBuilder = StringBuilder()
        putMapToForm(data, sBuilder)
        return sBuilder.toString()
    }

    override fun toString(): String {
        return super.toString()
    }

    /**
     * Checks that the lock code is set and the assertion field is present
     */
    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        if(lockCode == null) {
            Log.e(TAG, "Lock code is not set")
            return false
        }

        // TODO Better validation
        if (!jsonData.containsKey(KEY_ASSERTION)) {
            Log.w(TAG, "Form is missing assertion field: $KEY_ASSERTION")
            return false
        }

        return super.validateFormData(jsonData)
    }

    companion object {
        const val KEY_ASSERTION = "assertion"
        const val KEY_PAYLOAD = "payload"
        const val KEY_HEAD = "header"
        const val KEY_SIGNATURE_ALGORITHM = "alg"
        const val KEY_JWT_KEY_ID = "jwtKeyId"

        private val TAG = AuthIntentForm::class.java.simpleName
    }
}
