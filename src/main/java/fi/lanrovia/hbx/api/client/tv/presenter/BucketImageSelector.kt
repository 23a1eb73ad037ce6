/*
 * Picks an image for a media bucket by walking its top hits in order and returning the first image
 * a selector finds. Program media go to the injectable selector and all other media to a default
 * MediaImageSelector.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

class BucketImageSelector @JvmOverloads constructor(private val programImageSelector: ImageSelector = MediaImageSelector())
    : ImageSelector {
    private val mediaImageSelector: ImageSelector = MediaImageSelector()

    /**
     * Untyped entry point required by ImageSelector; it delegates to the typed overload.
     */
    override fun apply(input: Any?): Any? = apply(input as MediaBucket?)


    fun apply(input: MediaBucket?): ImageSelector.ImageInfo? {
        if (input == null) {
            return null
        }

        input.topHitList.forEach {
            val result =  if (it is ProgramMedia) {
                programImageSelector.apply(it as Media)
            } else  {
                mediaImageSelector.apply(it as Media)
            }

            if (result != null) {
                return result as ImageSelector.ImageInfo
            }
        }

        return null
    }
}
