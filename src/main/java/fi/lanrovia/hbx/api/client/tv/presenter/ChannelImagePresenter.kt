/*
 * Shows each channel as a card with its logo loaded by Glide, or with its title text when the
 * channel has no logo URI. The large logo is preferred over the regular one, and the URI gets a
 * width query parameter derived from the card width dimension. Only one of the image and text
 * views is visible at a time.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia

class ChannelImagePresenter : Presenter() {
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder =
            ImageViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.layout_channel_image, parent, false))

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ImageViewHolder).run {
            with (item as ChannelMedia) {
                titleView.text = title
                // Clearing the old drawable keeps a recycled holder from showing the previous
                // channel's logo while the new one loads.
                imageView.setImageDrawable(null)
                val imageUri = if (channelLogoLargeUri != null) channelLogoLargeUri else channelLogoUri

                if (imageUri == null) {
                    imageView.visibility = View.GONE
                    titleView.visibility = View.VISIBLE
                } else {
                    imageView.visibility = View.VISIBLE
                    titleView.visibility = View.GONE

                    with (imageView.context) {
                        // Logos are requested at three quarters of the card width.
                        val imageWidth = resources.getDimensionPixelSize(R.dimen.tv_channel_card_width) * 0.75

                        val uri = Uri.parse(imageUri).buildUpon()
                                .appendQueryParameter("width", imageWidth.toString())
                                .build()
                        Glide.with(this).load(uri).into(imageView)
                    }
                }
            }
        }
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    class ImageViewHolder(view: View) : Presenter.ViewHolder(view) {
        val imageView = view.findViewById<View>(R.id.channel_image_view) as ImageView
        val titleView = view.findViewById<View>(R.id.channel_text_view) as TextView
    }
}
