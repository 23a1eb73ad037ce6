/*
 * Builds the JSON body of a purchase form whose credentials hold either a JWT signed with a lock
 * code or a voucher code. At construction it reads the assertion template (JWT header and claims
 * payload) and the product options from the inherited properties. Callers set a lock code or a
 * voucher code, and optionally a product index, before calling toFormString. toFormString copies
 * the inherited template, fills in the product and credentials, checks the result with
 * validateFormData and serializes it with the shared Jackson mapper.
 */
package fi.lanrovia.hbx.api.hal.datastructures.forms

import android.util.Log

import com.fasterxml.jackson.core.JsonProcessingException
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.hal.JsonHelper

import io.jsonwebtoken.Jwts
import io.jsonwebtoken.SignatureAlgorithm
import io.jsonwebtoken.impl.TextCodec

class PurchaseIntentForm(formRR: ReadableRepresentation) : IntentForm(fromReadableRepresentation(formRR)) {

    companion object {
        const val KEY_ASSERTION = "assertion"
        const val KEY_CREDENTIALS = "credentials"
        const val KEY_HEAD = "header"
        const val KEY_PAYLOAD = "payload"
        const val KEY_SIGNATURE_ALGORITHM = "alg"
        const val KEY_VOUCHER = "voucher"
        const val KEY_JWT_KEY_ID = "jwtKeyId"
        const val KEY_PRODUCT = "product"
        private val purchaseLogTag = PurchaseIntentForm::class.java.simpleName
    }

    /**
     * When this is non-blank it takes precedence over voucherCode in toFormString.
     */
    private var lockCode: String? = null
    private var voucherCode: String? = null
    /**
     * -1 means no product chosen. setSelectedProduct only stores indexes that fall inside
     * productOptions.
     */
    private var selectedProductIndex: Int = -1

    /**
     * The assertion.template map is required: if either level is missing, the cast of null to a
     * non-null Map throws during construction.
     */
    private val formTemplate = (mProperties[KEY_ASSERTION] as Map<String, Any>?)?.get("template") as Map<String, Any>

    /**
     * The claims payload is required as well. The JWT header on the next line is optional and
     * stays null when the template lacks it.
     */
    private val claimsPayload = formTemplate[KEY_PAYLOAD] as Map<String, Any>
    private val jwtHeader: Map<String, Any>? = formTemplate[KEY_HEAD] as Map<String, Any>?
    private val voucherPresent = mProperties.containsKey(KEY_VOUCHER)
    /**
     * Returns the header map exactly as read from the template; toFormString signs with a mutable
     * copy of it.
     */
    val head: Map<String, Any>?
        get() {
            return jwtHeader
        }

    /**
     * Null when the properties have no product entry, and an empty list when the product has no
     * options list. Otherwise it holds one Option per entry, built through createOptionFrom.
     */
    val productOptions: List<Option>? = let {
        val productMap = mProperties[KEY_PRODUCT] as Map<String, Any>?
        return@let productMap?.let {
            val optionsMap = productMap["options"] as List<Map<String, Any>>?
            val iso: MutableList<Option> = mutableListOf()
            optionsMap?.forEach {
                iso.add(createOptionFrom(it))
            }
            return@let iso.toList()
        }
    }

    /**
     * The non-null String cast enforces this: a null or non-string value makes construction throw.
     */
    init {
        // The form has to carry a JWT key id
        val jwtKeyId = formRR.getValue(KEY_JWT_KEY_ID) as String
    }

    /**
     * Reflects only whether the form properties carried a voucher key at construction, not whether
     * setVoucherCode was called.
     */
    fun hasVoucher(): Boolean {
        return voucherPresent
    }

    fun setLockCode(lockCode: String) {
        this.lockCode = lockCode
    }

    /**
     * Requires product options, since the !! throws when the form has no product entry. With 3
     * options, indexes 0 to 2 are stored and 3 or -1 returns false, leaving the earlier selection
     * in place.
     */
    fun setSelectedProduct(selection: Int): Boolean {
        if (selection < 0 || productOptions!!.size <= selection) {
            Log.w(purchaseLogTag, "Tried to set an invalid option")
            return false
        }

        selectedProductIndex = selection
        return true
    }

    fun setVoucherCode(voucherCode: String) {
        this.voucherCode = voucherCode
    }

    /**
     * Signs the payload with the lock code to build the assertion field, or uses the voucher code
     * when no lock code is set, and returns the stringified form data
     *
     * @return String representation of the form, or null if no credentials can be formed
     */
    override fun toFormString(): String? {
        val signedForm: MutableMap<String, Any?> = mutableMapOf()
        signedForm.putAll(formData.template)
        // With no selection, whatever the template holds under product is sent unchanged.
        if (selectedProductIndex != -1) {
            val product = productOptions!![selectedProductIndex].value
            signedForm[KEY_PRODUCT] = product
        }
        // The claims come straight from the template payload; nothing of the caller's input is
        // added to them.
        val claims = Jwts.claims(claimsPayload)

        val jwtBuilder = Jwts.builder()
                .setClaims(claims)
                .setHeader(jwtHeader?.toMutableMap() ?: mutableMapOf())
        // Signing needs a non-blank lock code and an alg entry in the header. Without these the
        // code falls back to the voucher branch.
        if (!lockCode.isNullOrBlank() && jwtHeader != null && jwtHeader.containsKey(KEY_SIGNATURE_ALGORITHM)) {
            val signatureAlgorithm = jwtHeader[KEY_SIGNATURE_ALGORITHM] as String
            // The algorithm is named by the header's alg value, and the key is the Base64 encoding
            // of the lock code text.
            jwtBuilder.signWith(SignatureAlgorithm.forName(signatureAlgorithm), TextCodec.BASE64.encode(lockCode))
            val assertion = mapOf(KEY_ASSERTION to jwtBuilder.compact())
            // A copy of the template's credentials map, so the template stays as it came.
            val creds = (signedForm[KEY_CREDENTIALS] as Map<String, Any>).toMutableMap()
            // Adds or replaces only the assertion entry, so other credential fields from the
            // template are kept.
            creds.putAll(assertion)
            signedForm[KEY_CREDENTIALS] = creds
        } else if (!voucherCode.isNullOrBlank()) {
            // The voucher code is non-blank here, so this map always has exactly one entry.
            val voucherMap = voucherCode?.let { mapOf(KEY_VOUCHER to it) } ?: mapOf()
            val creds = (signedForm[KEY_CREDENTIALS] as Map<String, Any>).toMutableMap()
            creds.putAll(voucherMap)
            signedForm[KEY_CREDENTIALS] = creds
        } else {
            return null // No sensible assertion can be formed
        }
        // Rejects forms whose credentials carry both or neither of assertion and voucher, for
        // example a template that already held a voucher before an assertion was added.
        if (!validateFormData(signedForm as Map<String, Any>)) {
            return null
        }
        val objectMapper = JsonHelper.getObjectMapper()
        var resultString: String? = null
        try {
            resultString = objectMapper.writeValueAsString(signedForm)
        } catch (e: JsonProcessingException) {
            e.printStackTrace()
        }
        return resultString
    }

    /**
     * Checks run in order: some code is set, a credentials map is present, and it holds exactly
     * one of voucher or assertion. Only then is the inherited validation applied.
     */
    override fun validateFormData(jsonData: Map<String, Any>): Boolean {
        if (Strings.isNullOrEmpty(lockCode) && Strings.isNullOrEmpty(voucherCode)) {
            Log.e(purchaseLogTag, "Lock or Voucher code is not set")
            return false
        }
        if (!jsonData.containsKey(KEY_CREDENTIALS)) {
            Log.w(purchaseLogTag, "Form is missing credentials field: $KEY_CREDENTIALS")
            return false
        }
        val credentials = jsonData[KEY_CREDENTIALS] as Map<String, Any>
        // Equal results mean both keys are present or both are absent, and either case is
        // rejected.
        if (credentials.containsKey(KEY_VOUCHER) == credentials.containsKey(KEY_ASSERTION)) {
            Log.w(purchaseLogTag, "Form is missing credentials data: $KEY_CREDENTIALS")
            return false
        }
        return super.validateFormData(jsonData)
    }
}
