/*
 * Binds ProgramMedia items to themed ProgramCardView cards in a Leanback row. onCreateViewHolder
 * builds a card sized from dimension resources and hands it the shared image selector and card
 * width. Binding assigns programMedia on the ProgramViewHolder, and that setter fills every view.
 * The title, channel name and start time go to the text fields, and a recording's first session
 * drives the progress bar. The selected image is loaded through Glide with a width query
 * parameter. Unbinding assigns null, which clears the card.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import com.google.common.base.Preconditions
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import org.koin.core.KoinComponent
import org.koin.core.inject

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ProgramPresenter(
    imageSelector: ImageSelector,
    var style: Style = Style.PROGRESS_BAR
) : Presenter() {

  /**
   * Fails fast on a null selector at construction rather than on the first bind.
   */
  val imageSelector: ImageSelector = Preconditions.checkNotNull(imageSelector)

  /**
   * The default selector is an OrderedImageSelector given MediaImageSelector first and
   * ProgramChannelImageSelector second.
   */
  constructor() : this(
      OrderedImageSelector(
        listOf(
          MediaImageSelector(),
          ProgramChannelImageSelector()
        )
      )
  )

  /**
   * The themed context is built once, on the first onCreateViewHolder, and then reused. Changing
   * style after that has no effect on the theme of later cards.
   */
  private var context: Context? = null

  class ProgramViewHolder(
      val view: ProgramCardView,
      val imageSelector: ImageSelector,
      val imageWidth: Int
  ) : ViewHolder(view), KoinComponent {

    /**
     * Resolved through Koin and used to look up the channel title by the program's channelId.
     */
    val channelMediaHolder: ChannelMediaHolder by inject()

    /**
     * All binding happens in this setter, so assigning the property is the only way to refresh the
     * card. Null resets the title, content, badge, image and progress bar.
     */
    var programMedia: ProgramMedia? = null
      @SuppressLint("SetTextI18n")
      set (aProgramMedia) {
        val resources = view.resources
        if (aProgramMedia != null) {
          val channelId = aProgramMedia.channelId
          val channel = channelMediaHolder.getChannelById(channelId)
          // When the channel is unknown the content starts directly with the date. Otherwise it
          // reads "<channel title> <date> <time>".
          val channelTitle = if (channel!= null) channel.title + " " else ""
          val content = StringBuilder(channelTitle)
              .append(DateFormatHelper.dateFormat.print(aProgramMedia.mStartTime)).append(" ")
              .append(DateFormatHelper.getTimeFormat(view.context).print(aProgramMedia.mStartTime))
              .toString()

          view.titleText = aProgramMedia.title
          view.contentText = content

          // select correct info image and load it to image view
          val imageInfo = imageSelector.apply(aProgramMedia!!) as ImageSelector.ImageInfo?
          if (aProgramMedia is RecordingProgramMedia) {
            // Handle progress bar
            val sessions = aProgramMedia.sessions
            // Only a recording with at least one session shows progress, taken from the first
            // session. A null duration gives a max of 0. For a 3600 s recording at position 900 s
            // the bar is a quarter full.
            if (!sessions.isEmpty()) {
              val session = sessions.first()
              view.progressBar?.let {
                it.visibility = View.VISIBLE
                val duration = aProgramMedia.mDuration
                val durationSec = duration?.toStandardSeconds()?.seconds ?: 0
                it.max = durationSec
                val position = session.position.toStandardSeconds().seconds
                it.progress = position
              }
            } else {
              view.progressBar?.visibility = View.INVISIBLE
            }
          } else {
            view.progressBar?.visibility = View.INVISIBLE
          }
          if (imageInfo != null) {
            // Centred-inside images get the channel-logo padding. Any other scale type resets
            // padding to zero, because a recycled card may still carry padding from an earlier
            // bind.
            if (imageInfo.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
              view.mainImageView.setPadding(
                  resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
                  resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingTop),
                  resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingRight),
                  resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingBottom)
              )
            }
            else {
              view.mainImageView.setPadding(0, 0, 0, 0)
            }
            view.mainImageView.scaleType = imageInfo.scaleType
            // Add image width query param
            val uri = imageInfo.uri.buildUpon()
                .appendQueryParameter("width", imageWidth.toString())
                .build()
            // The width parameter equals the card width passed in at creation, so the server is
            // asked for an image sized to the card.
            Glide.with(view.context).load(uri).into(view.mainImageView)
          } else {
            // Clearing the Glide request stops an earlier load from filling this recycled card
            // after it has been rebound without an image.
            Glide.clear(view.mainImageView)
            view.mainImage = null
          }
        } else {
          view.titleText = ""
          view.contentText = ""
          view.badgeImage = null
          Glide.clear(view.mainImageView)
          view.mainImage = null
          view.progressBar?.visibility = View.INVISIBLE
        }
      }
  }

  override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
    if(context == null) {
      val themeResId:Int
      if(style != null) {
        themeResId = when(style!!){
          Style.PLAIN -> { R.style.Lanrovia_ProgramCardView_Plain }
          Style.PROGRESS_BAR -> { R.style.Lanrovia_ProgramCardView_ProgressBar }
        }
      }
      else {
        themeResId = R.style.Lanrovia_ChannelCardView_ProgressBar
      }
      context = ContextThemeWrapper(parent.context, themeResId)
    }
    // Built with the themed wrapper, while colours below are read from the parent's own context.
    val cardView = ProgramCardView(context)
    val backgroundColor = ContextCompat.getColor(parent.context, R.color.tv_card_background)
    cardView.setBackgroundColor(backgroundColor)
    cardView.findViewById<View>(R.id.info_field).setBackgroundColor(backgroundColor)
    cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_program_card_background))
    cardView.setMainImageDimensions(parent.resources.getDimensionPixelSize(R.dimen.tv_program_card_width),
        parent.resources.getDimensionPixelSize(R.dimen.tv_program_card_height))

    return ProgramViewHolder(
        cardView,
        imageSelector,
        parent.resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
    )
  }

  /**
   * Items must be ProgramMedia; any other type throws ClassCastException here.
   */
  override fun onBindViewHolder(viewHolder: ViewHolder, item: Any) {
    (viewHolder as ProgramViewHolder).programMedia = item as ProgramMedia
  }

  override fun onUnbindViewHolder(viewHolder: ViewHolder) {
    (viewHolder as ProgramViewHolder).programMedia = null
  }

  companion object {
    val TAG = ProgramPresenter::class.java.simpleName
  }

  /**
   * Selects the card theme in onCreateViewHolder: PLAIN or PROGRESS_BAR card style.
   */
  enum class Style {
    PROGRESS_BAR,
    PLAIN
  }
}
