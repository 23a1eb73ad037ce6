/*
 * A VodPresenter whose cards use the recommended-card height and width dimensions. It also exposes
 * PosterUriFunction as its image selector.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.annotation.TargetApi
import android.net.Uri
import android.os.Build
import android.view.ViewGroup
import com.google.common.base.Function
import fi.lanrovia.hbx.api.client.R

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class RecommendedVodMediaPresenter : VodPresenter() {

  override fun getHeight(parent: ViewGroup): Int {
    return parent.resources.getDimensionPixelSize(R.dimen.tv_recommended_card_height)
  }

  override fun getWidth(parent: ViewGroup): Int {
    return parent.resources.getDimensionPixelSize(R.dimen.tv_recommended_card_width)
  }

  companion object {
    /**
     * Points at the shared PosterUriFunction object, which picks the second poster image.
     */
    val IMAGE_SELECTOR: Function<Any?, Uri?> = PosterUriFunction
  }
}
