/*
 * Shows MediaProvider items as Leanback ImageCardView cards with the provider name as the title
 * and its logo as the main image. onCreateViewHolder fixes the card size, background colours and a
 * CENTER scale type, and keeps the card width in the holder. Binding then loads the logo through
 * Glide with a width parameter derived from that width.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider

class ProviderPresenter : Presenter() {

  /**
   * cardWidth is kept so each bind can compute the logo width parameter without reading resources
   * again.
   */
  class ProviderViewHolder(val cardView: ImageCardView, val cardWidth: Int) : ViewHolder(cardView)

  override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
    val cardView = ImageCardView(parent.context)
    val resources = parent.resources
    val cardWidth = resources.getDimensionPixelSize(R.dimen.tv_provider_card_width)
    val cardHeight = resources.getDimensionPixelSize(R.dimen.tv_provider_card_height)

    val backgroundColor = ContextCompat.getColor(parent.context, R.color.tv_card_background)
    cardView.setBackgroundColor(backgroundColor)
    cardView.findViewById<View>(R.id.info_field).setBackgroundColor(backgroundColor)

    cardView.setMainImageDimensions(cardWidth, cardHeight)
    cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_provider_card_background))
    cardView.mainImageView.scaleType = ImageView.ScaleType.CENTER
    return ProviderViewHolder(cardView, cardWidth)
  }

  override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
    with (viewHolder as ProviderViewHolder){
      // A null item clears the title, content and image so a recycled card shows nothing stale.
      val provider = item as MediaProvider?
      if(provider != null) {
        cardView.titleText = provider.name
        cardView.contentText = ""

        val logoUrl = provider.logoUri
        if(logoUrl != null) {
          // Add image width query param
          val uri = Uri
              .parse(logoUrl)
              .buildUpon()
              .appendQueryParameter("width", (cardWidth.toDouble() * 0.75).toString())
              .build()
          Glide.with(cardView.context).load(uri).into(cardView.mainImageView)
        } else {
          // Clearing the request stops an earlier logo from loading into a recycled card.
          Glide.clear(cardView.mainImageView)
          cardView.mainImage = null
        }

      } else {
        Glide.clear(cardView.mainImageView)
        cardView.mainImage = null
        cardView.titleText = ""
        cardView.contentText = ""
      }
    }
  }

  /**
   * Every bind overwrites all fields, so nothing needs releasing here.
   */
  override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    // Nothing to do here
  }
}
