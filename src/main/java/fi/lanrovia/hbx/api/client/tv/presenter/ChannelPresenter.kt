/*
 * Renders ChannelMedia items as leanback cards that show the channel logo, the channel title, the
 * current program's title and, in one style, a progress bar. onCreateViewHolder builds a themed
 * ChannelCardView. onBindViewHolder hands the channel to ChannelViewHolder.setChannel, and
 * onUnbindViewHolder passes null so the holder drops its listener registration. While bound, each
 * holder listens for program-set changes on its channel and redraws the program line through
 * setProgram. The two colours set in the holder's init feed the selection handling of
 * AbstractSelectionPresenter.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.annotation.TargetApi
import android.content.Context
import android.net.Uri
import android.os.Build
import android.view.ContextThemeWrapper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat
import androidx.leanback.widget.Presenter
import com.bumptech.glide.Glide
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ChannelPresenter(var style: Style = Style.PROGRESS_BAR) : AbstractSelectionPresenter() {

    companion object {
        val TAG: String = ChannelPresenter::class.java.simpleName
    }
    /**
     * Style picks both the card theme and the logo width requested from the image server; any
     * value other than PLAIN takes the progress-bar variants.
     */
    enum class Style {
        PROGRESS_BAR,
        PLAIN
    }

    /**
     * Created by the first onCreateViewHolder call and reused for every later card, so changing
     * style afterwards changes only the requested image width, not the theme.
     */
    var context: Context? = null


    /**
     * imageWidth is sent as a "width" query parameter on every logo URI this holder loads.
     */
    class ChannelViewHolder(view: ChannelCardView, private val imageWidth: Int) : SelectableViewHolder(view), ChannelMedia.ProgramSetChangedListener {

        private val cardView: ChannelCardView = view

        private var channel: ChannelMedia? = null
        private var program: ProgramMedia? = null

        init {
            super.setColor(view.cardBackgroundColor)
            super.setColorSelected(ContextCompat.getColor(view.context, R.color.tv_card_background_selected))
        }

        /**
         * A null program shows the no-program text and, if a channel is stored, asks EPGService to
         * fetch that channel's current programs; the results come back through onProgramsUpdated.
         */
        fun setProgram(program: ProgramMedia?) {
            this.program = program
            if (program == null) {
                cardView.setContentText(StringService.getText(cardView.context, R.string.tv_no_program))
                channel?.let {
                    EPGService.runFetchProgramsNowByChannelListData(view.context, listOf(it))
                }
            } else {
                cardView.setContentText(program.title)
            }

            val progressBar = cardView.progressBar

            // Only cards themed with a progress bar have one; progress uses a 0–100 scale, so a
            // getProgressPercent of 42 fills 42 of 100.
            if (progressBar != null) {
                if (this.program != null) {
                    progressBar.visibility = View.VISIBLE
                    progressBar.max = 100
                    progressBar.progress = this.program!!.getProgressPercent()
                } else {
                    progressBar.visibility = View.INVISIBLE
                    progressBar.max = 0
                    progressBar.progress = 0
                }
            }
        }

        fun getView(): ChannelCardView {
            return this.cardView
        }

        /**
         * Called by ChannelMedia when its program set changes; currentProgram may be null, which
         * shows the no-program state.
         */
        override fun onProgramsUpdated(channelMedia: ChannelMedia) {
            setProgram(channelMedia.currentProgram)
        }

        /**
         * Four cases against the stored channel: unbind (unregister and clear the program), same
         * channelId (refresh only the program and return, keeping title and logo), a different
         * channel (move the registration) and a first bind (register). Keeping registration
         * balanced stops a recycled card from reacting to an old channel.
         */
        fun setChannel(aChannel: ChannelMedia?) {
            channel?.let {
                when {
                    aChannel == null -> {
                        it.unregisterProgramSetChangedListener(this)
                        setProgram(null)
                    }
                    it.channelId == aChannel.channelId -> {
                        setProgram(aChannel.currentProgram)
                        return
                    }
                    else -> {
                        it.unregisterProgramSetChangedListener(this)
                        aChannel.registerProgramSetChangedListener(this)
                        setProgram(aChannel.currentProgram)
                    }
                }
            } ?: kotlin.run {
                // Nothing was bound and nothing is being bound, so the title and image steps are
                // skipped.
                if (aChannel == null) {
                    setProgram(null)
                    return
                } else {
                    aChannel.registerProgramSetChangedListener(this)
                    setProgram(aChannel.currentProgram)
                }
            }
            // Assigned only after the when block, so setProgram above still sees the previous
            // channel.
            channel = aChannel

            if (aChannel != null) {
                cardView.setTitleText(aChannel.title)
                // The large logo is preferred; if both URIs are null, the image is cleared below.
                val logoUri = aChannel.channelLogoLargeUri ?: aChannel.channelLogoUri

                // With imageWidth 320 the logo URI gains "width=320" as a query parameter. The
                // return after starting the load skips the clearing code below.
                logoUri?.let { logo ->
                    val badgeUri = Uri.parse(logo)
                            .buildUpon()
                            .appendQueryParameter("width", imageWidth.toString())
                            .build()
                    Glide.with(cardView.context).load(badgeUri).into(cardView.mainImageView)
                    return
                }

            } else {
                cardView.setTitleText(null)
                cardView.setBadgeImage(null)
            }
            // Reached when there is no logo or the channel was unbound; clearing cancels any
            // pending Glide load, so a late logo cannot land on a reused card.
            Glide.clear(cardView.mainImageView)
            cardView.setMainImage(null)
        }

        /**
         * The selection base class calls this with either the normal or the selected colour given
         * in init.
         */
        override fun updateSelectionColor(@ColorInt color: Int) {
            cardView.cardBackgroundColor = color
        }

    }

    /**
     * The adapter must supply ChannelMedia items; any other type throws ClassCastException at the
     * cast.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        super.onBindViewHolder(viewHolder, item)
        val media: ChannelMedia = item as ChannelMedia
        val channelViewHolder: ChannelViewHolder = viewHolder as ChannelViewHolder
        channelViewHolder.setChannel(media)
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        if (context == null) {
            val resId = when (style) {
                Style.PLAIN -> {
                    R.style.Lanrovia_ChannelCardView_Plain
                }
                else -> R.style.Lanrovia_ChannelCardView_ProgressBar
            }
            context = ContextThemeWrapper(parent.context, resId)
        }
        // The card and its info field share one background colour. The logo area gets its own
        // colour and padding, and CENTER_INSIDE keeps the whole logo inside that padding.
        val resources = parent.resources
        val cardView = ChannelCardView(context)
        val backgroundColor: Int = ContextCompat.getColor(parent.context, R.color.tv_card_background)
        cardView.setBackgroundColor(backgroundColor)
        val infoLayout: View = cardView.findViewById(R.id.info_field)
        infoLayout.setBackgroundColor(backgroundColor)

        cardView.mainImageView.setBackgroundColor(ContextCompat.getColor(parent.context, R.color.tv_channel_card_background))
        cardView.mainImageView.setPadding(
                resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingLeft),
                resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingTop),
                resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingRight),
                resources.getDimensionPixelSize(R.dimen.tv_channel_logo_paddingBottom)
        )
        val img = cardView.mainImageView
        img.scaleType = ImageView.ScaleType.CENTER_INSIDE
        // The width requested from the server matches the card width for the chosen style.
        val imageWidth = when (style) {
            Style.PLAIN -> resources.getDimensionPixelSize(R.dimen.tv_channel_card_width_plain)
            else -> resources.getDimensionPixelSize(R.dimen.tv_channel_card_width)
        }
        return ChannelViewHolder(cardView, imageWidth)
    }

    /**
     * Passing null unregisters the listener and clears the title, badge and image.
     */
    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        val channelViewHolder: ChannelViewHolder = viewHolder as ChannelViewHolder
        channelViewHolder.setChannel(null)
    }
}
