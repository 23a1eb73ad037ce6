/*
 * Fills a media detail screen from one Media item: onCreateView looks up the poster, logo, title,
 * scroll and button views in mFragment, and setViewData later fills them from mCurrentItem.
 * Assigning currentItem triggers that refresh, while setImageFetcher only stores the item and the
 * two fetchers, so the fetchers should be set before data is shown or no images load. Button
 * clicks go to an external MediaDetailControlsCallbacks together with the current item. Scrolling
 * moves the poster for a parallax effect, and subclasses can override fetchSimilar and
 * setIsCurrentFragment.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings

import fi.lanrovia.breedbandhelmond.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.view.ServerTextView

open class MediaDetailFragment: DataAccessFragment(), View.OnClickListener, ObservableScrollViewCallbacks {
    companion object {
        const val ASYNC_TASK_FETCH_SIMILAR = 1
    }

    /**
     * Set by the host as mMediaControlsHandler; while it is null, button clicks are ignored.
     */
    interface MediaDetailControlsCallbacks {
        fun onMediaControlsClick(
            view: View,
            selectedMedia: Media
        )
    }

    var mCurrentItem: Media? = null
    /**
     * Assigning this property redraws the views through setViewData; writing mCurrentItem directly
     * does not.
     */
    var currentItem: Media?
        get() = mCurrentItem
        set(value) {
            mCurrentItem = value
            setViewData()
        }
    var mMediaControlsHandler: MediaDetailControlsCallbacks? = null
    var mImageFetcher: ImageFetcher? = null
    var mBackdropImageFetcher: ImageFetcher? = null
    private lateinit var mPosterImageView: ImageView
    private var channelLogoImageView: ImageView? = null
    private lateinit var mMediaTitleTextView: TextView
    lateinit var mFragment: View
    private var scrollView: ObservableScrollView? = null

    private var pushGestureListener: PushGestureListener? = null

    /**
     * Stores the item in the backing field, so no view update happens here; the next currentItem
     * assignment or setViewData call uses these fetchers.
     */
    fun setImageFetcher(
        mediaItem: Media,
        imageFetcher: ImageFetcher,
        backdropImageFetcher: ImageFetcher
    ) {
        this.mCurrentItem = mediaItem
        this.mImageFetcher = imageFetcher
        this.mBackdropImageFetcher = backdropImageFetcher
    }

    /**
     * Empty hook, called by setViewData only when the layout has rl_similar and the media reports
     * similar items.
     */
    open fun fetchSimilar(media: Media) {}

    open fun setIsCurrentFragment() {}

    /**
     * Forwards the click only when both an item and a handler are present.
     */
    override fun onClick(v: View) {
        this.mCurrentItem?.let { media -> this.mMediaControlsHandler?.let { callbacks -> callbacks.onMediaControlsClick(v, media) }}
    }

    /**
     * Reads mFragment right after super returns, so the layout must already be in mFragment by
     * then; reading an unset lateinit property throws.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        super.onCreateView(inflater, container, savedInstanceState)
        mPosterImageView = mFragment.findViewById<View>(R.id.logo) as ImageView
        // Nullable casts, because layouts may omit the channel logo and the observable scroll
        // view.
        channelLogoImageView = mFragment.findViewById<View>(R.id.iv_channel_logo) as ImageView?
        scrollView = mFragment.findViewById<View>(R.id.detail_scroll_view) as ObservableScrollView?
        scrollView?.setScrollViewCallbacks(this)
        mMediaTitleTextView = mFragment.findViewById<View>(R.id.media_title) as TextView
        // Make buttons handle button events
        val buttonIds = intArrayOf(
            R.id.button_watch,
            R.id.button_add_channel,
            R.id.button_recording_watch,
            R.id.button_buy,
            R.id.button_recording_remove,
            R.id.button_recording_schedule,
            R.id.button_recording_remove
        )
        // Safe cast and null check let a layout leave out any of these buttons without failing.
        buttonIds.map { id -> mFragment.findViewById<View>(id) as? View }.forEach { it?.setOnClickListener(this) }
        return mFragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns early when there is no activity or the fragment is detached or not added, because
     * resources and views are not usable then.
     */
    open fun setViewData() {
        (activity ?: return).let { activity: FragmentActivity ->
            if (this.isDetached) return
            if (!this.isAdded) return
            mCurrentItem?.let { media ->
                // Background image.
                if (media.getPosterLink() != null) {
                    val backdropUri: String? = media.getPosterHref()
                    if (!Strings.isNullOrEmpty(backdropUri)) {
                        if (mBackdropImageFetcher != null) mBackdropImageFetcher!!.loadImage(
                            backdropUri,
                            mPosterImageView
                        )
                        // Long-press push is enabled only by a resource flag, and the listener is
                        // always attached to the poster view, even in the channel logo branch.
                        if (resources.getBoolean(R.bool.enable_push_gesture)) {
                            pushGestureListener = PushGestureListener(
                                context = activity,
                                view = mPosterImageView,
                                mediaItem = media
                            )
                            mPosterImageView.setOnLongClickListener(pushGestureListener)
                        }
                    }
                }
                // Channel logo.
                else if (channelLogoImageView != null && Strings.isNullOrEmpty(null) && media is ProgramMedia) {
                    // The logo loads only when the channel id resolves to a channel; an unknown id
                    // leaves the logo view as it was.
                    val channelMedia = channelMediaHolder.getChannelById((media as ProgramMedia).getChannelId())
                    if (channelMedia != null) {
                        mImageFetcher?.loadImage(channelMedia.getChannelLogoUri(), channelLogoImageView)
                    }
                    if (resources.getBoolean(R.bool.enable_push_gesture)) {
                        pushGestureListener = PushGestureListener(
                            context = activity,
                            view = mPosterImageView,
                            mediaItem = media
                        )
                        mPosterImageView.setOnLongClickListener(pushGestureListener)
                    }
                } else {
                    mFragment.findViewById<ViewGroup?>(R.id.detail_padding)?.visibility = View.GONE
                }
                // The title is set in every branch, whichever image case applied.
                mMediaTitleTextView.text = media.getTitle()

                // Fetch similar
                if (mFragment.findViewById<View?>(R.id.rl_similar) != null && media.hasSimilar()) {
                    // Shows the similar section before calling fetchSimilar, so an override fills
                    // a layout that is already visible.
                    val similarLayout = mFragment.findViewById<View?>(R.id.rl_similar) as View
                    similarLayout.visibility = View.VISIBLE
                    fetchSimilar(media)
                }
            }

            // Update Buttons & text
            mCurrentItem?.let { m ->
                if (m is ProgramMedia) {
                    val media = m as ProgramMedia
                    // The watch and subscribe buttons start visible and are hidden only when
                    // checks fail; the remove button starts hidden.
                    var watchButtonVisible = true
                    var subscribeButtonVisible = true
                    var removeButtonVisible = false

                    // Buttons visible related logic.
                    var buttonVisible: View? = mFragment.findViewById(R.id.button_watch)
                    if (buttonVisible != null) {
                        val channelMedia =
                            channelMediaHolder.getChannelById((mCurrentItem as ProgramMedia).getChannelId())
                        // When the channel is not found, the watch button keeps whatever
                        // visibility the layout gave it.
                        if (channelMedia != null) {
                            if (!channelMedia.hasPlaybackLink() && !channelMedia.hasPlaybackUri()) watchButtonVisible =
                                false
                            buttonVisible.visibility =
                                if (watchButtonVisible) View.VISIBLE else View.GONE
                        }
                    }
                    // Schedule stays visible if any one of the four flags holds; for example, a
                    // program that is only recordable keeps it.
                    if (!media.isContinuousRecordable() && !media.isRecordable() && !media.hasFavoriteSubscriptions() && !media.hasContinuousSubscriptions()) subscribeButtonVisible =
                        false
                    // Recordings show remove for favourite recordings, the indicator for favourite
                    // subscriptions, and schedule only for continuous recording or continuous
                    // subscriptions.
                    if (media is RecordingProgramMedia) {
                        buttonVisible = mFragment.findViewById(R.id.button_recording_remove)
                        if (buttonVisible != null) {
                            removeButtonVisible = (media as RecordingProgramMedia).isFavoriteRecording()
                            buttonVisible.visibility =
                                if (removeButtonVisible) View.VISIBLE else View.GONE
                        }
                        buttonVisible = mFragment.findViewById(R.id.recording_indicator)
                        buttonVisible?.visibility = if (media.hasFavoriteSubscriptions()) View.VISIBLE else View.GONE

                        // Recording schedule
                        buttonVisible = this.mFragment.findViewById(R.id.button_recording_schedule)
                        buttonVisible?.visibility =
                            if (media.isContinuousRecordable() || media.hasContinuousSubscriptions()) View.VISIBLE else View.GONE
                    } else {
                        // For plain programs, schedule follows subscribeButtonVisible, and the
                        // indicator together with the schedule label switches between scheduled
                        // and schedule text depending on existing subscriptions.
                        buttonVisible = this.mFragment.findViewById(R.id.button_recording_schedule)
                        if (buttonVisible != null) buttonVisible.visibility =
                            if (subscribeButtonVisible) View.VISIBLE else View.GONE
                        buttonVisible = this.mFragment.findViewById(R.id.recording_indicator)
                        if (buttonVisible != null) {
                            if (media.hasFavoriteSubscriptions() || media.hasContinuousSubscriptions()) {
                                buttonVisible.visibility = View.VISIBLE
                                val subscribeButton: TextView =
                                    this.mFragment.findViewById<View>(R.id.button_recording_schedule) as TextView
                                subscribeButton.text = StringService.getText(
                                    activity,
                                    R.string.recording_scheduled
                                )
                            } else {
                                buttonVisible.visibility = View.GONE
                                val subscribeButton: TextView =
                                    this.mFragment.findViewById<View>(R.id.button_recording_schedule) as TextView
                                subscribeButton.text =
                                    StringService.getText(activity, R.string.recording_schedule)
                            }
                        }

                        // Cancel recording
                        buttonVisible = this.mFragment.findViewById<ServerTextView>(R.id.button_recording_remove)
                        // removeButtonVisible is never changed on this path, so the remove button
                        // is hidden for programs that are not recordings.
                        buttonVisible?.visibility = if (removeButtonVisible) View.VISIBLE else View.GONE
                    }
                }
            }
        }
    }

    override fun onDownMotionEvent() {}

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean) {
        // Moves the poster up at half the scroll speed; for example, scrollY 101 gives -101 / 2 =
        // -50 in integer division, so translationY is -50f.
        mPosterImageView.translationY = (-Math.abs(scrollY) / 2).toFloat()
    }

    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?) {}
}
