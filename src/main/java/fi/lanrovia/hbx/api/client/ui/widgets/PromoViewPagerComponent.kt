/*
 * Shows a horizontally paged promo carousel with a row of dot indicators and a blurred backdrop
 * behind the pager. The queries are built in init: a VOD query always, plus program and recording
 * queries when a resource flag is set. Each query runs as a HAL task that fills one shared
 * PromoViewPagerAdapter. Only when every task has reported back is the adapter bound to the pager,
 * the dots rebuilt and the first page selected. Page selection then drives which dot is
 * highlighted and which image is loaded as the background. The image fetchers created in onCreate
 * must exist before init runs, because the adapter and every task use them.
 */
package fi.lanrovia.hbx.api.client.ui.widgets

import android.app.Activity
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.android.displaybitmaps.util.Utils
import com.google.common.primitives.Ints
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.PromoViewPagerAdapter
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.ListTransform
import fi.lanrovia.hbx.api.provider.HbxItem

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Acts as its own pager listener so that page changes can update the dots and the backdrop.
 */
class PromoViewPagerComponent : ComponentFragmentBase(), ViewPager.OnPageChangeListener {
    /**
     * Does nothing while detached from an activity, so the fields keep their earlier values.
     * onCreate and onConfigurationChanged both call it before they use the padding or the image
     * height.
     */
    private fun updatePageSizes() {
        val activity = activity
        if (activity != null) {
            // The larger value wins; the resource padding is a floor on the display-based value,
            // which getPaddingBasedOnDisplay can clamp to zero.
            horizontalPadding = Ints.max(
                resources.getDimensionPixelSize(R.dimen.promo_pager_padding),
                getPaddingBasedOnDisplay(activity)
            )
            val metrics = DisplayMetrics()
            activity.windowManager?.defaultDisplay?.getMetrics(metrics)
            // Height in portrait, width in any other orientation.
            screenLength =
                when (resources.configuration.orientation) {
                    Configuration.ORIENTATION_PORTRAIT -> metrics.heightPixels
                    else -> metrics.widthPixels
                }
            // Integer arithmetic multiplies before dividing, so 1920 gives 1920 * 9 = 17280, and
            // 17280 / 16 = 1080.
            promoImageHeight = screenLength * 9/16
        }
    }

    /**
     * Recomputes sizes for the new orientation and reapplies them to the existing pager rather
     * than rebuilding the view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        updatePageSizes()
        promoViewPager.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        // Rebinds the current pages so their layouts pick up the new sizes; it is a no-op before
        // any adapter is bound.
        promoViewPager.adapter?.notifyDataSetChanged()
    }

    /**
     * Builds one HAL content task that reports to callbacks under taskId and writes its results
     * into the shared adapter. The filter passed in is modified here before it is attached.
     */
    private fun executeTask(
        callbacks: AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks?,
        filter: MediaQueryFilter,
        adapter: PromoViewPagerAdapter,
        taskId: Int,
        transform: ListTransform<*>?
    ) {
        val task = RRAsyncHALContentTask(callbacks, taskId, transform, adapter)
        task.imageFetcher = promoImageFetcher
        // Adds the access term only when the resource flag is set, so builds without it query
        // every item.
        if (resources.getBoolean(R.bool.show_only_playable_vod)) {
            filter.setAccessTerm("open service", "should")
        }
        task.filter = filter

        // The thread pool executor lets the VOD, program and recording queries run at the same
        // time instead of one after another. All of them go to the same media query URL, and only
        // their filters differ.
        task.executeOnExecutor(
            AsyncTask.THREAD_POOL_EXECUTOR,
            *arrayOf(HttpClientHelper.getMediaQueryUrl(requireContext()))
        )
    }

    /**
     * Called once per finished task. It returns false when the fragment is detached or being
     * removed, or when the server sent nothing; otherwise it returns true, even while other tasks
     * are still pending.
     */
    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        resultingRR: ReadableRepresentation?
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
        val activity = activity
        if (activity == null || isRemoving) {
            return false
        }
        val adapter: PromoViewPagerAdapter
        // The early return leaves this task's flag false, so the all-loaded step below never runs
        // for this round.
        if (resultingRR == null) {
            Toast.makeText(
                activity,
                StringService.getText(activity, R.string.error_server_no_data),
                Toast.LENGTH_LONG
            ).show()
            return false
        }

        // Mark the finished task's page as loaded (0 is the VOD task)
        when (taskID) {
            0 -> pageLoadedFlags[0] = true
            TASK_ID_PROGRAMS -> pageLoadedFlags[TASK_ID_PROGRAMS] = true
            TASK_ID_RECORDINGS -> pageLoadedFlags[TASK_ID_RECORDINGS] = true
        }

        // Binding and dot building wait for the last outstanding task. With three tasks, the first
        // two completions only set their flags.
        if (!pageLoadedFlags.contains(false)) {
            // Every task was given the same adapter, so whichever task finishes last supplies the
            // fully filled instance. The identity check avoids resetting the pager when that
            // adapter is already bound.
            adapter = result as PromoViewPagerAdapter
            if (promoViewPager.adapter != adapter) {
                promoViewPager.adapter = adapter
            }
            adapter.notifyDataSetChanged()
            pageCount = adapter.count
            // The dot list is replaced and the container cleared, so a repeated completion does
            // not duplicate the indicators.
            dotViews = ArrayList()
            val dotContainer = mView.findViewById<View>(R.id.dots) as LinearLayout
            if (dotContainer.childCount > 0) {
                dotContainer.removeAllViews()
            }
            val contextThemeWrapper = ContextThemeWrapper(activity, R.style.AppTheme)
            for (i in 0 until pageCount) {
                val view = ImageView(activity)
                view.setImageDrawable(
                    if (Utils.hasLollipop()) resources.getDrawable(
                        R.drawable.selector_promo_dot,
                        contextThemeWrapper.theme
                    ) else resources.getDrawable(R.drawable.selector_promo_dot)
                )
                val lp = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // These margins are raw pixels, not density-scaled.
                lp.setMargins(5, 5, 5, 5)
                dotContainer.addView(view, lp)
                dotViews.add(view)
            }
            // Highlights the first dot and loads its backdrop. This is skipped for an empty result
            // because onPageSelected reads the media item at the given position.
            if (pageCount > 0) {
                onPageSelected(0)
            }
        }
        return true
    }

    private lateinit var promoViewPager: ViewPager
    private lateinit var backgroundImageView: ImageView
    /**
     * Number of dots built; onPageSelected loops over exactly this many entries of dotViews.
     */
    private var pageCount = 0
    private lateinit var dotViews: MutableList<ImageView>
    private lateinit var promoImageFetcher: ImageFetcher
    private lateinit var channelImageFetcher: ImageFetcher
    private lateinit var backgroundImageFetcher: ImageFetcher
    private lateinit var promoAdapter: PromoViewPagerAdapter

    private var horizontalPadding: Int = 0
    private var screenLength = 0
    private var promoImageHeight: Int = 0
    private var backdropWidth = 0
    private var backdropHeight = 0

    /**
     * VOD items use promo_vod, both recordings and programs use promo_program, and any other class
     * falls back to media_item.
     */
    private val mediaLayoutSelector =
        MediaLayoutSelector(R.layout.media_item).addClassView(VodMedia::class.java, R.layout.promo_vod)
            .addClassView(
                RecordingProgramMedia::class.java,
                R.layout.promo_program
            ) // TODO: new layout for recordings?
            .addClassView(ProgramMedia::class.java, R.layout.promo_program)

    /**
     * One flag per started task, indexed by task id. init sizes it to one or three entries to
     * match the number of tasks it launches.
     */
    private var pageLoadedFlags = mutableListOf<Boolean>()

    private val job = Job()
    /**
     * Work launched here runs on the main thread, where the tasks are started and where their
     * completions arrive.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + job)

    /**
     * Requires onCreate to have run first, since promoImageFetcher and channelImageFetcher are
     * lateinit and are only assigned there.
     */
    override fun init() {
        super.init()
        val adapter = PromoViewPagerAdapter(context!!)
        promoAdapter = adapter
        adapter.initAdapter(mediaLayoutSelector, promoImageFetcher)
        adapter.setChannelImageFetcher(channelImageFetcher)

        // Task id 0 fetches VOD items, narrowed by the category and provider settings when those
        // keys are present. The settings values are cast to String, so any other type would throw
        // here.
        coroutineScope.launch {
            val vodFilter = MediaQueryFilter()
            vodFilter.setView(MediaQueryFilter.MediaView.FULL)
            vodFilter.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
            if (mComponent.settingsMap.containsKey("selectedCategories")) {
                vodFilter.addTerm(
                    CategoryTerm.of(
                        HbxItem.collectionStringToArrayWithOptionalPrefix(
                            mComponent.settingsMap["selectedCategories"] as String,
                            "ct-"
                        )
                    )
                )
            }

            // The provider setting narrows only the VOD query; the program and recording queries
            // below use categories alone.
            if (mComponent.settingsMap.containsKey("selectedProviders")) {
                vodFilter.addTerm(
                    ProviderTerm.of(
                        HbxItem.collectionStringToArrayWithOptionalPrefix(
                            mComponent.settingsMap["selectedProviders"] as String,
                            "pv-"
                        )
                    )
                )
            }

            executeTask(
                this@PromoViewPagerComponent,
                vodFilter,
                adapter,
                0,
                mHalResourceTransformFactory.getListTransformForClass(VodMedia::class.java)
            )
        }

        // With this flag the pager also shows up to ten programs and ten recordings, and three
        // tasks must finish before anything is bound.
        if (resources.getBoolean(R.bool.uses_demo_filters_in_promo_view_pager)) {
            coroutineScope.launch {
                val programsFilter = MediaQueryFilter()
                programsFilter.setView(MediaQueryFilter.MediaView.FULL)
                programsFilter.setProfile(MediaProfileTerm.PROGRAM)
                // Programs are sorted with the OLDEST order term and recordings below with LATEST,
                // each capped at ten items.
                programsFilter.setOrderByTerm(OrderTerm.OLDEST.term)
                programsFilter.setLimit(10)
                if (mComponent.settingsMap.containsKey("selectedCategories")) {
                    programsFilter.addTerm(
                        CategoryTerm.of(
                            HbxItem.collectionStringToArrayWithOptionalPrefix(
                                mComponent.settingsMap["selectedCategories"] as String,
                                "ct-"
                            )
                        )
                    )
                }
                executeTask(
                    this@PromoViewPagerComponent,
                    programsFilter,
                    adapter,
                    TASK_ID_PROGRAMS,
                    mHalResourceTransformFactory.getListTransformForClass(
                        ProgramMedia::class.java
                    )
                )
            }

            coroutineScope.launch {
                val recordedProgramsFilter = MediaQueryFilter()
                recordedProgramsFilter.setView(MediaQueryFilter.MediaView.FULL)
                recordedProgramsFilter.setProfile(MediaProfileTerm.RECORDING)
                recordedProgramsFilter.setOrderByTerm(OrderTerm.LATEST.term)
                recordedProgramsFilter.setLimit(10)
                if (mComponent.settingsMap.containsKey("selectedCategories")) {
                    recordedProgramsFilter.addTerm(
                        CategoryTerm.of(
                            HbxItem.collectionStringToArrayWithOptionalPrefix(
                                mComponent.settingsMap["selectedCategories"] as String,
                                "ct-"
                            )
                        )
                    )
                }
                executeTask(
                    this@PromoViewPagerComponent,
                    recordedProgramsFilter,
                    adapter,
                    TASK_ID_RECORDINGS,
                    mHalResourceTransformFactory.getListTransformForClass(
                        RecordingProgramMedia::class.java
                    )
                )
            }

            // These flags are assigned after the launches, but launches on the main dispatcher are
            // posted and run later. Each task also finishes later still, so the list is sized
            // before any completion reads it.
            pageLoadedFlags = mutableListOf(false, false, false)
        } else {
            pageLoadedFlags = mutableListOf(false)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // The view is also kept in mView, which the completion callback searches for the dot
        // container.
        mView = inflater.inflate(R.layout.component_promo, container, false)
        promoViewPager = mView.findViewById(R.id.promo_content_view_pager)
        // Saving is disabled so the pager does not restore its own page state on recreation; the
        // adapter is reassigned when the tasks finish.
        promoViewPager.isSaveEnabled = false
        // Together with the horizontal padding, turning clipping off lets neighbouring pages show
        // in the padded side areas.
        promoViewPager.clipToPadding = false
        promoViewPager.setPadding(horizontalPadding, 0, horizontalPadding, 0)
        promoViewPager.addOnPageChangeListener(this)
        backgroundImageView = mView.findViewById(R.id.iv_promo_fragment_bg)
        return mView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Sizes must be computed first because promoImageHeight sets the promo fetcher's target
        // height below.
        updatePageSizes()
        backdropWidth = resources.getDimensionPixelSize(R.dimen.promo_backdrop_width)
        backdropHeight = resources.getDimensionPixelSize(R.dimen.promo_backdrop_height)

        val logoWidth = resources.getDimensionPixelSize(R.dimen.channel_default_cubic)
        val logoHeight = resources.getDimensionPixelSize(R.dimen.channel_default_cubic)

        backgroundImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), backdropWidth, backdropHeight)

        // This fetcher is given a width of 0 and the promo image height computed above.
        promoImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(),0, promoImageHeight)
        promoImageFetcher.setLoadingImage(R.drawable.transparent_background)

        channelImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), logoWidth, logoHeight)
        channelImageFetcher.setLoadingImage(R.drawable.transparent_background)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
    /**
     * Marks only the dot at position as selected, then loads a blurred backdrop for that page's
     * media item, or clears the background when no image is available.
     */
    override fun onPageSelected(position: Int) {
        for (i in 0 until pageCount) {
            dotViews[i].isSelected = i == position
        }
        val page = promoViewPager.adapter as PromoViewPagerAdapter
        val baseHalResource =
            page.getMediaItem(position)
        var imageHalLink: ImageMedia? = null
        // Prefer a backdrop image, then a poster, else the first image
        for (link in baseHalResource.images) {
            if (imageHalLink == null) {
                imageHalLink = link
            }
            if (link.getProfileString() == ImageMedia.PROFILE_STRING_POSTER || link.getProfileString() == ImageMedia.PROFILE_STRING_POSTER_V2) {
                imageHalLink = link
            }
            if (link.getProfileString() == ImageMedia.PROFILE_STRING_BACKDROP) {
                imageHalLink = link
                break
            }
        }
        if (imageHalLink != null) {
            try {
                // An href without a query gains ?width=120&height=120&uniform=false&blur=75; one
                // that already has a query gets these parameters appended after it.
                val uri =
                    Uri.parse(imageHalLink.getImageLinkHref()).buildUpon()
                        .appendQueryParameter(
                            QUERY_PARAM_WIDTH,
                            WIDTH_VALUE.toString()
                        )
                        .appendQueryParameter(
                            QUERY_PARAM_HEIGHT,
                            HEIGHT_VALUE.toString()
                        )
                        .appendQueryParameter(QUERY_PARAM_UNIFORM, false.toString())
                        .appendQueryParameter(
                            QUERY_PARAM_BLUR,
                            BLUR_VALUE.toString()
                        )
                        .build()

                backgroundImageFetcher.loadImage(uri.toString(), backgroundImageView, false)
            } catch (e: Exception) {
                // Any failure while building or loading the URI is logged, and the background is
                // cleared instead of left showing the previous page's image.
                Log.e(
                    LOG_TAG,
                    "Exception while building URI ( image href was "
                            + imageHalLink.getImageLinkHref() + " ).",
                    e
                )
                backgroundImageView.setImageResource(android.R.color.transparent)
            }
        } else {
            // Pages whose media has no images get a transparent background.
            backgroundImageView.setImageResource(android.R.color.transparent)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {}

    companion object {
        private val LOG_TAG = "PromoViewPagerComponent"
        /**
         * Task ids double as indexes into pageLoadedFlags; the VOD task uses 0 directly.
         */
        private val TASK_ID_PROGRAMS = 1
        private val TASK_ID_RECORDINGS = 2

        private val QUERY_PARAM_BLUR = "blur"
        private val BLUR_VALUE = 75
        private val QUERY_PARAM_WIDTH = "width"
        private val WIDTH_VALUE = 120
        private val QUERY_PARAM_HEIGHT = "height"
        private val HEIGHT_VALUE = 120
        private val QUERY_PARAM_UNIFORM = "uniform"

        /**
         * Returns the side padding that centres a pager no wider than promo_pager_max_width, less
         * twice the base padding, on the current screen width. Both metrics reads come from the
         * same display, so they give the same width.
         */
        private fun getPaddingBasedOnDisplay(activity: Activity): Int {
            val metrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(metrics)
            val screenWidth = metrics.widthPixels
            val maxWidthMetrics = DisplayMetrics()
            activity.windowManager.defaultDisplay.getMetrics(maxWidthMetrics)
            // For example, with width 720, max width 800 and padding 16, pagerWidth is 720 - 32 =
            // 688. Then 688 * 9 / 16 * 16 / 9 gives 688 again, and the result is (720 - 688) / 2 =
            // 16.
            val pagerWidth = Ints.min(
                maxWidthMetrics.widthPixels,
                activity.resources.getDimension(R.dimen.promo_pager_max_width).toInt()
            ) - activity.resources.getDimensionPixelSize(R.dimen.promo_pager_padding) * 2
            // The 9/16 round trip can shave a few pixels from pagerWidth through integer division.
            // The result is clamped so it never goes negative.
            return Ints.max(0, (screenWidth - pagerWidth * 9 / 16 * 16 / 9) / 2)
        }
    }
}
