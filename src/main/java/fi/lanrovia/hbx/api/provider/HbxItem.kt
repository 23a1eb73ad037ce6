package fi.lanrovia.hbx.api.provider

import fi.lanrovia.hbx.api.hal.datastructures.HalResource

open class HbxItem : HalResource() {
    companion object {

        const val KEY_FAVORITE: String = "favorite"
        const val KEY_HEADLINE: String = "headline"
        const val KEY_INTERVAL: String = "interval"
        const val KEY_OFFSET: String = "offset"
        const val KEY_ORDER: String = "order"
        const val KEY_PURCHASED: String = "purchased"
        const val KEY_SELECTED_CATEGORIES: String = "selectedCategories"
        const val KEY_SELECTED_PROVIDERS: String = "selectedProviders"
        const val PREFIX_CATEGORY: String = "ct-"
        const val PREFIX_PROVIDER: String = "pv-"

        /**
         * Converts a comma separated string of node ids to an array of strings,
         * prepending the prefix to each of the elements. Trailing empty elements are dropped.
         *
         * @param collectionString Comma separated node ids.
         * The parameter may contain null value (as string), which is handled as no value.
         * @param aPrefix Prefix to append to the beginning of the individual elements.
         * When in doubt, use one of the public "PREFIX_*" constants.
         * @return Array of strings that are prepended to the parameter values
         */
        fun collectionStringToArrayWithOptionalPrefix(collectionString: String?, aPrefix: String?): Array<String> {
            // The literal text "null" is treated like a missing value, so a serialized null never
            // becomes a prefixed id.
            if (collectionString == null || "null" == collectionString) {
                return emptyArray()
            }
            // A null prefix leaves the ids unchanged.
            val prefix = aPrefix ?: ""
            // Only trailing empty elements are dropped; an empty element in the middle stays and
            // still gets the prefix. For "12,34," with prefix "ct-" the result is ["ct-12",
            // "ct-34"].
            val ids = collectionString.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (i in ids.indices) {
                ids[i] = prefix + ids[i]
            }
            return ids
        }
    }
}
