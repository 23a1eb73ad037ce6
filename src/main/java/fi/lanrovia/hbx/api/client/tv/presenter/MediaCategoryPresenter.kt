/*
 * Shows MediaCategory items as focusable ImageCardViews with the category name and a
 * center-cropped poster loaded by Glide. The card and its info field switch between a normal and a
 * selected background color whenever selection changes. Those colors are resolved again on each
 * onCreateViewHolder into presenter fields shared by every card, and the overridden setSelected
 * reads them from there. Binding sets the category; unbinding does nothing.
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
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory

class MediaCategoryPresenter : Presenter() {
    /**
     * -1 until the first onCreateViewHolder resolves the real colors.
     */
    private var backgroundColor = -1
    private var selectedBackgroundColor = -1

    inner class MediaCategoryViewHolder(private val cardView: ImageCardView) : ViewHolder(cardView) {
        fun setMediaCategory(mediaCategory: MediaCategory?) {
            if (mediaCategory == null) {
                cardView.titleText = ""
                cardView.setMainImage(null)
            } else {
                cardView.titleText = mediaCategory.name
                // A missing poster cancels any pending load and clears the image.
                if (mediaCategory.posterHref == null) {
                    Glide.clear(cardView.mainImageView)
                    cardView.setMainImage(null)
                } else {
                    // mainImageView.width is the view's laid-out width, which is 0 before the
                    // first layout, so an early bind requests width=0.
                    val uri = Uri.parse(mediaCategory.posterHref).buildUpon()
                            .appendQueryParameter("width", cardView.mainImageView.width.toString())
                            .build()
                    Glide.with(cardView.context)
                            .load(uri)
                            .centerCrop()
                            .into(cardView.mainImageView)
                }
            }
        }

    }

    /**
     * Both the card and its info field are painted so they always match.
     */
    private fun updateCardBackgroundColor(cardView: ImageCardView, selected: Boolean) {
        val color: Int = if (selected) selectedBackgroundColor else backgroundColor
        cardView.setBackgroundColor(color)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(color)
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        backgroundColor = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        selectedBackgroundColor = ContextCompat.getColor(parent.context, R.color.tv_card_background_selected)
        // The color is updated before super.setSelected, each time leanback changes selection.
        val cardView: ImageCardView = object : ImageCardView(parent.context) {
            override fun setSelected(selected: Boolean) {
                updateCardBackgroundColor(this, selected)
                super.setSelected(selected)
            }
        }
        // Focusable in both modes so the card can be selected with D-pad and touch.
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true
        cardView.setBackgroundColor(backgroundColor)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(backgroundColor)
        cardView.mainImageView.setBackgroundColor(
                ContextCompat.getColor(parent.context, R.color.tv_media_category_card_background)
        )
        // The main image size comes from resources, not from constructor arguments as in the other
        // card presenters.
        cardView.setMainImageDimensions(
                parent.resources.getDimensionPixelSize(R.dimen.tv_media_category_card_width),
                parent.resources.getDimensionPixelSize(R.dimen.tv_media_category_card_height)
        )
        cardView.mainImageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return MediaCategoryViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val mediaCategory: MediaCategory = item as MediaCategory
        val mediaCategoryViewHolder: MediaCategoryViewHolder = viewHolder as MediaCategoryViewHolder
        mediaCategoryViewHolder.setMediaCategory(mediaCategory)
    }

    /**
     * Nothing is reset on unbind; title and poster stay until the next bind.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
