/*
 * Shows MediaBucket items as ImageCardViews with the bucket name, a pluralized item count, and an
 * image picked by a BucketImageSelector that wraps the presenter's program image selector. By
 * default that selector is an OrderedImageSelector over MediaImageSelector and
 * ProgramChannelImageSelector. Binding passes the bucket to the holder. Unbinding passes null,
 * which clears the texts, cancels any Glide load and removes the images. Glide loads images with
 * the card width added as a width query parameter.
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
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket

class MediaBucketPresenter @JvmOverloads constructor(
        private val cardWidth: Int,
        private val cardHeight: Int,
        private val imageSelector: ImageSelector = OrderedImageSelector(
                listOf(
                        MediaImageSelector(),
                        ProgramChannelImageSelector()
                )
        )
) : Presenter() {
    class MediaBucketViewHolder(
            private val cardView: ImageCardView,
            private val imageWidth: Int,
            programImageSelector: ImageSelector
    ) : ViewHolder(cardView) {
        /**
         * Each holder builds its own BucketImageSelector around the shared program selector.
         */
        private val bucketImageSelector: ImageSelector =
            BucketImageSelector(programImageSelector)

        fun setMediaBucket(mediaBucket: MediaBucket?) {
            // Glide.clear cancels any pending load so it cannot land in a recycled card. The badge
            // is cleared here too.
            if (mediaBucket == null) {
                cardView.titleText = ""
                cardView.contentText = ""
                Glide.clear(cardView.mainImageView)
                cardView.setMainImage(null)
                cardView.setBadgeImage(null)
            } else {
                val res = cardView.resources
                cardView.titleText = mediaBucket.name
                // The count is both the plural quantity and the format argument, so with count 1
                // the locale's singular form is chosen.
                cardView.contentText = cardView.resources.getQuantityString(
                        R.plurals.general_item_count,
                        mediaBucket.count, mediaBucket.count
                )
                // apply returns Any?; anything other than an ImageInfo or null makes this cast
                // throw.
                val imageInfo: ImageSelector.ImageInfo? = bucketImageSelector
                        .apply(mediaBucket) as ImageSelector.ImageInfo?
                if (imageInfo != null) {
                    // Logo-style CENTER_INSIDE images get the channel logo padding. Other scale
                    // types get zero padding, which undoes padding left by an earlier bind of this
                    // recycled view.
                    if (imageInfo.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                        cardView.mainImageView.setPadding(
                                res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
                                res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingTop),
                                res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingRight),
                                res.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingBottom)
                        )
                    } else {
                        cardView.mainImageView.setPadding(0, 0, 0, 0)
                    }
                    val imageView: ImageView = cardView.mainImageView
                    imageView.scaleType = imageInfo.scaleType
                    // Example: imageWidth 320 turns img?id=7 into img?id=7&width=320.
                    val uri: Uri = imageInfo.uri.buildUpon()
                            .appendQueryParameter("width", imageWidth.toString())
                            .build()
                    Glide.with(cardView.context)
                            .load(uri)
                            .into(cardView.mainImageView)
                }
                else {
                    // When no image is selected, a pending load is cancelled and the old drawable
                    // removed.
                    Glide.clear(cardView.mainImageView)
                    cardView.setMainImage(null)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val cardView: ImageCardView = ImageCardView(parent.context)
        val bg = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(bg)
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(bg)
        cardView.setMainImageDimensions(cardWidth, cardHeight)
        // This bucket-specific color shows behind the image, through padding or when no image is
        // set.
        cardView.mainImageView.setBackgroundColor(
                ContextCompat.getColor(parent.context, R.color.tv_bucket_card_background)
        )
        return MediaBucketViewHolder(cardView, cardWidth, imageSelector)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val mediaBucketViewHolder: MediaBucketViewHolder = viewHolder as MediaBucketViewHolder
        val mediaBucket: MediaBucket = item as MediaBucket
        mediaBucketViewHolder.setMediaBucket(mediaBucket)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val mediaBucketViewHolder: MediaBucketViewHolder = viewHolder as MediaBucketViewHolder
        mediaBucketViewHolder.setMediaBucket(null)
    }


}
