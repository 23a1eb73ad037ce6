package fi.lanrovia.hbx.api.client.ui

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgActivity
import fi.lanrovia.hbx.api.client.ui.listener.RecyclerItemClickListener
import fi.lanrovia.hbx.api.client.ui.vod.MovieActivity
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.ui.widgets.CategoryFilterFragment
import fi.lanrovia.hbx.api.client.ui.widgets.PromoViewPagerComponent
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.ProgramMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaUsageTerm
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxComponent
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import fi.lanrovia.hbx.mediaplayer.util.PlayerHelper
import org.joda.time.DateTime

/**
 * Acts as the click listener for section headers and live TV items, the item and bucket click
 * listener for the HAL adapters, and the category-change listener of channelMediaHolder, which it
 * registers in onAttach and unregisters in onDetach.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
class HListMenuFragment : DataAccessFragment(), View.OnClickListener, RRRecyclerViewAdapter.OnItemClickListener, ChannelMediaHolder.CategorySetChangedListener {
    /**
     * Source size in pixels for recording thumbnails, read from dimensions in onCreate and used
     * only to build recordingImageFetcher.
     */
    private var recordingThumbnailSrcHeight: Int = 0
    private var recordingThumbnailSrcWidth: Int = 0
    /**
     * Live TV adapter, created in onCreateView; its timer is started in onStart and stopped in
     * onStop.
     */
    var channelMediaAdapter: ChannelMediaRVAdapter? = null
    /**
     * Radio adapter, a different ChannelMediaRVAdapter class from the live TV one; set from the
     * TASK_RADIO_CHANNELS result and read by the radio tap listener to turn a position into a
     * channel, so taps before that result do nothing.
     */
    var mRadioAdapter: fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter? = null
    /**
     * Resource link of the favorites result; header taps on the archive section are ignored while
     * it is null.
     */
    private var archiveLink: Link? = null
    private var radioLink: Link? = null
    private var rootView: View? = null
    /**
     * Radio player, created on the first tap on a playable radio channel, reused for later taps
     * and released in onDestroyView.
     */
    private var mediaPlayer: LanroviaMediaPlayer? = null
    /**
     * Recordings ordered by popularity, from epoch 0 to the moment this fragment instance was
     * constructed; the bound is fixed at construction and does not move while the fragment lives.
     */
    protected val allTimeFilter = MediaQueryFilter()
            .addTerm(MediaProfileTerm.RECORDING)
            .addTerm(OrderTerm.POPULARITY)
            .addTerm(IntervalTerm.of(0, DateTime().millis))
            .setView(MediaQueryFilter.MediaView.FULL)
    /**
     * withDayOfWeek(1) is Monday in Joda's ISO calendar, so the interval runs from Monday 00:00 of
     * the current week to the next Monday 00:00; for an instance made on a Wednesday it covers
     * that Monday through Sunday. Like the other filters, it is evaluated once at construction.
     */
    protected val thisWeekFilter = MediaQueryFilter()
            .addTerm(MediaProfileTerm.RECORDING)
            .addTerm(OrderTerm.POPULARITY)
            .addTerm(IntervalTerm.of(
                    DateTime().withDayOfWeek(1)
                            .withTimeAtStartOfDay()
                            .millis,
                    DateTime().withDayOfWeek(1)
                            .withTimeAtStartOfDay()
                            .plusWeeks(1)
                            .millis))
            .setView(MediaQueryFilter.MediaView.FULL)
    /**
     * Local midnight today to midnight tomorrow, for example 00:00 to 24:00 of the day the
     * fragment was constructed.
     */
    protected val todayFilter = MediaQueryFilter()
            .addTerm(MediaProfileTerm.RECORDING)
            .addTerm(OrderTerm.POPULARITY)
            .addTerm(IntervalTerm.of(
                    DateTime.now()
                            .withTimeAtStartOfDay()
                            .millis,
                    DateTime.now().withTimeAtStartOfDay()
                            .plusDays(1)
                            .millis))
            .setView(MediaQueryFilter.MediaView.FULL)
    /**
     * Unlike the recording filters, this one asks for programs, from construction time up to the
     * end of that day, grouped by title and ordered by how often they were recorded.
     */
    protected val mostRecordedFilter = MediaQueryFilter()
            .addTerm(MediaProfileTerm.PROGRAM)
            .addTerm(OrderTerm.MOST_RECORDED)
            .addTerm(GroupingTerm.TITLE)
            .addTerm(IntervalTerm.of(
                    DateTime.now().millis,
                    DateTime.now().withTimeAtStartOfDay()
                            .plusDays(1)
                            .millis))
            .setView(MediaQueryFilter.MediaView.FULL)
    /**
     * Links kept from the three popular-recordings results; onClick passes them to the recordings
     * list screen and ignores header taps while they are null.
     */
    private var popularAllTimeLink: Link? = null
    private var popularThisWeekLink: Link? = null
    private var popularTodayLink: Link? = null
    /**
     * List views below are looked up in onCreateView; any of them stays null when the layout lacks
     * its id, and a null list means its query is skipped and its result is not attached.
     */
    private var liveTvList: RecyclerView? = null
    private var moviesLink: Link? = null
    private var moviesList: RecyclerView? = null
    private var seriesLink: Link? = null
    private var seriesList: RecyclerView? = null
    private var purchasedMoviesList: RecyclerView? = null
    protected var archiveList: RecyclerView? = null
        private set
    private var radioList: RecyclerView? = null
    private var popularTodayList: RecyclerView? = null
    private var popularThisWeekList: RecyclerView? = null
    private var popularAllTimeList: RecyclerView? = null
    private var mostRecordedList: RecyclerView? = null
    /**
     * Assigned only when the layout has the container and enable_recommended_section is true; the
     * categories result builds the promo only when this is non-null.
     */
    private var promoContainer: View? = null
    /**
     * Fetchers built in onCreate with different target sizes: channel logos, VOD thumbnails and
     * recording thumbnails.
     */
    protected var channelImageFetcher: ImageFetcher? = null
    protected var vodImageFetcher: ImageFetcher? = null
    private var recordingImageFetcher: ImageFetcher? = null
    private var channelImageWidth: Int = 0
    private var channelImageHeight: Int = 0
    private var imageThumbnailWidth: Int = 0
    private var imageThumbnailHeight: Int = 0

    /**
     * Starts the root resource load; its TASK_HTTP_LOADER result is the single point that starts
     * every other query except purchased movies, which onStart loads.
     */
    override fun init() {
        AsyncHALContentTask(this, TASK_HTTP_LOADER).executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR, HttpClientHelper.getServiceUrl(requireContext()), getString(R.string.hal_media))
    }

    /**
     * Returns false without touching the views when the activity is gone, the superclass rejects
     * the result, the fragment is being removed, or the representation is null for a task not
     * listed in SKIP_NULL_CHECK_TASKS; every other path returns true.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        val activity = getActivity() ?: return false
        if (!super.onAsyncHALContentTaskDone(taskID, result, resultingRR) || isRemoving) {
            return false
        }
        // Tasks in SKIP_NULL_CHECK_TASKS are dispatched even with a null representation, which is
        // why later branches use safe calls on resultingRR.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID)) {
            if (resultingRR == null) {
                return false
            }
        }
        when (taskID) {
            TASK_HTTP_LOADER -> {
                if (resultingRR != null) {
                    // matches() needs the whole name to equal "profile:ct"; each matching choice
                    // starts a category query for up to 300 general-level categories used for VOD,
                    // and the result of that query only triggers building the promo section.
                    val choices = resultingRR.getLinksByRel("xrtv:choices")
                    for (choice in choices) {
                        val name = choice.name
                        if (name.matches("profile:ct".toRegex())) {
                            val task = AsyncHALContentTask(this, TASK_CHANNEL_CATEGORIES)
                            task.setFilter(MediaQueryFilter().apply {
                                addProfile(MediaProfileTerm.CATEGORY)
                                        .addTerm(MediaCategoryLevelTerm.GENERAL, Logic.SHOULD)
                                        .setLimit(300)
                                        .addTerm(MediaUsageTerm.VOD)
                                        .setView(MediaQueryFilter.MediaView.PARTIAL)
                            })
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(requireContext()))
                        }
                    }

                    // Series are queried against the root's query-form link, with a filter seeded
                    // from the root representation; BucketListTransform groups series into
                    // buckets, so the adapter gets both VodMedia and MediaBucket items, each with
                    // its own layout.
                    getActivity()?.let {
                        if (seriesList != null) {
                            val vodFormLink = resultingRR.getLinkByRel(getString(R.string.xrtv_query_form))
                            val task = RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this
                                    , MediaLayoutSelector()
                                    .addClassView(VodMedia::class.java, R.layout.media_item_with_plot)
                                    .addClassView(MediaBucket::class.java, R.layout.media_bucket_item)
                                    , BucketListTransform(it), TASK_OWN_SERIES)
                            task.setImageFetcher(vodImageFetcher)
                            task.setFilter(MediaQueryFilter(resultingRR).apply {
                                // When show_only_playable_vod is true, the query prefers items
                                // with the "open service" access, as a should term rather than a
                                // must.
                                if (resources.getBoolean(R.bool.show_only_playable_vod)) {
                                    setAccessTerm("open service", "should")
                                }
                                addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
                                addTerm(GroupingTerm.SERIES)
                                setView(MediaQueryFilter.MediaView.PARTIAL)
                                addTerm(OrderTerm.POPULARITY)

                                // main page selections part
                                getString(R.string.hlist_series_provider).let { op ->
                                    if (op.isNotEmpty()) addTerm(ProviderTerm.of(listOf<String>(getString(R.string.hlist_series_provider))), Logic.SHOULD)
                                }
                                getString(R.string.hlist_series_genre).let { op ->
                                    if (op.isNotEmpty()) addTerm(CategoryTerm.of(listOf(getString(R.string.hlist_series_genre))), Logic.MUST)
                                }
                            })
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, vodFormLink.href)
                        }
                    }

                    // Movies go to the plain media query URL rather than the form link, newest
                    // first and without grouping, so each item is a single VodMedia.
                    if (moviesList != null) {
                        val mediaQueryUrl = HttpClientHelper.getMediaQueryUrl(requireContext())
                        val task = RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this
                                , MediaLayoutSelector()
                                .addClassView(VodMedia::class.java, R.layout.media_item_with_plot)
                                , mHalResourceTransformFactory.getListTransformForClass(), TASK_VOD_LIST)
                        task.setImageFetcher(vodImageFetcher)
                        task.setFilter(MediaQueryFilter().apply {
                            if (resources.getBoolean(R.bool.show_only_playable_vod)) {
                                setAccessTerm("open service", "should")
                            }
                            addProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
                            setView(MediaQueryFilter.MediaView.PARTIAL)
                            addTerm(OrderTerm.LATEST)

                            // main page selections part
                            getString(R.string.hlist_vod_provider).let { op ->
                                if (op.isNotEmpty()) addTerm(ProviderTerm.of(listOf<String>(getString(R.string.hlist_vod_provider))), Logic.SHOULD)
                            }
                            getString(R.string.hlist_vod_genre).let { op ->
                                if (op.isNotEmpty()) addTerm(CategoryTerm.of(listOf<String>(getString(R.string.hlist_vod_genre))), Logic.MUST)
                            }
                        })
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaQueryUrl)
                    }

                    // The three popular-recordings lists share loadRecordingsList and differ only
                    // in filter and task ID.
                    if (popularTodayList != null) {
                        loadRecordingsList(todayFilter, TASK_POPULAR_TODAY)
                    }

                    if (popularThisWeekList != null) {
                        loadRecordingsList(thisWeekFilter, TASK_POPULAR_THIS_WEEK)
                    }

                    if (popularAllTimeList != null) {
                        loadRecordingsList(allTimeFilter, TASK_POPULAR_ALL_TIME)
                    }

                    // Uses the channel image fetcher rather than the recording one, and a bucket
                    // transform so grouped titles appear as program buckets.
                    if (mostRecordedList != null) {
                        val filter: MediaQueryFilter?
                        filter = mostRecordedFilter
                        val fetcher = channelImageFetcher
                        getActivity()?.let {
                            val task = RRAsyncHALContentTask(ProgramMediaRVAdapter::class.java, this
                                    , MediaLayoutSelector(R.layout.program_hlist_item)
                                    .apply {
                                        addClassView(MediaBucket::class.java, R.layout.program_bucket_item)
                                    }, BucketListTransform(it)
                                    , TASK_MOST_RECORDED)
                            task.setImageFetcher(fetcher)
                            task.setFilter(filter)
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(requireContext()))
                        }
                    }

                    if (radioList != null) {
                        // Radio channels are posted as a query to the query link; "__this__" asks
                        // the server to prefer channels playable on this player.
                        val choice = resultingRR.getLinkByRel(getString(R.string.xrtv_query))
                        // Channel type radio is required (must), while the player preference only
                        // ranks results (should).
                        val filter = MediaQueryFilter().apply {
                            setView(MediaQueryFilter.MediaView.FULL)
                            addProfile(MediaProfileTerm.CHANNEL)
                            setChannelTypeTerm("radio", "must")
                            setPlayerTerm("__this__", "should")
                        }

                        val task = RRAsyncHALContentTask(fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter::class.java, this,
                                MediaLayoutSelector(R.layout.channel_item_square),
                                mHalResourceTransformFactory.getListTransformForClass(ChannelMedia::class.java), TASK_RADIO_CHANNELS)
                        task.setImageFetcher(channelImageFetcher)
                        task.setFilter(filter)
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, choice.href)
                    }

                    // Favorites are loaded on every root result regardless of any list check;
                    // their result decides whether the archive section is shown.
                    loadFavoriteRecordings()
                }
            }

            // Keeps the movies link so the movies header and its "more" view can open the full
            // movie list; this branch falls through to the final return true.
            TASK_VOD_LIST -> {
                val adapter = result as VodMediaRVAdapter?
                adapter?.setOnClickListener(this)
                moviesList?.adapter = adapter
                moviesList?.visibility = View.VISIBLE
                moviesLink = resultingRR?.resourceLink
            }

            TASK_OWN_SERIES -> {
                val adapter = result as VodMediaRVAdapter?
                adapter?.setOnClickListener(this)
                seriesList?.adapter = adapter
                seriesList?.visibility = View.VISIBLE
                // Relies on the earlier null check having rejected a null representation, which
                // holds unless this ID is in SKIP_NULL_CHECK_TASKS.
                seriesLink = resultingRR!!.resourceLink
            }

            // Each popular list adapter gets its own channel image fetcher whose width and height
            // both come from channel_image_width, giving square channel images; the link is stored
            // before the adapter is attached, and both branches return true.
            TASK_POPULAR_TODAY -> {
                with(result as RecordingsMediaRVAdapter) {
                    setChannelImageFetcher(ImageFetcherHelper.getImageFetcher(
                            activity, resources.getDimension(R.dimen.channel_image_width).toInt(), resources.getDimension(R.dimen.channel_image_width).toInt()))
                    setOnClickListener(this@HListMenuFragment)
                }
                run {
                    popularTodayLink = resultingRR?.resourceLink
                    return if (popularTodayList != null) {
                        popularTodayList!!.setAdapter(result as RecyclerView.Adapter<*>?)
                        true
                    } else {
                        true
                    }
                }
            }

            // Same handling as the today list, for the current week.
            TASK_POPULAR_THIS_WEEK -> {
                with(result as RecordingsMediaRVAdapter) {
                    setChannelImageFetcher(ImageFetcherHelper.getImageFetcher(
                            activity,
                            resources.getDimension(R.dimen.channel_image_width).toInt(),
                            resources.getDimension(R.dimen.channel_image_width).toInt()))
                    setOnClickListener(this@HListMenuFragment)
                }
                run {
                    popularThisWeekLink = resultingRR?.resourceLink
                    return if (popularThisWeekList != null) {
                        popularThisWeekList!!.setAdapter(result as RecyclerView.Adapter<*>?)
                        true
                    } else {
                        true
                    }
                }
            }

            // Same handling as the today list, for the all-time list.
            TASK_POPULAR_ALL_TIME -> {
                with(result as RecordingsMediaRVAdapter) {
                    setChannelImageFetcher(ImageFetcherHelper.getImageFetcher(
                            activity,
                            resources.getDimension(R.dimen.channel_image_width).toInt(),
                            resources.getDimension(R.dimen.channel_image_width).toInt()))
                    setOnClickListener(this@HListMenuFragment)
                }
                run {
                    popularAllTimeLink = resultingRR?.resourceLink
                    return if (popularAllTimeList != null) {
                        popularAllTimeList!!.setAdapter(result as RecyclerView.Adapter<*>?)
                        true
                    } else {
                        true
                    }
                }
            }

            // The archive header, list and separator are all shown when the adapter has at least
            // one item and all hidden when it has none, so an empty favorites result removes the
            // section from the screen.
            TASK_MY_FAVORITES -> {
                archiveLink = resultingRR?.resourceLink
                archiveList?.visibility = View.VISIBLE
                with(result as RecordingsMediaRVAdapter) {
                    listOf(R.id.llArchive,
                            R.id.hlist_archive,
                            R.id.archive_separator).forEach { id -> rootView!!.findViewById<View?>(id)?.visibility = if (itemCount != 0) View.VISIBLE else View.GONE }

                    archiveList?.adapter = this

                    setChannelImageFetcher(ImageFetcherHelper.getImageFetcher(
                            activity,
                            resources.getDimension(R.dimen.channel_image_width).toInt(),
                            resources.getDimension(R.dimen.channel_image_width).toInt()))
                    setOnClickListener(this@HListMenuFragment)
                }
                return true
            }

            // The adapter reuses the fragment's channel image fetcher instead of getting a new one
            // as the recording lists do.
            TASK_MOST_RECORDED -> {
                with(result as ProgramMediaRVAdapter) {
                    channelImageFetcher = this@HListMenuFragment.channelImageFetcher
                    setOnClickListener(this@HListMenuFragment)
                }
                resultingRR?.resourceLink

                if (mostRecordedList != null) {
                    mostRecordedList!!.setAdapter(result as RecyclerView.Adapter<*>?)
                    return true
                } else {
                    return true
                }
            }

            // The adapter is kept in mRadioAdapter because the radio tap listener reads channels
            // from it by position.
            TASK_RADIO_CHANNELS -> {
                radioLink = resultingRR?.resourceLink
                radioList?.visibility = View.VISIBLE
                mRadioAdapter = result as fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter?
                radioList?.adapter = mRadioAdapter
                return true
            }

            // The categories themselves are not read here; the result only triggers adding a promo
            // component, configured with the recommended_category resource when that string is
            // non-empty and with an empty headline.
            TASK_CHANNEL_CATEGORIES -> {
                if (promoContainer != null) {
                    with(childFragmentManager.beginTransaction()) {
                        val promo = PromoViewPagerComponent()
                        val comPromo = HbxComponent(-1, null, HbxComponent.eWidget.COMPONENT_PROMO, true, 0)

                        // main page selections part
                        getString(R.string.recommended_category).let {ccat ->
                            if (ccat.isNotEmpty()) comPromo.setSetting("selectedCategories", ccat)
                        }

                        comPromo.setSetting("headline", "")
                        promo.setComponent(comPromo)
                        promoContainer?.let { container ->
                            add(container.id, promo, "promo_component")
                            // Commits synchronously so the promo fragment is already added to the
                            // container before its init() is called.
                            commitNowAllowingStateLoss()

                            promo.init()
                        }
                    }
                }
                return true
            }

            // Purchased movies are routed through setupPurchasedMovies, which also decides whether
            // their section is visible.
            TASK_PURCHASED_MOVIES -> {
                with(result as VodMediaRVAdapter) {
                    setOnClickListener(this@HListMenuFragment)
                    setupPurchasedMovies(this)
                }
                return true
            }
        }
        // Reached by the root, movies and series branches and by any task ID not listed above.
        return true
    }

    /**
     * Attaches the purchased list adapter and hides the whole purchased container when the result
     * has no items, showing it otherwise.
     */
    private fun setupPurchasedMovies(result: VodMediaRVAdapter) {
        purchasedMoviesList?.adapter = result
        if (result.itemCount == 0) {
            rootView?.findViewById<View?>(R.id.ll_purchased_container)
                    ?.visibility = View.GONE
        } else {
            rootView?.findViewById<View?>(R.id.ll_purchased_container)
                    ?.visibility = View.VISIBLE
        }
    }

    /**
     * Header taps that open a recordings list return early; the others assign the intent and reach
     * the startActivity at the end, or return when the link they need has not arrived yet.
     */
    override fun onClick(v: View) {
        val activity = getActivity() ?: return
        val intent: Intent
        when (v.id) {
            // The three archive views open the favorites list, titled with the personal recordings
            // headline, and only once archiveLink is known.
            R.id.llArchive, R.id.llRecordings, R.id.moreArchive -> {
                if (archiveLink != null) createRecordingsIntentWithContentDataLink(archiveLink, StringService.getText(activity
                        , R.string.headline_personal_recordings))
                return
            }
            R.id.llLiveTV -> intent = Intent(activity, TabloidEpgActivity::class.java)
            R.id.llMovies, R.id.moreMovies -> {
                if (moviesLink != null) {
                    intent = Intent(activity, MovieActivity::class.java)
                    // The full movie and series screens receive the list URL in the
                    // activity_base_url extra together with ACTION_OPEN_DOCUMENT.
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                    intent.putExtra("activity_base_url", moviesLink!!.href)
                } else return
            }
            R.id.moreSeries -> {
                if (seriesLink != null) {
                    intent = Intent(activity, SeriesActivity::class.java)
                    intent.action = Intent.ACTION_OPEN_DOCUMENT
                    intent.putExtra("activity_base_url", seriesLink!!.href)
                } else return
            }
            R.id.llRadio -> {
                if (radioLink != null) {
                    intent = Intent(activity, RadioActivity::class.java)
                    intent.putExtra("content_data_uri", radioLink!!.href)
                } else return
            }
            R.id.llPopularToday -> {
                if (popularTodayLink != null) {
                    createRecordingsIntentWithContentDataLink(popularTodayLink, null)
                }
                return
            }
            R.id.llPopularThisWeek -> {
                if (popularThisWeekLink != null) createRecordingsIntentWithContentDataLink(popularThisWeekLink, null)
                return
            }
            R.id.llPopularAllTime -> {
                if (popularAllTimeLink != null) createRecordingsIntentWithContentDataLink(popularAllTimeLink, null)
                return
            }

            else -> {
                // Any other view is treated as a live TV item: the live TV adapter stores its view
                // holder as the view tag, and the holder's channel, when present, goes to the
                // playback starter.
                val o: Any? = v.tag
                if (o is ChannelMediaRVAdapter.ChannelViewHolder) {
                    val cm = o.channelMedia
                    if (cm != null) {
                        mPlaybackStarter.createPlaybackIntent(cm)
                    }
                }
                return
            }
        }
        startActivity(intent)
    }

    /**
     * Chooses the detail screen by runtime type; RecordingProgramMedia is tested before
     * ProgramMedia, so if it is a subtype of ProgramMedia it still opens the recording detail
     * screen.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        if (media is VodMedia) {
            val vodItem: VodMedia? = media
            if (vodItem != null) {
                val intent = Intent(activity, MovieDetailActivity::class.java)
                // The list position is passed as media_item_id.
                intent.putExtra("media_item_id", position)
                intent.putExtra("media_item_link", vodItem.resourceHref)
                startActivityForResult(intent, MOVIE_DETAIL_REQUEST_ID)
            }
        } else if (media is RecordingProgramMedia) {
            val rpm = media
            val intent = Intent(activity, RecordingDetailActivity::class.java)
            intent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, rpm.resourceHref)
            intent.putExtra("content_title", rpm.title)
            // Uses RECORDING_DETAIL_REQUEST_ID, so a result code of 2000 from this screen reloads
            // favorites.
            startActivityForResult(intent, RECORDING_DETAIL_REQUEST_ID)
        } else if (media is ProgramMedia) {
            val programMedia = media
            val intent = Intent(activity, ProgramDetailActivity::class.java)
            intent.putExtra("media_resource", programMedia.resourceHref)
            intent.putExtra("stream_id", programMedia.channelId)
            intent.putExtra("program_index", programMedia.mStartTime.millis)
            // Shares MOVIE_DETAIL_REQUEST_ID with the VOD detail screen, so an OK result from
            // either starts VideoActivity in onActivityResult.
            startActivityForResult(intent, MOVIE_DETAIL_REQUEST_ID)
        }
    }

    /**
     * Starts the live TV timer and re-queries purchased movies on every start, not just once from
     * the root result; the query asks for VOD items with the "vod" access term as a should term.
     */
    override fun onStart() {
        super.onStart()
        if (channelMediaAdapter != null) {
            channelMediaAdapter?.startSecTimer()
        }

        if (purchasedMoviesList != null) {
            val mediaQueryUrl = HttpClientHelper.getMediaQueryUrl(requireContext())
            val filter = MediaQueryFilter().apply {
                setView(MediaQueryFilter.MediaView.FULL)
                setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
                setAccessTerm("vod", "should")
            }
            val task = RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this
                    , MediaLayoutSelector().addClassView(VodMedia::class.java, R.layout.media_item_with_plot)
                    , mHalResourceTransformFactory.getListTransformForClass(), TASK_PURCHASED_MOVIES)
            task.setImageFetcher(vodImageFetcher)
            task.setFilter(filter)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaQueryUrl)
        }
    }

    /**
     * Shared loader for the popular-recordings lists: recording layout, recording thumbnail
     * fetcher, media query URL, and the caller's filter and task ID decide which list receives the
     * result.
     */
    private fun loadRecordingsList(filter: MediaQueryFilter, taskId: Int) {
        val task = RRAsyncHALContentTask(RecordingsMediaRVAdapter::class.java, this
                , MediaLayoutSelector(R.layout.recording_program_item)
                , mHalResourceTransformFactory.getListTransformForClass(), taskId)
        task.setImageFetcher(recordingImageFetcher)
        task.setFilter(filter)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HttpClientHelper.getMediaQueryUrl(requireContext()))
    }

    /**
     * A null link leaves the URI extra out, and the title goes inside a Bundle under
     * activity_settings_array rather than as a direct extra; the screen is started for a result
     * under RECORDING_DETAIL_REQUEST_ID.
     */
    fun createRecordingsIntentWithContentDataLink(resourceLink: Link?, title: String?) {
        val intent = Intent(activity, RecordingsListActivity::class.java)
        val args = Bundle()
        if (resourceLink != null) {
            intent.putExtra(RecordingsListActivity.ARG_CONTENT_DATA_URI, resourceLink.href)
        }

        if (title != null) {
            args.putString("activity_name", title)
        }

        intent.putExtra("activity_settings_array", args)
        startActivityForResult(intent, RECORDING_DETAIL_REQUEST_ID)
    }

    /**
     * Favorites are recordings from epoch 0 up to the call time, limited to favorite
     * subscriptions, newest first and grouped by title into buckets. The upper bound is rebuilt on
     * each call, unlike the field filters, and the method returns silently when the fragment has
     * no activity.
     */
    fun loadFavoriteRecordings() {
        val activity = getActivity() ?: return
        val url = HttpClientHelper.getMediaQueryUrl(activity)
        val filter = MediaQueryFilter()
        filter.addTerm(IntervalTerm.of(0, DateTime().millis))
                .setView(MediaQueryFilter.MediaView.FULL)
                .addProfile(MediaProfileTerm.RECORDING)
                .addTerm(RecordSubscriptionTerm.FAVORITE)
                .addTerm(OrderTerm.LATEST)
                .addTerm(GroupingTerm.TITLE)
        val task = RRAsyncHALContentTask(RecordingsMediaRVAdapter::class.java, this
                , MediaLayoutSelector(R.layout.recording_program_item)
                .apply {
                    addClassView(MediaBucket::class.java, R.layout.recording_bucket_item)
                }, BucketListTransform(activity), TASK_MY_FAVORITES)
        task.setImageFetcher(recordingImageFetcher)
        task.setFilter(filter)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url)
    }

    /**
     * Runs from onCreateView and whenever channelMediaHolder reports a category change; it does
     * nothing unless the fragment is added, and it needs rootView to be set.
     */
    private fun updateCategoryFilter() {
        if (isAdded) {
            try {
                val usesChannelCategoryFilters = resources.getBoolean(R.bool.uses_channel_category_filters)
                val categoryFilterContainer = rootView?.findViewById<View?>(R.id.channel_categories_container)
                // With the flag on, a new filter fragment replaces any earlier one in the
                // container, so repeated calls do not stack fragments; with the flag off, the
                // container is hidden.
                if (categoryFilterContainer != null && usesChannelCategoryFilters) {
                    val categoryFilterFragment = CategoryFilterFragment.newInstance(false, R.layout.generic_fragment_list, false, 0)
                    try {
                        childFragmentManager.beginTransaction()
                                .replace(categoryFilterContainer.id, categoryFilterFragment)
                                .commitNowAllowingStateLoss()
                    } catch (e: IllegalStateException) {
                        e.message
                    }

                    // The container is made visible even when the inner commit threw.
                    categoryFilterContainer.visibility = View.VISIBLE
                } else if (categoryFilterContainer != null) {
                    categoryFilterContainer.visibility = View.GONE
                }
            } catch (e: IllegalStateException) {
                Log.w(TAG, "unable to set categories fragment", e)
            }
        }
    }

    /**
     * An OK result from a movie or program detail screen starts VideoActivity in a new task,
     * carrying over all extras of the returned intent; result code 2000 from a recording screen
     * reloads the favorites list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == MOVIE_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            val i = Intent(activity, VideoActivity::class.java)
            if (data != null) {
                i.putExtras(data)
            }
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(i)
        } else if (requestCode == RECORDING_DETAIL_REQUEST_ID && resultCode == 2000) {
            loadFavoriteRecordings()
        }
    }

    /**
     * Paired with the unregister call in onDetach, so category changes reach only an attached
     * fragment.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        channelMediaHolder.registerCategorySetChangedListener(this)
    }

    /**
     * The type of the bucket's first top hit decides the target: program or recording buckets open
     * the recordings list titled with the bucket name, and any other bucket opens the series
     * screen.
     */
    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int) {
        if (mediaBucket.topHitList[0] is RecordingProgramMedia || mediaBucket.topHitList[0] is ProgramMedia) {
            createRecordingsIntentWithContentDataLink(mediaBucket.mediaLink, mediaBucket.name)
        } else {
            val intent = Intent(activity, SeriesActivity::class.java)
            intent.action = Intent.ACTION_OPEN_DOCUMENT
            // Prefers the optional season link and falls back to the bucket's media link.
            val seasonLink: Link = if (mediaBucket.optionalSeasonMediaLink.isPresent) mediaBucket.optionalSeasonMediaLink.get() as Link else mediaBucket.mediaLink!!
            intent.putExtra("activity_base_url", seasonLink.href)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    override fun onCategoriesUpdated() {
        updateCategoryFilter()
    }

    /**
     * Reads all image sizes in pixels and builds the three fetchers; this must happen before
     * onCreateView, which hands channelImageFetcher to the live TV adapter. Only the channel
     * fetcher is set to uniform.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        channelImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        channelImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)

        imageThumbnailWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        imageThumbnailHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)

        recordingThumbnailSrcHeight = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        recordingThumbnailSrcWidth = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)

        channelImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), channelImageWidth, channelImageHeight)
        channelImageFetcher?.setUniform(true)

        vodImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), imageThumbnailWidth, imageThumbnailHeight)
        recordingImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), recordingThumbnailSrcWidth, recordingThumbnailSrcHeight)
    }

    /**
     * Wires header clicks, turns every list into a horizontal list, attaches the live TV adapter,
     * installs the radio tap handler, and sets up the category filter and promo container before
     * returning the root view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val root = inflater.inflate(R.layout.fragment_hlistmenu, container, false)

        listOf(R.id.llMovies,
                R.id.llArchive,
                R.id.llRecordings,
                R.id.llPopularToday,
                R.id.llPopularThisWeek,
                R.id.moreMovies,
                R.id.moreSeries,
                R.id.moreArchive,
                R.id.llLiveTV,
                R.id.llRadio,
                R.id.llPopularAllTime)
                .forEach {
                    // Ids missing from the layout are skipped through the safe call.
                    root.findViewById<View?>(it)?.setOnClickListener(this)
                }

        liveTvList = root.findViewById(R.id.hlist_live_tv)
        moviesList = root.findViewById(R.id.hlist_movies)
        archiveList = root.findViewById(R.id.hlist_archive)
        radioList = root.findViewById(R.id.hlist_radio)
        popularTodayList = root.findViewById(R.id.hlist_archive_popular_today)
        popularThisWeekList = root.findViewById(R.id.hlist_archive_popular_this_week)
        popularAllTimeList = root.findViewById(R.id.hlist_archive_popular_all_time)
        purchasedMoviesList = root.findViewById(R.id.hlist_movies_purchased)
        seriesList = root.findViewById(R.id.hlist_series)
        mostRecordedList = root.findViewById(R.id.hlist_popular_most_recorded)

        listOf<RecyclerView?>(liveTvList,
                moviesList,
                radioList,
                archiveList,
                popularTodayList,
                popularThisWeekList,
                popularAllTimeList,
                purchasedMoviesList,
                seriesList,
                mostRecordedList).forEach {
            // Each list gets its own LinearLayoutManager, since one layout manager cannot be
            // attached to two RecyclerViews.
            it?.apply {
                val manager = LinearLayoutManager(activity).apply {
                    orientation = LinearLayoutManager.HORIZONTAL
                }
                addItemDecoration(HorizontalSpacer(this@HListMenuFragment.resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
                layoutManager = manager
            }
        }

        channelMediaAdapter = ChannelMediaRVAdapter(requireActivity(), R.layout.channel_item_top_poster, channelImageFetcher)
        channelMediaAdapter?.onClickListener = this
        liveTvList?.adapter = channelMediaAdapter
        liveTvList?.visibility = View.VISIBLE

        // Radio taps go through an item touch listener on the list rather than through the
        // adapter's click listener.
        radioList?.addOnItemTouchListener(RecyclerItemClickListener(activity, object : RecyclerItemClickListener.OnItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val channel = mRadioAdapter?.getItem(position)
                if (channel == null) {
                    return
                }

                // Channels without a playback URI are ignored; for the rest the player is created
                // once and reused, and each tap switches it to the tapped channel's playback URL.
                if (channel.hasPlaybackUri()) {
                    if (mediaPlayer == null) {
                        mediaPlayer = PlayerHelper.createRadioPlayer(requireActivity())
                    }

                    channel.playbackUrl?.let { playbackUrl ->
                        mediaPlayer?.setVideoURI(Uri.parse(playbackUrl.href))
                    }
                }
            }
        }))

        // rootView must be assigned before updateCategoryFilter, which looks up its container
        // through it.
        rootView = root
        updateCategoryFilter()

        rootView?.findViewById<View?>(R.id.promo_container).also { promoContainer ->
            if (promoContainer != null) {
                // The promo container is kept only when the recommended section is enabled, which
                // lets the categories result decide whether to build the promo.
                if (resources.getBoolean(R.bool.enable_recommended_section)) {
                    promoContainer.visibility = View.VISIBLE
                    this.promoContainer = promoContainer
                } else {
                    promoContainer.visibility = View.GONE
                }
            }
        }

        // The cast requires the host activity to be a DataAccessActivity whenever the layout has
        // the observable scroll view.
        if (rootView!!.findViewById<View?>(R.id.observableScrollView) != null) {
            (activity as DataAccessActivity).customActionBar?.setUpScrollFade(root, R.id.observableScrollView)
        }

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The radio player started from the list's taps goes with the list.
        mediaPlayer?.release(true)
        // Cleared so a recreated view starts a new player on its first radio tap.
        mediaPlayer = null
    }

    override fun onDetach() {
        super.onDetach()
        channelMediaHolder.unregisterCategorySetChangedListener(this)
    }

    /**
     * Stops the live TV timer started in onStart.
     */
    override fun onStop() {
        super.onStop()
        if (channelMediaAdapter != null) {
            channelMediaAdapter!!.stopSecTimer()
        }
    }

    /**
     * Task IDs are matched in onAsyncHALContentTaskDone, so each must differ from the others;
     * request IDs are matched in onActivityResult.
     */
    companion object {
        private val TAG = HListMenuFragment::class.java.simpleName
        const val RECORDING_DETAIL_REQUEST_ID = 4
        private const val MOVIE_DETAIL_REQUEST_ID = 3

        private const val TASK_HTTP_LOADER = 0
        private const val TASK_VOD_LIST = 1
        private const val TASK_OWN_SERIES = 2
        private const val TASK_MY_FAVORITES = 3
        private const val TASK_RADIO_CHANNELS = 6
        private const val TASK_CHANNEL_CATEGORIES = 7
        private const val TASK_POPULAR_TODAY = 8
        private const val TASK_POPULAR_THIS_WEEK = 9
        private const val TASK_POPULAR_ALL_TIME = 10
        private const val TASK_MOST_RECORDED = 11
        private const val TASK_PURCHASED_MOVIES = 12

        /**
         * Returns a new fragment typed as DataAccessFragment.
         */
        fun newInstance(): DataAccessFragment {
            return HListMenuFragment()
        }
    }
}
