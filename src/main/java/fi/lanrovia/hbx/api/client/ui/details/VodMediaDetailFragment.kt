/*
 * Shows the detail page for one VodMedia item and the list of similar titles under it.
 * onCreateView inflates the data-bound layout and fills in what binding can't handle: star and age
 * rating, credits, price, action buttons, provider logo and backdrop. It also prepares an empty
 * horizontal list. fetchSimilar starts an async HAL task with ID 1, and onAsyncHALContentTaskDone
 * installs the resulting adapter and routes item clicks back here, where they open a movie or
 * series activity. Scrolling of the activity's parent container moves the backdrop at half speed;
 * the container is found in onCreate and callbacks are registered in setIsCurrentFragment.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.TextView

import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks
import com.github.ksoichiro.android.observablescrollview.ScrollState
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.databinding.FragmentVodDetailBinding
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import android.os.AsyncTask
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.StarRating
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import java.util.concurrent.Executor

/**
 * Acts as the page itself, as the scroll listener that drives the backdrop parallax, and as the
 * click target for items in the similar list.
 */
class VodMediaDetailFragment : MediaDetailFragment(), ObservableScrollViewCallbacks, RRRecyclerViewAdapter.OnItemClickListener
{
    // Taken from the inflater in onCreateView and later used by fetchSimilar to build the
    // transform, so fetchSimilar must not run before onCreateView or the lateinit read throws.
    private lateinit var mContext: Context
    // Nullable because the layout may lack a backdrop view; both scroll handlers shift it and skip
    // when it is null.
    private var backdropImage: ImageView? = null
    // Whether this list already has an adapter is what fetchSimilar checks to avoid starting a
    // second fetch.
    private var similarList: RecyclerView? = null
    // Looked up in the activity's view hierarchy rather than in this fragment's layout, so it
    // stays null when the host has no such frame.
    private var containerView: View? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View
    {
        val binding = DataBindingUtil.inflate<FragmentVodDetailBinding>(inflater, R.layout.fragment_vod_detail, container, false)
        // mFragment must hold the inflated root before any findViewById below, and this root, not
        // anything from super, is what the method returns.
        mFragment = binding.root
        super.onCreateView(inflater, container, savedInstanceState)
        mContext = inflater.context
        try
        {
            // The host activity has to implement the controls callbacks; a failed cast is rethrown
            // with a clearer message.
            mMediaControlsHandler = activity as MediaDetailFragment.MediaDetailControlsCallbacks
        }
        catch (e: ClassCastException)
        {
            throw ClassCastException("Activity must implement MediaDetailControlsCallbacks.")
        }
        //
        // Get references to UI components from inflated view
        //
        val mediaActorsView = mFragment.findViewById<TextView>(R.id.media_actors_value)
        val mediaDirectorView = mFragment.findViewById<TextView>(R.id.media_director_value)
        val yearView = mFragment.findViewById<TextView>(R.id.media_year)
        val genreView = mFragment.findViewById<TextView>(R.id.media_genre)
        val ratingView = mFragment.findViewById<TextView>(R.id.media_rating)
        val descriptionView = mFragment.findViewById<TextView>(R.id.media_description)
        val durationView = mFragment.findViewById<TextView>(R.id.media_duration_value)
        val priceView = mFragment.findViewById<TextView>(R.id.media_price_value)
        val watchTrailerButtonView = mFragment.findViewById<View>(R.id.button_watch_trailer)
        val watchButtonView = mFragment.findViewById<View>(R.id.button_watch)
        // When the layout has no buy button, a detached View stands in so later code can set it
        // without null checks; changes to it are never displayed.
        val buyButtonView = mFragment.findViewById<View?>(R.id.button_buy) ?: View(mContext) // Make slicker solution?
        val logoImageView = mFragment.findViewById<ImageView>(R.id.vod_custom_image)
        val starRatingView = mFragment.findViewById<RatingBar>(R.id.ratingBar)
        val providerGroupView = mFragment.findViewById<View>(R.id.provider_group)
        var backdrop: ImageMedia? = null
        // Same fallback as the buy button: a detached TextView absorbs the rent-time text when the
        // layout has no slot for it.
        val rentTimeTag = mFragment.findViewById<TextView?>(R.id.media_rent_time_value) ?: TextView(mContext)
        backdropImage = mFragment.findViewById(R.id.backdrop)

        // How to access media data
        val currentItem = (mCurrentItem as VodMedia?)
        // With no item the bare layout is returned and list and backdrop setup is skipped, so
        // similarList stays null and later ?. calls on it do nothing.
        if (currentItem == null)
        {
            return mFragment
        }

        // Have dataBinding handle 'simple' view elements
        binding.vodMedia = currentItem
        //
        // Do UI view data configuration that is hard and/or not possible to do directly in layout
        //
        yearView?.text = currentItem.yearString
        yearView?.visibility = if (Strings.isNullOrEmpty(currentItem.yearString)) View.GONE else View.VISIBLE
        genreView?.text = currentItem.genre
        //
        // Handle star rating if there
        //
        if (currentItem.starRatings.isNotEmpty())
        {
            val starRating: StarRating = currentItem.starRatings.first()
            // Rounding to 12 significant digits leaves short values unchanged, so toInt does the
            // integer cut: a max of 5 gives 5 stars and 4.5 gives 4.
            starRatingView.numStars = starRating.max.round(mathContext).toInt()
            starRatingView.stepSize = starRating.step.toFloat()
            starRatingView.rating = starRating.value.toFloat()
            // The bar is hidden only when the value equals BigDecimal.ZERO; the other settings
            // above still apply.
            val visibility = if (BigDecimal.ZERO == starRating.value) View.GONE else View.VISIBLE
            mFragment.findViewById<View>(R.id.ratingBar).visibility = visibility
        }
        //
        // Handle agerating if signaled from server data
        //
        if (currentItem.ageRating != null)
        {
            // The pattern comes from string resources and only its first match is shown; with no
            // match the rating view is hidden and its text set to null.
            val ageRatingMatcher = getString(R.string.regex_age_rating_pattern).toPattern().matcher(currentItem.ageRating)
            val ageRating = if (ageRatingMatcher.find()) ageRatingMatcher.group() else null
            val visibility = if (ageRating != null) View.VISIBLE else View.GONE
            mFragment.findViewById<View>(R.id.media_rating).visibility = visibility
            ratingView?.text = ageRating
        }
        //
        // Handle description text
        //
        descriptionView?.text = currentItem.getShortDescription(resources.getBoolean(R.bool.vod_show_only_description))
        //
        // Handle actors if there
        //
        if (currentItem.actors != null)
        {
            // Toggles the whole actors container, not just the value text, so the row disappears
            // when there are no actors.
            setActorsVisibility(View.VISIBLE)
            mediaActorsView?.text = currentItem.actors
        }
        else
        {
            setActorsVisibility(View.GONE)
        }
        //
        // Handle director if there
        //
        if (currentItem.director != null)
        {
            setDirectorVisibility(View.VISIBLE)
            mediaDirectorView?.text = currentItem.director
        }
        else
        {
            setDirectorVisibility(View.GONE)
        }
        //
        // Format duration for current locale.
        //
        durationView?.text = currentItem.duration.toString(DateFormatHelper.getPeriodShortStringFormatter(mContext))
        //
        // Handle price information if there.
        //
        if (currentItem.products.isNotEmpty())
        {
            // Only the first product feeds the price and rent-time texts, even when several are
            // present.
            setPriceVisibility(View.VISIBLE)
            val aProduct = currentItem.products[0]
            priceView?.setText(String.format(getString(R.string.general_price), aProduct.formattedPrice))
            // The rent-time text is set only while a context is available, because the formatted
            // duration needs it.
            context?.let { rentTimeTag.setText(String.format(getString(R.string.media_rent_time_tag), aProduct.getFormattedDuration(it))) }
        }
        else
        {
            setPriceVisibility(View.GONE)
        }
        //
        // Set visibilities and onClickListeners for Action buttons
        //
        buyButtonView.visibility = if (currentItem.hasPurchaseFormLink()) View.VISIBLE else View.GONE
        // The button label is rewritten only when it is really a TextView and a product exists;
        // otherwise any existing text is kept.
        if (currentItem.hasPurchaseFormLink() && currentItem.products.isNotEmpty())
        {
            val aProduct = currentItem.products[0]
            context?.let { (buyButtonView as? TextView)?.text = aProduct.getProductName(it, R.string.general_rent_vod) + ", " + aProduct.formattedPrice}
        }
        watchTrailerButtonView.visibility = if (currentItem.hasTrailer()) View.VISIBLE else View.GONE
        watchButtonView.visibility = if (currentItem.hasVideo()) View.VISIBLE else View.GONE
        watchTrailerButtonView.setOnClickListener(this)
        //
        // Purchase info: invisible when the media has video, gone otherwise
        //
        val tvPurchase = mFragment.findViewById<TextView?>(R.id.media_purchase)
        // INVISIBLE keeps the view's space in the layout while GONE collapses it.
        tvPurchase?.visibility = if (currentItem.hasVideo()) View.INVISIBLE else View.GONE
        tvPurchase?.movementMethod = LinkMovementMethod.getInstance() // Make it clickable
        //
        // Handle any providers logos if there are custom views
        //
        // Link the titles to graphics resources
        val vodCustomImageViewKeys = resources.getStringArray(R.array.vod_custom_image_map_keys).toList()
        // A TypedArray must be recycled after use, which happens below whether or not the logo
        // branch runs.
        val vodCustomImageViewValues = resources.obtainTypedArray(R.array.vod_custom_image_map_values)
        // The text provider group shows whenever a provider string exists, but a matching logo
        // below hides it again.
        val hasProvider = currentItem.getProviderString() != null
        providerGroupView?.visibility = if (hasProvider) View.VISIBLE else View.GONE
        // Keys and values are parallel arrays matched by index; if their lengths differ, no logo
        // is looked up at all.
        if (vodCustomImageViewKeys.size == vodCustomImageViewValues.length())
        {
            for (provider in currentItem.providers)
            {
                // The first provider whose datalistTerm is a key wins; for keys [a, b] and
                // providers [b, a], entry b's image is used.
                if (vodCustomImageViewKeys.contains(provider.datalistTerm))
                {
                    val imageIndex: Int = vodCustomImageViewKeys.indexOf(provider.datalistTerm)
                    logoImageView.visibility = View.VISIBLE
                    // -1 is the fallback when the entry at that index is not a resource reference.
                    val imageId = vodCustomImageViewValues.getResourceId(imageIndex, -1)
                    logoImageView.setImageResource(imageId)
                    providerGroupView?.visibility = View.GONE
                    break // No more than one provider logo/graphics
                }
            }
        }
        vodCustomImageViewValues.recycle()
        //
        // Set up the horizontal list of similar media
        //
        val similarMediaListView = mFragment.findViewById<RecyclerView>(R.id.hlist_similar)
        // Built from the activity and switched to horizontal; the adapter is attached later, when
        // the similar fetch finishes.
        val hLayoutManager = LinearLayoutManager(activity)
        hLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        val horizontalPaddingInPixels = similarMediaListView.resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)
        similarMediaListView.addItemDecoration(HorizontalSpacer(horizontalPaddingInPixels))
        similarMediaListView.setLayoutManager(hLayoutManager)
        similarList = similarMediaListView
        //
        // Pick the backdrop: a backdrop image wins, else the last poster, else the first image
        //
        backdropImage?.let {
            // Without a poster link no backdrop is loaded and the view is cleared to transparent.
            if (currentItem.getPosterLink() != null)
            {
                val imageMediaArrayList = currentItem.images
                // For images [other, poster, backdrop] the choice goes other, then poster, then
                // backdrop and stops; with no backdrop the last poster or poster v2 wins, and with
                // neither the first image stays.
                for (imageMedia in imageMediaArrayList)
                {
                    if (backdrop == null) backdrop = imageMedia
                    if (imageMedia.profileString == ImageMedia.PROFILE_STRING_POSTER) backdrop = imageMedia
                    if (imageMedia.profileString == ImageMedia.PROFILE_STRING_POSTER_V2) backdrop = imageMedia
                    if (imageMedia.profileString == ImageMedia.PROFILE_STRING_BACKDROP)
                    {
                        backdrop = imageMedia
                        break
                    }
                }
                if (backdrop != null)
                {
                    // Nothing loads when the backdrop image fetcher is null.
                    mBackdropImageFetcher?.loadImage(backdrop.imageLinkHref, it)
                }
            }
            else
            {
                it.setImageResource(android.R.color.transparent)
            }
        }
        return mFragment
    }

    // Override this for onClick management
    override fun onMediaItemClick(v: View, media: Media, position: Int)
    {
        // Only VodMedia items open the movie details; clicks on other media types are ignored
        // here.
        if (media is VodMedia)
        {
            // Regular content, open movie details view
            val intent = Intent(activity, MovieDetailActivity::class.java)
            // The extra named media_item_id carries the list position, while the link lets the
            // next screen load the item.
            intent.putExtra("media_item_id", position)
            intent.putExtra("media_item_link", media.getResourceHref())
            startActivity(intent)
        }
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int)
    {
        // A season link, when present, takes precedence over the bucket's general media link.
        val link = if (mediaBucket.getOptionalSeasonMediaLink().isPresent())
            mediaBucket.getOptionalSeasonMediaLink().get()
        else
            mediaBucket.getMediaLink()
        // Open the bucket's media in a series view
        val intent = Intent(activity, SeriesActivity::class.java)
        intent.action = Intent.ACTION_OPEN_DOCUMENT
        // Without a link nothing is started and only a warning is logged.
        if (link != null)
        {
            intent.putExtra("activity_base_url", link.getHref())
            startActivity(intent)
        }
        else
        {
            Log.w(TAG, "$(mediaBucket) has no link to open")
        }
    }

    fun setActorsVisibility(vis: Int)
    {
        mFragment.findViewById<View>(R.id.media_actors).visibility = vis
    }

    fun setDirectorVisibility(vis: Int)
    {
        mFragment.findViewById<View>(R.id.media_director).visibility = vis
    }

    fun setPriceVisibility(vis: Int)
    {
        // Value and label are toggled together so a label never shows without its price.
        val priceView = mFragment.findViewById<View>(R.id.media_price_value)
        val priceLabelView = mFragment.findViewById<View>(R.id.media_price_label)
        priceView?.visibility = vis
        priceLabelView?.visibility = vis
    }

    override fun fetchSimilar(currentItem: Media)
    {
        // The parent's work runs first, even when the early return below skips the fetch.
        super.fetchSimilar(currentItem)
        // Already started?
        if (similarList?.adapter != null)
        {
            return
        }
        // Maps each item class to its row layout: VodMedia uses the plot layout, buckets use the
        // bucket layout.
        val layoutSelector = MediaLayoutSelector()
                .addClassView(VodMedia::class.java, R.layout.media_item_with_plot)
                .addClassView(MediaBucket::class.java, R.layout.media_bucket_item)
        // The final argument is the task ID, which onAsyncHALContentTaskDone matches with its
        // branch 1.
        val task = RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this, layoutSelector, BucketListTransform(mContext), 1)
        task.setImageFetcher(mImageFetcher)
        // The thread-pool executor lets this fetch run alongside other AsyncTasks instead of
        // queuing behind them on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR as Executor, currentItem.similarLink?.getHref())
    }

    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean
    {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
        // A null representation returns false without touching the list; every other result
        // returns true, even an unknown task ID or a null adapter.
        if (resultingRR == null)
        {
            return false
        }
        when (taskID)
        {
            1 ->
            {
                // A null adapter leaves the list empty and hidden state unchanged.
                val similarAdapter = result as VodMediaRVAdapter?
                if (similarAdapter != null)
                {
                    similarList?.setAdapter(similarAdapter)
                    //
                    // Attach onclick listeners to resulting RR items
                    //
                    similarAdapter.setOnClickListener(this)
                    similarList?.setVisibility(View.VISIBLE)
                }
            }
        }
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Runs setViewData once the view exists, which also clears any old similar adapter.
        setViewData()
    }

    override fun setIsCurrentFragment()
    {
        (containerView as? ObservableScrollView)?.setScrollViewCallbacks(this)
        // Brings the backdrop to match the current scroll at once: with scrollY 300 it moves down
        // 150 pixels.
        containerView?.let { backdropImage?.translationY = (it.scrollY / 2).toFloat() }
    }

    override fun setViewData() {
        super.setViewData()
        // Clearing the adapter lets a later fetchSimilar pass its guard and load the list again.
        similarList?.adapter = null
    }

    // Report the viewed item to the hosting activity
    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // Runs before onCreateView, so a view event is sent only if the item is already set and
        // the host is a DataAccessActivity.
        val currentItem = (mCurrentItem as VodMedia?)
        if (currentItem != null)
        {
            (activity as? DataAccessActivity)?.sendViewItemEvent(currentItem)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Parent container
        activity?.let { containerView = it.findViewById(R.id.container_frame_parent) }
    }

    override fun onScrollChanged(scrollY: Int, firstScroll: Boolean, dragging: Boolean)
    {
        // Integer division moves the backdrop at half the scroll speed: scrollY 301 gives a
        // translation of 150.
        backdropImage?.translationY = (scrollY / 2).toFloat()
    }

    // Required by the scroll callbacks interface; touch-down needs no handling here.
    override fun onDownMotionEvent()
    {
    }

    // Required by the scroll callbacks interface; the end of a gesture needs no handling either.
    override fun onUpOrCancelMotionEvent(scrollState: ScrollState?)
    {
    }

    companion object {
        /**
         * Tag for the warning logged when a bucket has no link.
         */
        val TAG: String = VodMediaDetailFragment::class.java.simpleName
        // Used to round the maximum star rating
        private val mathContext = MathContext(12, RoundingMode.HALF_UP)
    }
}
