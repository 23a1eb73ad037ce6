/*
 * Shows TVLink items as ImageCardViews with a drawable resource image, a title and a subtitle, and
 * reports card clicks with the holder to an optional LinkClickListener. Card image size comes from
 * dimension resource ids given at construction. Images are centered inside without upscaling.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink

/**
 * itemWidth and itemHeight are dimension resource ids, not pixels; they are resolved in
 * onCreateViewHolder.
 */
class LinkPresenter(
        @param:DimenRes @field:DimenRes private val itemWidth: Int,
        @param:DimenRes @field:DimenRes private val itemHeight: Int
) : Presenter() {
    inner class LinkViewHolder(view: View?) : ViewHolder(view) {
        var link: TVLink? = null
    }

    /**
     * Read at click time, so replacing it also affects cards that are already bound.
     */
    private var clickListener: LinkClickListener? = null

    fun setLinkClickListener(listener: LinkClickListener?) {
        clickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val res = parent.resources
        val cardView: ImageCardView = ImageCardView(parent.context)
        val bg = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(bg)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(bg)
        val image: ImageView = cardView.mainImageView
        image.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // Width uses getDimensionPixelSize, which rounds, and height uses getDimensionPixelOffset,
        // which truncates, so the two can differ by a pixel of rounding.
        cardView.setMainImageDimensions(
                res.getDimensionPixelSize(itemWidth),
                res.getDimensionPixelOffset(itemHeight)
        )
        return LinkViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val cardView: ImageCardView = viewHolder.view as ImageCardView
        val link: TVLink = item as TVLink
        val linkViewHolder: LinkViewHolder = viewHolder as LinkViewHolder
        linkViewHolder.link = link
        // A new listener is set on each bind and captures that link, so a recycled card reports
        // the link it now shows.
        cardView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (clickListener != null) {
                    clickListener!!.onClick(link, linkViewHolder)
                }
            }
        })
        // -1 means no image. The image is cleared explicitly so a recycled card does not keep its
        // previous drawable.
        if (link.imageId != -1) {
            cardView.setMainImage(
                    ContextCompat.getDrawable(cardView.context, link.imageId), false
            )
        } else {
            cardView.setMainImage(null)
        }
        cardView.titleText = link.title
        cardView.contentText = link.subtitle
    }

    /**
     * Nothing is reset on unbind; the link and the click listener stay until the next bind
     * overwrites them.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {}
}
