/*
 * Builds an Entitlement value from a HAL ReadableRepresentation by reading three string properties
 * by name, each defaulting to an empty string when absent.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

/**
 * DATA CLASS representing the Entitlement resource in HAL API
 */
data class Entitlement(val lastEnabled: String, val deviceUniqueIdentifier: String, val lastRegistered: String) {

    companion object {
        fun fromRR(entitlementRR: ReadableRepresentation): Entitlement {

            // The cast to String still throws if a property is present but holds a non-string
            // value.
            val lastEnabled = entitlementRR.getValue("lastEnabled", "") as String
            val lastRegistered = entitlementRR.getValue("lastRegistered", "") as String
            val deviceUniqueIdentifier = entitlementRR.getValue("deviceUniqueIdentifier", "") as String
            return Entitlement(lastEnabled = lastEnabled, deviceUniqueIdentifier = deviceUniqueIdentifier, lastRegistered = lastRegistered)
        }
    }
}
