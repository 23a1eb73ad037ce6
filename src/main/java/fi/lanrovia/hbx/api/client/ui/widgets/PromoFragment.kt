/*
 * Shows one promoted media item in a fragment whose layout, item and image fetchers are set
 * through newInstance or the setters before the view is created. onCreate builds the date and time
 * formatters. onCreateView then inflates the layout once and fills in the title, year and image.
 * It adds a description for a VodMedia, or a start time and channel logo for program items, and
 * caches the view for reuse. The layout id goes into the saved state and is read back when the
 * fragment is recreated with no id set. Taps go to an OnPromoItemClickListener, chosen by the
 * item's runtime type.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.app.Activity
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.primitives.Ints
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.PushGestureListener
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import org.joda.time.format.DateTimeFormatter

/**
 * Fragment that contains a promo item:
 * - Vod item ( Video on Demand ) - as a "Movie Poster" or full image representation.
 * - Program item - with more customized layout
 */
class PromoFragment : DataAccessFragment(), View.OnClickListener {

    /**
     * Receives the promo item when it is tapped; onClick picks the method from the item's runtime
     * type.
     */
    interface OnPromoItemClickListener {
        fun onVodMediaItemClick(media: VodMedia)
        fun onProgramMediaItemClick(media: ProgramMedia)
        fun onRecordingMediaItemClick(media: RecordingProgramMedia)
    }

    companion object {
        private val TAG: String = PromoFragment::class.java.simpleName

        /**
         * Gives the image height for a 16:9 slot: the screen width capped at
         * promo_pager_max_width, minus the pager padding on both sides, times 9/16 with integer
         * division. For a 1080 px screen, a 1200 px cap and 24 px padding this is (1080 − 48) × 9
         * / 16 = 580.
         */
        private fun getHeightBasedOnDisplay(activity: Activity) : Int {
            val displayMetrics = DisplayMetrics()
            val wm = activity.windowManager

            wm.defaultDisplay.getMetrics(displayMetrics)
            // promo_pager_max_width
            val width = Ints.min(displayMetrics.widthPixels, activity.resources.getDimension(
                    R.dimen.promo_pager_max_width).toInt())
            return ((width - (activity.resources.getDimensionPixelSize(R.dimen.promo_pager_padding) * 2)) * 9 / 16)
        }

        /**
         * Builds a configured fragment through the setters. A null fetcher leaves that field
         * unset, so the matching image is not loaded in onCreateView. A layout id of 0 makes
         * onCreateView look for one in the saved state.
         */
        fun newInstance(vodMedia: Media?, imageFetcher: ImageFetcher?,
                        channelImageFetcher: ImageFetcher?, @LayoutRes viewResource: Int) : PromoFragment {

            val pf = PromoFragment()
            pf.setLayoutResource( viewResource )
            pf.setPromoItem( vodMedia )
            if( imageFetcher != null ) {
                pf.setImageFetcher( imageFetcher )
            }

            if( channelImageFetcher != null ) {
                pf.setChannelImageFetcher( channelImageFetcher )
            }

            return pf
        }
    }

    /**
     * Must be set before the view is created; while it is null, onCreateView fills nothing and
     * attaches no click handler.
     */
    private var promoItem : Media? = null
    private var imageFetcher: ImageFetcher? = null
    private var channelImageFetcher: ImageFetcher? = null
    /**
     * Holds the inflated view so that a later onCreateView returns the same instance instead of
     * inflating again.
     */
    private var promoView : View? = null
    /**
     * Both are assigned in onCreate and read only in the program branches of onCreateView; reading
     * them earlier throws because they are lateinit.
     */
    private lateinit var mDateFormatTime: DateTimeFormatter
    private lateinit var mFormatTime: DateTimeFormatter

    /**
     * 0 means unset; onSaveInstanceState stores the value so a recreated fragment can recover it.
     */
    private var layoutResource: Int = 0
    private var onPromoItemClickListener: OnPromoItemClickListener? = null

    fun setOnClickListener(mOnClickListener: OnPromoItemClickListener) {
        this.onPromoItemClickListener = mOnClickListener
    }

    fun setLayoutResource(layoutResource: Int) {
        this.layoutResource = layoutResource
    }

    fun setPromoItem(promoItem: Media?) {
        this.promoItem = promoItem
    }

    fun setImageFetcher(imageFetcher: ImageFetcher) {
        this.imageFetcher = imageFetcher
    }

    fun setChannelImageFetcher(imageFetcher: ImageFetcher) {
        this.channelImageFetcher = imageFetcher
    }

    override fun onClick(v: View) {

        // Nothing happens when no listener is set or the item is null. In a when with is-checks
        // the first match wins, so an item matching both RecordingProgramMedia and ProgramMedia
        // goes to the recording callback; other Media types are ignored.
        onPromoItemClickListener?.also {
            val pItem = promoItem ?: return
            when (pItem) {
                is VodMedia -> it.onVodMediaItemClick(pItem)
                is RecordingProgramMedia -> it.onRecordingMediaItemClick(pItem)
                is ProgramMedia -> it.onProgramMediaItemClick(pItem)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        mDateFormatTime = DateFormatHelper.getDateTimeFormatterShort(requireContext())
        mFormatTime = DateFormatHelper.getTimeFormat(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        super.onCreateView(inflater, container, savedInstanceState)

        if (layoutResource == 0) { // Recovering from a stored state..
            // If the saved state has no int under this key, the fragment shows no view at all.
            layoutResource = savedInstanceState?.get("layout_resource") as? Int ?: return null
        }

        // Inflates only on the first call; after that the view cached by the previous call is
        // filled again.
        val promoView = promoView ?: inflater.inflate(layoutResource, container, false) as View

        // The fetcher gets the same display-based height that the image view receives below.
        imageFetcher?.setImageSize( 0, getHeightBasedOnDisplay(activity!!))
        val promoItem = promoItem

        if( promoItem != null ) {

            promoView.setOnClickListener(this)

            // The title view is used without a null check, so every layout passed in needs
            // movie_poster_title, while the year view may be absent.
            val nameView = promoView.findViewById<TextView>(R.id.movie_poster_title)
            nameView.text = promoItem.name

            val yearView = promoView.findViewById<TextView>(R.id.movie_poster_year)
            yearView?.text = promoItem.yearString

            // Set promo image height to match 16:9 aspect ratio
            promoView.findViewById<ImageView>(R.id.iv_promo_image)?.layoutParams?.height = getHeightBasedOnDisplay(activity!!)

            // The long-press push gesture is attached only when enable_push_gesture is true for
            // the current configuration.
            if (context?.resources?.getBoolean(R.bool.enable_push_gesture) == true) {
                promoView.setOnLongClickListener(PushGestureListener(requireActivity(), promoView, promoItem))
            }

            // Picks the image. The first image is the fallback and any poster profile replaces it,
            // so the last poster wins. A backdrop ends the search at once and switches to FIT_XY.
            // For [other, poster, backdrop] the result is the backdrop with FIT_XY; for [other,
            // poster, other] it is the poster with CENTER_CROP.
            var imageMedia: ImageMedia? = null
            var imageScaleType = ImageView.ScaleType.CENTER_CROP

            for (i in promoItem.images) {

                if (imageMedia == null || (
                    i.getProfileString() == ImageMedia.PROFILE_STRING_POSTER || i.getProfileString() == ImageMedia.PROFILE_STRING_POSTER_V2
                )) {
                    imageMedia = i
                }

                if (i.getProfileString() == ImageMedia.PROFILE_STRING_BACKDROP) {
                    imageMedia = i
                    imageScaleType = ImageView.ScaleType.FIT_XY
                    break
                }
            }

            when (promoItem) {
                is VodMedia -> {
                    this.promoItem?.let {
                        val descriptionView = promoView.findViewById<TextView>(R.id.movie_poster_description)
                        descriptionView?.let {
                            descriptionView.text = promoItem.getShortDescription(true)
                        }
                    }
                }
                is RecordingProgramMedia -> {
                    val programStartTimeView = promoView.findViewById<TextView>(R.id.program_start)
                    programStartTimeView?.let {
                        // Prints the start time as the short date, a space, then the time format.
                        programStartTimeView.text = "${mDateFormatTime.print(promoItem.mStartTime)} ${mFormatTime.print(promoItem.mStartTime)}"
                    }

                    val channelLogoView = promoView.findViewById<ImageView>(R.id.channel_logo)
                    channelLogoView?.let {
                        // If the channel id is not found, the logo view keeps its layout defaults.
                        val channel = channelMediaHolder.getChannelById(promoItem.getChannelId())
                        channel?.let {
                            // Uses the small logo URI and falls back to the large one; the logo
                            // view becomes visible only when one of them is non-null.
                            listOfNotNull(channel.channelLogoUri, channel.channelLogoLargeUri).firstOrNull()?.let { uri ->
                                channelImageFetcher?.loadImage(uri, channelLogoView)
                                channelLogoView.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                is ProgramMedia -> {
                    val programStartTimeView = promoView.findViewById<TextView>(R.id.program_start)
                    programStartTimeView?.let {
                        programStartTimeView.text = "${mDateFormatTime.print(promoItem.mStartTime)} ${mFormatTime.print(promoItem.mStartTime)}"
                    }

                    val channelLogoView = promoView.findViewById<ImageView>(R.id.channel_logo)
                    channelLogoView?.let {
                        val channel = channelMediaHolder.getChannelById(promoItem.getChannelId())
                        channel?.let {
                            listOfNotNull(channel.channelLogoUri, channel.channelLogoLargeUri).firstOrNull()?.let { uri ->
                                channelImageFetcher?.loadImage(uri, channelLogoView)
                                channelLogoView.visibility = View.VISIBLE
                            }
                        }
                    }
                }
                else -> {
                    Log.w(TAG, "Promo item was null")
                    return null
                }
            }

            // Stays false when no image was chosen or no fetcher is set, and the image view is
            // then cleared to transparent.
            var hasImage = false

            imageMedia?.let {
                promoView.findViewById<ImageView>(R.id.iv_promo_image)?.scaleType = imageScaleType

                imageFetcher?.let { fetcher ->
                    fetcher.loadImage(it.getImageLinkHref(), promoView.findViewById<ImageView>(R.id.iv_promo_image))
                    hasImage = true
                }
            }

            if( !hasImage )
            {
                promoView.findViewById<ImageView>(R.id.iv_promo_image)?.setImageResource(android.R.color.transparent)
            }
        }

        // Stored so that the next onCreateView reuses this view.
        this.promoView = promoView
        return promoView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // This is the key that onCreateView reads back when layoutResource is 0.
        outState.putInt("layout_resource", layoutResource)
    }
}
