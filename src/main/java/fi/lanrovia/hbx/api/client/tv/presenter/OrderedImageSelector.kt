/*
 * Chains image selectors: each is tried in the given order, and the first non-null image wins; if
 * none gives one, the result is null.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import com.google.common.collect.ImmutableList

class OrderedImageSelector(selectors: Collection<ImageSelector>) : ImageSelector {
    /**
     * Copied at construction, so later edits to the caller's collection don't change the order.
     */
    private val selectors: ImmutableList<ImageSelector> =
        ImmutableList.copyOf<ImageSelector>(selectors)

    override fun apply(input: Any?): ImageSelector.ImageInfo? {
        for (selector in selectors) {
            val image: ImageSelector.ImageInfo? = selector.apply(input) as ImageSelector.ImageInfo?

            if (image != null) {
                return image
            }
        }

        return null
    }
}
