/*
 * Shows video-on-demand series in one fragment container, swapping between a grid fragment and
 * series listing fragments. handleIntent is the entry point for every intent: it first copies
 * provider, category and sort settings from the intent into the activity's fields, then picks a
 * path. A search refines the filter of the fragment on screen, an open-document intent lists the
 * media at a given URL, and any other intent runs initData to build the grid from those settings.
 * Collection clicks open season or media listings, and the back stack depth decides between the
 * drawer indicator and up navigation.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.FragmentManager
import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchableRRFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.provider.HbxItem

class SeriesActivity : DataAccessActivity(), MediaGroupGridFragment.CollectionOnClickListener, MediaGridFragment.Callbacks {
    /**
     * Set from the "order" key of the settings bundle; an OrderTerm is added only when it is
     * neither null nor empty.
     */
    var sortOrder: String? = null
    /**
     * Holds the text of the most recent ACTION_SEARCH intent, taken from its "query" extra.
     */
    var searchQuery: String? = null

    /**
     * Filled by handleIntent from the settings bundle (with optional prefix "pv-"); when empty,
     * initData adds no provider term.
     */
    val selectedProviders: MutableList<String> = mutableListOf()
    val selectedCategories: MutableList<String> = mutableListOf()

    /**
     * Builds the query from the current fields. For example, categories ["a","b"], no providers
     * and a null sortOrder give the VOD profile, a MUST category term and the SERIES grouping
     * only.
     */
    override fun initData() {
        val filter = MediaQueryFilter(HttpClientHelper.getMediaQueryLink(this))
        filter.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
        if (!selectedCategories.isEmpty()) {
            filter.addTerm(CategoryTerm.of(selectedCategories), Logic.MUST)
        }
        if (!selectedProviders.isEmpty()) {
            filter.addTerm(ProviderTerm.of(selectedProviders))
        }
        filter.addTerm(GroupingTerm.SERIES)
        if (!Strings.isNullOrEmpty(sortOrder)) {
            filter.addTerm(OrderTerm.of(sortOrder))
        }

        val queryLink = HttpClientHelper.getMediaQueryLink(this)
        // The grid fragment gets the query href and the genre level term alongside the filter, as
        // separate arguments.
        val categoryLevelTerm = MediaCategoryLevelTerm.GENRE

        // Skipped while finishing; executePendingTransactions attaches the fragment at once, so a
        // later findFragmentById on the container finds it.
        if (!this.isFinishing) {
            val fragment = MediaGridFragment.newInstance(R.layout.fragment_movie_grid, queryLink.href, filter, categoryLevelTerm.term)
            val transaction = supportFragmentManager.beginTransaction().replace(R.id.movie_grid_container, fragment)
            transaction.commitAllowingStateLoss()
            supportFragmentManager.executePendingTransactions()
        }
    }

    /**
     * Returns null while the activity is finishing. A null link throws because of the non-null
     * assertion. With addToHistory the replace can be undone with Back, and the back stack
     * listener then hides the drawer indicator.
     */
    fun showListingFragment(link: Link?, filter: MediaQueryFilter?, addToHistory: Boolean): MediaGroupGridFragment? {
        if (this.isFinishing) {
            return null
        }
        val fragment = MediaGroupGridFragment.newInstance(R.layout.fragment_series_listing, link!!.href, filter)
        val transaction = supportFragmentManager.beginTransaction()
                .replace(R.id.movie_grid_container, fragment)

        if (addToHistory) {
            transaction.addToBackStack(null)
        }

        transaction.commitAllowingStateLoss()
        supportFragmentManager.executePendingTransactions()
        // Set after the pending transaction runs, so the listener is attached to a fragment that
        // is already in place.
        fragment.setCollectionOnClickListener(this)
        return fragment
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)

        // Settings are read before the action is dispatched, so initData and search use the new
        // selections. Each list is cleared only when its key is present, so missing keys keep the
        // earlier values.
        if (intent.hasExtra("activity_settings_array")) {
            val settingsArray = intent.getBundleExtra("activity_settings_array")
            if (settingsArray != null) {
                if (settingsArray.containsKey("selectedProviders")) {
                    selectedProviders.clear()
                    selectedProviders.addAll(HbxItem.collectionStringToArrayWithOptionalPrefix(settingsArray?.getString("selectedProviders"), "pv-"))
                }
                if (settingsArray.containsKey("selectedCategories")) {
                    selectedCategories.clear()
                    selectedCategories.addAll(HbxItem.collectionStringToArrayWithOptionalPrefix(settingsArray?.getString("selectedCategories"), "ct-"))
                }
                if (settingsArray.containsKey("order")) {
                    sortOrder = settingsArray.getString("order")
                }
            }
        }

        // Copies the filter of the fragment on screen, so a search narrows the current view. If
        // the container does not hold a SearchableRRFragment, the search does nothing.
        if (Intent.ACTION_SEARCH == intent.action) {
            searchQuery = intent.getStringExtra("query")
            val fragment = supportFragmentManager.findFragmentById(R.id.movie_grid_container)
            var model: MediaQueryFilter? = null
            var link: Link? = null

            if (fragment is SearchableRRFragment) {
                model = MediaQueryFilter(fragment.getFilter())
                link = fragment.getQueryLink()
            }

            if (link != null && model != null) {
                model.setProfile(MediaProfileTerm.VIDEO_ON_DEMAND)
                // The search term uses SHOULD logic, while categories in initData use MUST.
                model.addTerm(SearchTerm.of(searchQuery), Logic.SHOULD)
                model.addTerm(GroupingTerm.SERIES)
                showListingFragment(link, model, true)
            }
        } else if (Intent.ACTION_OPEN_DOCUMENT == intent.action) {
            val url = intent.getStringExtra(ARG_MEDIA_BASE_URL)
            showListingFragment(Link(null, null, url), null, false)
        } else {
            initData()
        }
    }

    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        // A null result for the media base task or for task ID 3 shows a network error toast and
        // closes the activity. Every path returns false.
        if (resultingRR == null && (taskID == R.id.async_task_media_base || taskID == 3)) {
            val toast = Toast.makeText(this, StringService.getText(this@SeriesActivity, R.string.error_no_network_connection), Toast.LENGTH_SHORT)
            toast.show()
            finish()
            return false
        }

        if (taskID == R.id.async_task_media_base) {
            val choiceLinks = resultingRR!!.getLinksByRel("xrtv:choices")
            for (choice in choiceLinks) {
                val profile = choice.name
                profile.matches("profile:vd".toRegex())
            }
        }

        return false
    }

    /**
     * Uses the season link when the bucket has one and otherwise its media link. Auto-opened
     * listings are not added to the back stack, so Back does not return to them.
     */
    override fun onCollectionClick(mediaBucket: MediaBucket, autoOpened: Boolean) {
        val seasonLink: Link?

        seasonLink = if (mediaBucket.getOptionalSeasonMediaLink().isPresent) {
            mediaBucket.getOptionalSeasonMediaLink().get() as Link
        } else {
            mediaBucket.getMediaLink()
        }

        showListingFragment(seasonLink, null, !autoOpened)
    }

    /*
     * Lifecycle routines
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_movie_grid)
        val fragmentManager = supportFragmentManager

        // The drawer indicator is enabled only when the back stack is empty. Otherwise the home
        // button acts as Back (see onOptionsItemSelected).
        fragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                val actionBar = supportActionBar
                val fragmentManager = supportFragmentManager
                val backStackCount = fragmentManager.backStackEntryCount
                if (actionBar != null) {
                    this@SeriesActivity.setDrawerIndicatorEnabled(backStackCount <= 0)
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)
        SearchUtil.SetupSearch(this, menu)
        // The listener returns false, so SearchView still runs its own close handling.
        SearchUtil.getSearchActionView(this, menu).setOnCloseListener(SearchCloseListener.instance)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the elevated auth tokens held by HalReader once this activity is destroyed.
        HalReader.clearElevatedAuthTokens()
    }

    override fun onItemDetailsSelected(mediaItem: Media) {
        mediaItem.name
    }

    override fun onItemPlay(mediaItem: Media) {
        mediaItem.name
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    override fun onOpenBucket(mediaBucket: MediaBucket) {
        // A bucket opened this way counts as a manual click, so its listing is added to the back
        // stack.
        onCollectionClick(mediaBucket, false)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // When the drawer indicator is off, home pops the back stack instead of being passed to
        // the superclass.
        if (item.itemId == android.R.id.home && !drawerIndicatorEnabled) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Series")
    }

    companion object {
        private val TAG = MovieActivity::class.java.simpleName

        /**
         * Intent extra key read by handleIntent for ACTION_OPEN_DOCUMENT intents.
         */
        const val ARG_MEDIA_BASE_URL = "activity_base_url"
    }

    /**
     * A search close listener that does not consume the close event.
     */
    class SearchCloseListener private constructor() : SearchView.OnCloseListener {
        override fun onClose(): Boolean {
            return false
        }

        companion object {

            /**
             * The constructor is private, so this single shared instance is the only one.
             */
            val instance = SearchCloseListener()
        }
    }
}
