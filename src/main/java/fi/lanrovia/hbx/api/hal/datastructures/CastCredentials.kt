/*
 * Holds a cast access token with its type, scope, media type and lifetime, built either from a
 * JSON string or from a map of string properties.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.google.gson.Gson

data class CastCredentials(
    val access_token: String,
    val tokenType: String,
    val scope: String,
    val tokenMediaType: String,
    val expiresIn: Long
) {
    companion object {
        /**
         * Gson matches JSON keys to property names, so the expected keys are access_token,
         * tokenType and so on. Gson skips the constructor, so a missing key can leave a non-null
         * String property null.
         */
        fun fromJson(castCredentialsJson: String): CastCredentials {
            return Gson().fromJson(castCredentialsJson, CastCredentials::class.java)
        }

        /**
         * Reads snake_case keys, and a missing entry becomes "" or 0. For example, "expires_in" to
         * "3600" gives expiresIn 3600, while a non-numeric value throws NumberFormatException.
         */
        fun fromPropertiesMap(properties: Map<String, String>): CastCredentials {
            return CastCredentials(
                access_token = properties["access_token"] ?: "",
                tokenType = properties["token_type"] ?: "",
                scope = properties["scope"] ?: "",
                tokenMediaType = properties["token_media_type"] ?: "",
                expiresIn = properties["expires_in"]?.toLong() ?: 0L
            )
        }
    }
}
