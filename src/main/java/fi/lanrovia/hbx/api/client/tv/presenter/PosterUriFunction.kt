/*
 * Picks a poster URI for a VodMedia item, for use as a Guava Function. It takes the href from the
 * media's image list when the list has entries, or the media's own posterHref when it is empty. It
 * then parses the href into a Uri, logs any parse failure and returns null.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.util.Log
import com.google.common.base.Function
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

object PosterUriFunction : Function<Any?, Uri?> {

  override fun apply(
      input: Any?): Uri? {
    var comImage: String? = null
    var posterUri: Uri? = null
    val media = input as VodMedia?
    if (media != null) {
      val images = media.images
      if (!images.isEmpty()) {
        // Uses the second poster image, otherwise ends with the last image of the list
        var count = 0
        for (imageMedia in images) {
          comImage = imageMedia.imageLinkHref
          // Each image overwrites comImage before this check, so the loop stops on the second
          // poster-profile match. For [poster A, banner B, poster C, D] it returns C. For [poster
          // A, banner B] it runs to the end and returns B.
          if (ImageMedia.PROFILE_STRING_POSTER == imageMedia.profileString || ImageMedia.PROFILE_STRING_POSTER_V2 == imageMedia.profileString) {
            count++
            if (count > 1) {
              break
            }
          }
        }
      } else {
        comImage = media.posterHref
      }
    }
    // A null input, or a null href, skips parsing and returns null.
    if (comImage != null) {
      try {
        posterUri = Uri.parse(comImage)
      }
      catch (e: Exception) {
        Log.w(VodPresenter.TAG, "Failed to parse poster URI $comImage", e)
      }

    }
    return posterUri
  }
}
