/*
 * Displays a grid of video-on-demand media by fetching the service's HAL media root, following its
 * choice links to the VOD base collection, and handing a query filter to a grid fragment.
 * handleIntent reads provider, category and order settings from an extras bundle. It then opens a
 * grid directly from a URL, forwards a search query to the current grid, or starts loading through
 * initData. Load results arrive in onAsyncHALContentTaskDone: the root task starts task 3, and
 * task 3 stores the base representation and builds the grid. Every fragment swap replaces the
 * content of movie_grid_container.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.app.SearchManager
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.widget.Toast

import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxItem

import java.util.LinkedList

class MovieActivity : DataAccessActivity(), MediaGridFragment.Callbacks,
    MediaGroupGridFragment.CollectionOnClickListener {

    /**
     * Holds the VOD base collection. It stays null until task 3 completes, and while it is null
     * initData refetches and buildFilter returns null.
     */
    private var vodBaseReadableRepresentation: ReadableRepresentation? = null

    /**
     * Together with the next two fields, these are rebuilt from the intent extras on every
     * handleIntent call.
     */
    private var selectedProviders: List<String> = emptyList()
    private var selectedCategories: List<String> = emptyList()
    private var sortOrder: String? = null

    /**
     * The grid that search queries are sent to. It stays null until a grid has been shown, so a
     * search arriving before then is dropped.
     */
    var mMediaGridFragment: MediaGridFragment? = null

    /**
     * Passes autoOpened as false, so the group listing goes on the back stack and Back returns to
     * the grid.
     */
    override fun onOpenBucket(mediaBucket: MediaBucket) {
        onCollectionClick(mediaBucket, false)
    }

    override fun onItemDetailsSelected(mediaItem: Media) {

    }

    override fun onItemPlay(mediaItem: Media) {
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        // These are reset before the bundle is read, so settings from an earlier intent never
        // carry over. A missing key leaves an empty list or a null order.
        selectedProviders = LinkedList()
        selectedCategories = LinkedList()
        sortOrder = null
        intent.getBundleExtra("activity_settings_array")?.let {
            if (it.containsKey("selectedProviders")) {
                // The comma-free settings string is turned into an array by the HbxItem helper,
                // given the "pv-" prefix argument, and then spread into a list.
                selectedProviders = listOf(
                    *HbxItem.collectionStringToArrayWithOptionalPrefix(
                        it.getString("selectedProviders"),
                        "pv-"
                    )
                )
            }
            if (it.containsKey("selectedCategories")) {
                selectedCategories = listOf(
                    *HbxItem.collectionStringToArrayWithOptionalPrefix(
                        it.getString("selectedCategories"), "ct-"
                    )
                )
            }
            if (it.containsKey("order")) {
                sortOrder = it.getString("order")
            }
        }

        // We get two different callbacks to the same activity
        // One is generating activity, another is generating Intent from search.
        if (Intent.ACTION_OPEN_DOCUMENT == intent.action) {
            // This is the extra named by ARG_MEDIA_BASE_URL, and it is passed to the fragment
            // unchecked, even when it is null.
            val baseUrl = intent.getStringExtra(ARG_MEDIA_BASE_URL)

            // Skips the fragment swap once the activity is finishing or destroyed.
            if (!isFinishing() && !isDestroyed()) {
                val type = MediaCategoryLevelTerm.GENRE.term
                mMediaGridFragment = MediaGridFragment.newInstance(
                    R.layout.fragment_movie_grid,
                    baseUrl,
                    type
                )
                val ft = supportFragmentManager.beginTransaction()
                ft.replace(R.id.movie_grid_container, mMediaGridFragment!!)
                ft.commitAllowingStateLoss()
                // Runs the commit at once, so the new grid is attached when this method returns.
                supportFragmentManager.executePendingTransactions()
            }
        } else if (Intent.ACTION_SEARCH == intent.action) {
            val query = intent.getStringExtra(SearchManager.QUERY)
            if (mMediaGridFragment != null) {
                mMediaGridFragment?.doSearchQuery(query)
            }
        } else {
            // Any other action, including none, goes through the normal load path.
            initData()
        }
    }

    override fun onCollectionClick(mediaBucket: MediaBucket, autoOpened: Boolean) {
        // A season link is used in preference to the bucket's media link. If neither is present,
        // the non-null assertion on mediaLink throws.
        val link = if (mediaBucket.optionalSeasonMediaLink.isPresent)
            mediaBucket.optionalSeasonMediaLink.get() as Link
        else
            mediaBucket.mediaLink!!

        val addToBackStack = !autoOpened

        if (!isFinishing()) {
            val newFragment = MediaGroupGridFragment.newInstance(
                R.layout.fragment_series_listing,
                link.href, null
            )
            val ft = supportFragmentManager.beginTransaction()
                .replace(R.id.movie_grid_container, newFragment)
            if (addToBackStack) {
                ft.addToBackStack(null)
            }
            ft.commitAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()

            // The listener is set after the commit, so clicks inside the new listing come back to
            // onCollectionClick.
            newFragment.setCollectionOnClickListener(this)
        }
    }

    fun showMediaGrid(filter: MediaQueryFilter?): MediaGridFragment? {
        if (!isFinishing() && !isDestroyed()) {
            // This requires the base representation to be loaded, and the filter below must be
            // non-null. Both hold when the caller passes buildFilter() after task 3 has completed.
            val collection = vodBaseReadableRepresentation!!.resourceLink.href

            val type = MediaCategoryLevelTerm.GENRE.term
            mMediaGridFragment = MediaGridFragment.newInstance(
                R.layout.fragment_movie_grid,
                collection,
                filter!!,
                type
            )
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.movie_grid_container, mMediaGridFragment!!)
            ft.commitAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()
            return mMediaGridFragment
        }
        return null
    }

    fun buildFilter(): MediaQueryFilter? {
        if (vodBaseReadableRepresentation == null) {
            return null
        }

        // The cast throws if the representation has no "query" value or if that value is not a
        // map.
        val queryMap = vodBaseReadableRepresentation?.getValue("query") as Map<*, *>
        val filter = MediaQueryFilter(queryMap)

        filter.setQueryLink(vodBaseReadableRepresentation?.getLinkByRel(getString(R.string.xrtv_query)))

        // All selected categories form one term joined with Logic.SHOULD. For example, ["a","b"]
        // becomes a single CategoryTerm with both values. Providers and order use the default
        // logic of addTerm.
        if (selectedCategories.isNotEmpty()) {
            filter.addTerm(CategoryTerm.of(selectedCategories), Logic.SHOULD)
        }
        if (selectedProviders.isNotEmpty()) {
            filter.addTerm(ProviderTerm.of(selectedProviders))
        }
        if (!Strings.isNullOrEmpty(sortOrder)) {
            filter.addTerm(OrderTerm.of(sortOrder))
        }

        // Series grouping is added to every filter, whatever the settings.
        filter.addTerm(GroupingTerm.SERIES)

        return filter
    }

    override fun initData() {
        if (vodBaseReadableRepresentation == null) {
            // The result comes back to onAsyncHALContentTaskDone with this id. That step leads to
            // task 3 and then to showMediaGrid.
            val asyncTask = AsyncHALContentTask(this, R.id.async_task_media_base)
            asyncTask.executeOnExecutor(
                AsyncTask.THREAD_POOL_EXECUTOR,
                HttpClientHelper.getServiceUrl(this),
                getString(R.string.hal_media)
            )
        } else {
            showMediaGrid(buildFilter())
        }
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int, result: ReadableRepresentationAdapter?,
        resultingRR: ReadableRepresentation?
    ): Boolean {
        // If the superclass reports false, processing stops before this class looks at the result.
        if (!super.onAsyncHALContentTaskDone(taskID, result, resultingRR)) {
            return false
        }

        // A null result for the root task means no network. The activity shows a toast and closes
        // itself.
        if (resultingRR == null) {
            when (taskID) {
                R.id.async_task_media_base -> {
                    Toast.makeText(this, StringService.getText(this, R.string.error_no_network_connection), Toast.LENGTH_SHORT).show()
                    finish()
                    return false
                }
            }
        }
        when (taskID) {
            R.id.async_task_media_base -> {
                resultingRR?.let {
                    // A missing choices relation is treated as an empty list, so no base
                    // collection is loaded and no grid appears.
                    val links = it.getLinksByRel("xrtv:choices") ?: emptyList<Link>()
                    for (l in links) {
                        val rel = l.getName()
                        when {
                            // The whole link name must match the pattern. For example,
                            // "profile:vd" starts task 3, while "profile:vod" is ignored.
                            Regex("profile:vd").matches(rel) -> {
                                // Task id 3 loads the VOD base collection
                                val mediaBaseTask =
                                    AsyncHALContentTask(
                                        this,
                                        3
                                    )
                                mediaBaseTask.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR,
                                    l.href
                                )
                            }
                            else -> {
                            }
                        }
                    }
                }
            }

            // This literal must equal the id given to the task started above.
            3 -> {
                // Media Base Collection
                if (resultingRR == null) {
                    return false
                }
                // Caching here means later intents without an action skip the network and go
                // straight to showMediaGrid.
                vodBaseReadableRepresentation = resultingRR

                val filter = buildFilter()
                filter?.setQueryLink(vodBaseReadableRepresentation?.getLinkByRel(getString(R.string.xrtv_query)))

                showMediaGrid(filter)
            }
        }

        // Returns false in every path, including after a successful load.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_grid)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)

        SearchUtil.SetupSearch(this, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Clears the elevated auth tokens held in HalReader when the activity is destroyed.
        HalReader.clearElevatedAuthTokens()

        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to the running activity, such as searches, pass through the same
        // parsing and dispatch.
        handleIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // The name "Movies" is reported on each resume.
        setCurrentScreenName("Movies")
    }

    companion object {
        /**
         * This is the extra key that carries the collection URL for the ACTION_OPEN_DOCUMENT path.
         */
        const val ARG_MEDIA_BASE_URL = "activity_base_url"

        private val TAG = MovieActivity::class.java.simpleName
    }

}
