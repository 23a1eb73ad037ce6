/*
 * Shows video-on-demand items as Leanback cards. `onCreateViewHolder` builds one themed
 * `VodCardView` per holder, with colours and image size taken from resources. Binding and
 * unbinding only assign `vodMedia` on the `MovieViewHolder`, and that property's setter does the
 * view work. It fills the title and a year/director line, drives a progress bar from the first
 * viewing session, and loads the poster through Glide. A null assignment resets the card. The
 * image URI comes from the shared `imageSelector` function, which turns a `posterHref` into a
 * parsed `Uri`.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.annotation.TargetApi
import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.google.common.base.Function
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
open class VodPresenter : Presenter() {
    /**
     * Card image width in pixels, read from a dimension resource; it is open so subclasses can
     * size cards differently, and it is read only while creating a holder.
     */
    open fun getWidth(parent: ViewGroup): Int {
        return parent.resources.getDimensionPixelSize(R.dimen.tv_vod_card_width)
    }

    open fun getHeight(parent: ViewGroup): Int {
        return parent.resources.getDimensionPixelSize(R.dimen.tv_vod_card_height)
    }

    /**
     * The item must be a `VodMedia` and the holder one made by this presenter, otherwise the casts
     * throw `ClassCastException`.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
        val vodMedia = item as VodMedia
        val vodVieHolder = viewHolder as MovieViewHolder
        vodVieHolder.vodMedia = vodMedia
    }

    /**
     * Built once on the first `onCreateViewHolder` call, then reused for every later card from
     * this presenter instance, so all cards carry the theme wrapped around the first parent's
     * context.
     */
    private var mContext: Context? = null
    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        if (mContext == null) {
            mContext = ContextThemeWrapper(
                parent.context,
                R.style.Lanrovia_ChannelCardView_ProgressBar
            )
        }
        val cardView = VodCardView(mContext!!)
        val background =
            ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(background)
        // The info field gets the same colour as the card; the image area gets its own colour,
        // which shows wherever no poster is drawn.
        cardView.findViewById<View>(R.id.info_field).setBackgroundColor(background)
        cardView.mainImageView.setBackgroundColor(
            ContextCompat.getColor(
                parent.context,
                R.color.tv_vod_card_background
            )
        )
        cardView.setMainImageDimensions(getWidth(parent), getHeight(parent))
        cardView.mainImageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        // Every holder gets the same shared companion `imageSelector`.
        return MovieViewHolder(cardView, imageSelector)
    }

    /**
     * Assigning null runs the setter's reset branch, so a recycled card keeps no stale text, image
     * or progress.
     */
    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder as MovieViewHolder).vodMedia = null
    }

    internal class MovieViewHolder(
        val cardView: VodCardView,
        val imageSelector: Function<VodMedia?, Any?>
    ) : ViewHolder(
        cardView
    ) {
        /**
         * The setter does all of the binding, so assigning even the same media again redraws the
         * card.
         */
        var vodMedia: VodMedia? = null
            set(vodMedia) {
                field = vodMedia
                if (vodMedia != null) {
                    // Content line, for example: year "2019" and director "Jane" give "2019,
                    // Jane"; an empty year with director "Jane" gives "Jane", with no leading
                    // comma.
                    var contentText: String?
                    contentText = StringBuilder("").append(vodMedia.yearString).toString()
                    if (vodMedia.director != null) {
                        contentText = StringBuilder(contentText)
                            .append(if (contentText.length > 0) ", " else "")
                            .append(vodMedia.director).toString()
                    }
                    cardView.setTitleText(vodMedia.title)
                    cardView.setContentText(contentText)
                    // The bar's max is the media duration in seconds and its value is the first
                    // session's position in seconds; for example, 5400 and 1800 fill one third. A
                    // card without a progress bar skips this.
                    if (!vodMedia.sessions.isEmpty()) {
                        // Progress is taken from the first session's position
                        val session = vodMedia.sessions.first()!!
                        val progress = cardView.progressBar
                        if (progress != null) {
                            progress.visibility = View.VISIBLE
                            progress.max =
                                vodMedia.duration!!.toStandardSeconds().seconds
                            progress.progress =
                                session.position!!.toStandardSeconds().seconds
                        }
                    } else {
                        val progress = cardView.progressBar
                        // `INVISIBLE` hides the bar but keeps its layout space, so the card height
                        // does not change between items.
                        progress?.visibility = View.INVISIBLE
                    }
                    val img: Uri? = imageSelector.apply(vodMedia) as Uri?
                    if (img != null) {
                        // Adds the image view's current pixel width as a query parameter; for
                        // example, a 320 px view requests `?width=320`.
                        val withSize =
                            img.buildUpon()
                                .appendQueryParameter("width", cardView.mainImageView.width.toString() + "").build()
                        // A null error drawable means no error image is set for a failed load.
                        val err: Drawable? = null
                        Glide.with(cardView.context).load(withSize)
                            .error(err)
                            .into(cardView.mainImageView)
                    } else {
                        // Clearing cancels any earlier Glide request on this view, so a poster
                        // from a previously bound item cannot arrive later.
                        Glide.clear(cardView.mainImageView)
                        cardView.mainImage = null
                    }
                } else {
                    cardView.setTitleText("")
                    cardView.setContentText("")
                    cardView.setBadgeImage(null)
                    Glide.clear(cardView.mainImageView)
                    cardView.mainImage = null
                    val progress = cardView.progressBar
                    progress?.visibility = View.INVISIBLE
                }
            }

    }

    /**
     * Stateless selector shared through its single companion instance; the private constructor
     * stops other instances being made.
     */
    private class PosterUriFunction private constructor() : Function<VodMedia?, Any?> {
        override fun apply(input: VodMedia?): Any? {
            // Returns null when the input or its `posterHref` is null, or when parsing throws; a
            // parse failure is only logged.
            var posterUri: Uri? = null
            if (input?.posterHref != null) {
                val posterLink = input.posterHref
                try {
                    posterUri = Uri.parse(posterLink)
                } catch (e: Exception) {
                    Log.w(TAG, "Failed to parse poster URI $posterLink", e)
                }
            }
            return posterUri
        }

        companion object {
            val instance = PosterUriFunction()
        }
    }

    companion object {
        val TAG = VodPresenter::class.java.simpleName
        val imageSelector: Function<VodMedia?, Any?> = PosterUriFunction.instance
    }
}
