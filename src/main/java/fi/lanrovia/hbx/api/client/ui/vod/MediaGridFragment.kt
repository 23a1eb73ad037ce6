/*
 * Shows a grid of video-on-demand media fetched over HAL, with horizontal rows of category and
 * provider filters above it. On start, a filter handed in through newInstance or
 * setMediaSearchFilter is loaded directly. Otherwise the base URL is fetched, its query form link
 * is followed with the query it carries, and each result page comes back to
 * onAsyncHALContentTaskDone keyed by task id; the first page also supplies the category and
 * provider options. The first query representation is stored in queryFilter, queryMap and
 * queryLink, and later filters, option queries and searches are built from queryMap, so
 * filterMedia does nothing before that first response. Grid column count and thumbnail size are
 * recomputed whenever the grid's width changes.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchableRRFragment
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.search.MediaSearchQueryHandler
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.CategoryFilterRRAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.GenreRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.ProviderFilterRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.MediaUsageTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.MediaCategory
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.transform.GenericListTransform
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListener

import java.util.ArrayList
import java.util.HashSet

/**
 * Serves as result listener for its HAL tasks, as click and selection listener for its adapters
 * and filter rows, and as search handler.
 */
class MediaGridFragment : DataAccessFragment(), AdapterView.OnItemSelectedListener, ProviderFilterRVAdapter.OnProviderSelectionListener, RRRecyclerViewAdapter.OnItemClickListener, MediaSearchQueryHandler, SearchableRRFragment {
    private var gridLayoutManager: GridLayoutManager? = null
    /**
     * Copy of the last seen configuration, diffed against in onConfigurationChanged.
     */
    private var lastConfiguration: Configuration? = null
    /**
     * True while the chosen category is the purchased-media category; filterMedia then uses access
     * "vod" instead of the open-service restriction.
     */
    private var purchasedOnly: Boolean = false
    /**
     * Task fetching result pages for the grid; the endless scroll listener is built on it, and
     * each new query or search replaces it.
     */
    private var mediaTask: RRAsyncHALContentTask? = null
    private var baseTask: AsyncHALContentTask? = null
    /**
     * Held so a newer category options request can cancel the one still running.
     */
    private var categoryTask: AsyncHALContentTask? = null
    /**
     * Held so a newer provider options request can cancel the one still running.
     */
    private var providerTask: AsyncHALContentTask? = null
    private var emptyView: TextView? = null
    private var mediaAdapter: VodMediaRVAdapter? = null
    private var providerFilterAdapter: RRRecyclerViewAdapter? = null
    private var genreAdapter: GenreRVAdapter? = null
    /**
     * Base thumbnail size read in onCreate; setImageSizeToFit always scales from these values,
     * never from the last fitted size.
     */
    private var thumbnailWidth: Int = 0
    private var thumbnailHeight: Int = 0
    private var providerImageWidth: Int = 0
    private var providerImageHeight: Int = 0
    private var thumbnailFetcher: ImageFetcher? = null
    private var providerFetcher: ImageFetcher? = null
    /**
     * Filter parsed from the first query representation and returned by getFilter; its "provider"
     * term decides whether lock-code dialogs are offered.
     */
    private var queryFilter: MediaQueryFilter = MediaQueryFilter()
    /**
     * Raw "query" value of the first query representation; once set, applyQueryRepresentation
     * ignores later representations.
     */
    private var queryMap: Map<*, *>? = null
    /**
     * Count of further pages appended to the current adapter; clearMediaGrid resets it to 0.
     */
    private var pageCount: Int = 0
    private lateinit var gridView: RecyclerView
    /**
     * Item count of the first page, kept at 1 or more because onMediaItemClick takes the position
     * modulo it.
     */
    private var totalMediaCount = 1
    private var rootView: View? = null
    /**
     * One link per received page, added in setMediaAdapter and emptied by clearMediaGrid.
     */
    private val paginationLinks = ArrayList<Link>()
    private var providerRecyclerView: RecyclerView? = null
    private var categoryRecyclerView: RecyclerView? = null
    /**
     * Null until a category is chosen; together with selectedPosition it blocks re-selecting the
     * same entry, or position 0 before any choice.
     */
    private var selectedCategories: List<MediaCategory>? = null
    /**
     * Replaced by a HashSet in onCreate and changed in place by onUpdateProviderSelection.
     */
    private var selectedProviders: MutableCollection<MediaProvider> = ArrayList()
    /**
     * Position of the last chosen category; 0 also lets setGenreAdapter replace the category row's
     * adapter.
     */
    private var selectedPosition: Int = 0
    /**
     * Host callbacks while attached, otherwise the no-op emptyCallbacks.
     */
    private var listener: Callbacks = emptyCallbacks
    /**
     * Last width seen by the layout listener; it starts at 0, so the first non-zero width triggers
     * fitting and a zero width never does.
     */
    private var lastGridWidth: Int = 0

    // Show algorithm based on image size, cell margin etc.
    private fun setImageSizeToFit() {
        // Image item margin between views, in pixels.
        val border = resources.getDimensionPixelSize(R.dimen.vod_item_margin)
        // One image item, width in pixels.
        val tmp = border * 2 + thumbnailWidth
        // Maximum possible columns.
        val columns = (gridView.width - border) / tmp
        // If there is any space left, we can increase the number of columns.
        val newBorder = (gridView.width - border) % tmp - tmp
        // Redistribute space for each cell
        val cellBorder = newBorder / (columns + 1)
        // Sum the original and extra border to image size, respecting the ratio of original image.
        val newY = thumbnailHeight + (thumbnailHeight * 1.0 / thumbnailWidth * cellBorder).toInt()
        // Calculate original ratio of image to be scale changes.
        val newX = ((1.0 * newY * thumbnailWidth) / thumbnailHeight).toInt()

        // Worked example: border 8, thumbnail 100x150 and grid width 1000 give tmp 116, columns 8,
        // newBorder 64 - 116 = -52, cellBorder -52 / 9 = -5, newY 150 - 7 = 143 and newX 95. The
        // remainder is always below tmp, so newBorder lies between -tmp and -1 and cellBorder is
        // never positive.
        thumbnailFetcher?.setImageSize(newX, newY)
        // Span count is the grid width divided by the thumbnail width plus cellBorder; in the
        // example 1000 / 95 gives 10 columns.
        val revisedSpace = gridView.width / (thumbnailWidth + cellBorder)
        gridLayoutManager?.spanCount = revisedSpace
        // The layout manager and the grid both request layout so the new span count and image size
        // take effect.
        gridLayoutManager?.requestLayout()
        gridView.requestLayout()
    }

    /**
     * Attaches a provider adapter to the provider row. If the stored query already names
     * providers, it offers a lock-code dialog for each named provider that needs conditional
     * authorisation; otherwise it shows the row only when there is more than one entry.
     */
    private fun setProviderFilterAdapter(profAdapt: ProviderFilterRVAdapter) {
        // The provider row is created in onCreateView; without it nothing is attached or shown.
        val listView = providerRecyclerView ?: return
        // Reattaching the same adapter is skipped; a new one first gets this fragment as listener
        // and the current provider selection.
        if (listView.adapter != profAdapt) {
            profAdapt.setProviderAdapterListener(this)
            providerFilterAdapter = profAdapt
            profAdapt.setSelectedMediaProvider(selectedProviders)
            listView.adapter = providerFilterAdapter
        }

        var item: String?
        if (queryFilter.getTerm("provider").also { item = it } != null) {
            // The term holds space-separated provider terms and trailing empty pieces are dropped,
            // so "a b " gives two lookups.
            val items = item!!.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (provider in items) {
                val mp = profAdapt.getProviderByTerm(provider)
                // Providers the adapter doesn't know, or that need no authorisation, get no
                // dialog; every qualifying provider opens a dialog of its own.
                if (mp != null && mp.needsConditionalAuth()) {
                    // With no activity the whole method returns and the remaining providers are
                    // skipped.
                    val activity = activity ?: return
                    val builder = AlertDialog.Builder(activity, R.style.AuraAlertDialog)
                    builder.setTitle(StringService.getText(activity, R.string.title_lock_code_dialog))
                    builder.setMessage(StringService.getText(activity, R.string.title_sub_lock_code_dialog))

                    val input = EditText(ContextThemeWrapper(activity, R.style.AuraAlertDialog))
                    // Numeric input, shown as password characters.
                    input.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    builder.setView(input)
                    // OK passes the typed code to sendAuthorizationForm; Cancel only closes the
                    // dialog.
                    builder.setPositiveButton("OK") { _, _ -> sendAuthorizationForm(mp, input.text.toString()) }
                    builder.setNegativeButton("Cancel") { dialog, _ -> dialog.cancel() }
                    builder.show()
                }
            }
        } else {
            providerFilterAdapter?.also {
                val count = it.itemCount
                // With no provider term, the row is visible only for two or more items, so a
                // single provider shows no row.
                listView.visibility = if (count > 1) View.VISIBLE else View.GONE
            }
        }
    }

    // Fetches the conditional auth form of the provider and posts the lock code with it.
    private fun sendAuthorizationForm(provider: MediaProvider, lockCode: String) {
        val context = context ?: return
        // The task runs under FETCH_AUTH_FORM_CODE and then posts the completed form itself under
        // FETCH_LOCK_REQUIRED_CODE, whose result is handled in onAsyncHALContentTaskDone.
        val halContentTask = ConditionalAuthContentTask(this, lockCode, context, context, FETCH_AUTH_FORM_CODE)
        // Only called for providers whose needsConditionalAuth() returned true; the form link is
        // asserted non-null here.
        halContentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, provider.conditionalAuthFormLink!!.href)
    }

    /**
     * Handles results for every task this fragment starts, dispatched by task id. It returns false
     * for a missing activity, a result the base class rejects or a null representation, and true
     * otherwise.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        val activity: Activity = activity ?: return false

        // The base DataAccessFragment sees the result first; if it rejects it, nothing here runs.
        if (!super.onAsyncHALContentTaskDone(taskID, result, resultingRR))
            return false

        run {
            // A null representation from task 0 counts as lost connectivity: a toast is shown and
            // the host activity is closed. From any other task it is only logged.
            if (resultingRR == null) {
                if (taskID == 0) {
                    Toast.makeText(activity, StringService.getText(activity, R.string.error_no_network_connection), Toast.LENGTH_SHORT).show()
                    activity.finish()
                    return false
                }
                Log.w(logTag, getString(R.string.error_server_no_data))
                return false
            }
            when (taskID) {
                // Task 0: among the "xrtv:choices" links, the first whose name fully matches
                // "profile:vd" is followed as a TASK_POINTER task; no links or no match throws.
                0 -> {
                    val linksByRel: List<Link> = resultingRR.getLinksByRel("xrtv:choices")
                            ?: throw IllegalStateException("no links was found when fetching: $mediaBaseUrl")
                    val target_link = linksByRel.firstOrNull {
                        Regex("profile:vd").matches(it.name)
                    } ?: throw IllegalStateException("target link was null when fetching: $mediaBaseUrl")
                    baseTask = AsyncHALContentTask(this@MediaGridFragment, TASK_POINTER).apply {
                        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, target_link.href)
                    }
                    return true
                }
                // TASK_POINTER: this representation carries the base query. Its query form link is
                // fetched with that query, restricted to open-service access when
                // show_only_playable_vod is set, and the pages come back as TASK_POINTER_SUB.
                TASK_POINTER -> {
                    val form = resultingRR.getLinkByRel(getString(R.string.xrtv_query))
                    if (form == null)
                        Log.w(logTag, "Form link was null")

                    // This path lays out VodMedia with vod_media_item, while loadMediaGrid and
                    // doSearchQuery use media_item.
                    mediaTask = RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this@MediaGridFragment,
                            MediaLayoutSelector().addClassView(VodMedia::class.java, R.layout.vod_media_item).addClassView(MediaBucket::class.java, R.layout.media_bucket_item),
                            BucketListTransform(activity), TASK_POINTER_SUB).apply {
                        imageFetcher = thumbnailFetcher
                        val mapQuery = resultingRR.getValue("query") as Map<*, *>
                        MediaQueryFilter(mapQuery).also { baseFilter ->
                            if (resources.getBoolean(R.bool.show_only_playable_vod)) {
                                baseFilter.setAccessTerm("open service", "should")
                            }
                            this.filter = baseFilter
                            this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, form!!.href)
                        }
                    }
                    // Stores the base query only if none is stored yet; later filters are built
                    // from it.
                    applyQueryRepresentation(resultingRR)
                }
                // TASK_POINTER_SUB: one page of the grid, from either the base query or a filtered
                // one.
                TASK_POINTER_SUB -> {
                    applyQueryRepresentation(resultingRR)
                    getActivity()?.also { act ->
                        val pageLink = resultingRR.getValue("page") as Map<*, *>
                        // Filter options are read only from a first page, meaning one with no
                        // "number" or with number 1; later pages only add media.
                        if (!pageLink.containsKey("number") || pageLink["number"] == 1) {
                            // Only map entries of "options" are kept; a missing or non-list value
                            // gives no options.
                            val choices = (resultingRR.getValue("options") as? List<*>)?.let { options ->
                                if (options.all { option -> option is Map<*, *> }) options as List<Map<*, *>> else options.filterIsInstance<Map<*, *>>()
                            } ?: emptyList()

                            choices.forEach {
                                // Options are matched by "name"; any name other than "category" or
                                // "provider" is ignored.
                                when (it["name"] as? String) {
                                    "category" -> {
                                        // Inline category options become a GenreRVAdapter at once;
                                        // otherwise they are requested with a separate category
                                        // query.
                                        if (it.containsKey("options")) {
                                            val options = (it["options"] as? List<*>)?.let { categoryOptions ->
                                                if (categoryOptions.all { option -> option is Map<*, *> }) categoryOptions as List<Map<*, *>> else categoryOptions.filterIsInstance<Map<*, *>>()
                                            } ?: emptyList()
                                            genreAdapter = GenreRVAdapter(act).apply {
                                                initAdapter(MediaLayoutSelector(R.layout.genre_item), null)
                                                addFromList(options)
                                            }
                                            setGenreAdapter(genreAdapter)
                                        } else {
                                            // A category request still running is cancelled, so
                                            // only the newest result fills the row.
                                            categoryTask?.cancel(true)
                                            // localeFilter is taken from the original query, which has been stored to this instance.
                                            categoryTask = RRAsyncHALContentTask(GenreRVAdapter::class.java, this@MediaGridFragment, MediaLayoutSelector(R.layout.genre_item),
                                                    getMHalResourceTransformFactory().getListTransformForClass(MediaCategory::class.java),
                                                    R.id.async_task_load_category_options).apply {
                                                // Category query: profile CATEGORY, the level from
                                                // the fragment arguments as a SHOULD term, at most
                                                // 300 results, the selected providers, and VOD usage
                                                // as a MUST term.
                                                val categoryFilter = MediaQueryFilter(queryMap).apply {
                                                    setProfile(MediaProfileTerm.CATEGORY)
                                                    addTerm(MediaCategoryLevelTerm.fromString(categoryLevelFilter), Logic.SHOULD)
                                                    setLimit(300)
                                                    addProvidersTerm(selectedProviders)
                                                    addTerm(MediaUsageTerm.VOD, Logic.MUST)
                                                }

                                                filter = categoryFilter
                                                // queryLink comes from the first query
                                                // representation, stored by
                                                // applyQueryRepresentation.
                                                executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryLink!!.href)
                                            }
                                        }
                                    }
                                    "provider" -> {
                                        // Provider options not given inline are fetched from the
                                        // link named by the option's "list" value, with limit 300
                                        // and the full view appended after "&". Inline options are
                                        // read from the "xrtv:provider-option" resources.
                                        if (!it.containsKey("options")) {
                                            val providerLink: Link = resultingRR.getLinkByRel(it["list"] as? String)
                                            providerTask?.cancel(true)
                                            providerTask = RRAsyncHALContentTask(ProviderFilterRVAdapter::class.java,
                                                    this@MediaGridFragment, MediaLayoutSelector(R.layout.provider_item).addClassView(MediaProvider::class.java, R.layout.provider_item),
                                                    GenericListTransform("xrtv:provider-option", getMHalResourceTransformFactory().getTransformForClass(MediaProvider::class.java)), R.id.async_task_load_provider_options).apply {
                                                imageFetcher = providerFetcher
                                            }
                                            providerTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "${providerLink.href}&limit=300&view=full")
                                        } else {
                                            val tmpResources = resultingRR.getResourcesByRel("xrtv:provider-option")
                                            val adapter = ProviderFilterRVAdapter(act)
                                            adapter.initAdapter(MediaLayoutSelector(R.layout.provider_item).addClassView(MediaProvider::class.java, R.layout.provider_item), providerFetcher)
                                            adapter.addFromListOfRR(tmpResources)
                                            setProviderFilterAdapter(adapter)
                                        }
                                    }
                                    else -> {
                                    }
                                }
                            }
                        }
                    }
                    // Every page, first or not, ends here with the result cast to
                    // VodMediaRVAdapter.
                    setMediaAdapter(result as VodMediaRVAdapter, resultingRR)
                }
                // TASK_POINTER_SEARCH: a search page, shown without reading any filter options.
                TASK_POINTER_SEARCH -> {
                    applyQueryRepresentation(resultingRR)
                    setMediaAdapter(result as VodMediaRVAdapter, resultingRR)
                }
                // Category options requested by the category query replace the category row's
                // adapter.
                R.id.async_task_load_category_options -> {
                    setGenreAdapter(result as GenreRVAdapter)
                }
                // Provider options fetched from the list link go through the same attach and
                // lock-code checks as inline ones.
                R.id.async_task_load_provider_options -> {
                    setProviderFilterAdapter((result as ProviderFilterRVAdapter?)!!)
                }
                // FETCH_LOCK_REQUIRED_CODE: the result of the lock-code post. Any status other
                // than 200 shows the server's message and closes the activity; the grid is then
                // reloaded with the current selection.
                FETCH_LOCK_REQUIRED_CODE -> {
                    val forAuth = getTaskObjectForId(FETCH_LOCK_REQUIRED_CODE)!!
                    if (200 != forAuth.lastResponseCode) {
                        var errorMessage = StringService.getText(activity, R.string.error_wrong_lock_code)
                        val logRef: String
                        // message is read after logref, so a RepresentationException from either
                        // read leaves the generic wrong-lock-code text.
                        try {
                            logRef = resultingRR.getValue("logref") as String
                            errorMessage = resultingRR.getValue("message") as String
                        } catch (e: RepresentationException) {
                            Log.w(logTag, e.message)
                        }

                        Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show()
                        activity.finish()
                    }

                    // Reset media list
                    filterMedia(selectedCategories, selectedProviders, null, purchasedOnly)
                    return true
                }
            }
        }
        // Any id without a branch, FETCH_AUTH_FORM_CODE among them, returns true here.
        return true
    }

    /**
     * Builds the grid only when no adapter exists, so a fragment that starts again keeps its page.
     * A pending search filter is loaded directly; otherwise the chain starts by fetching
     * mediaBaseUrl as a TASK_POINTER task.
     */
    override fun onStart() {
        super.onStart()
        if (mediaAdapter == null) {
            // pendingSearchFilter is not cleared, so each start without an adapter reloads the
            // same filter.
            pendingSearchFilter?.apply fn@{
                clearMediaGrid()
                loadMediaGrid(this@fn)
                return
            }
        } else return

        clearMediaGrid()
        baseTask = AsyncHALContentTask(this, TASK_POINTER).apply {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mediaBaseUrl)
        }
    }

    /**
     * Stores the filter, raw query map and query form link from the first query representation
     * only. Once queryMap is set, every later call does nothing, so the base query survives
     * filtering and search.
     */
    private fun applyQueryRepresentation(representation: ReadableRepresentation) {
        when {
            queryMap != null -> {
            }
            else -> {
                queryFilter = MediaQueryFilter(representation)
                // A base query that already names providers hides the provider row.
                if (queryFilter.hasTerm("provider")) {
                    providerRecyclerView?.visibility = View.GONE
                }
                queryMap = representation.getValue("query") as Map<*, *>
                queryLink = representation.getLinkByRel(getString(R.string.xrtv_query))
            }
        }
    }

    /**
     * Stores the adapter and makes this fragment its click listener. It is attached to the
     * category row only while no category is chosen or position 0 is selected, so later results
     * leave a row with a chosen category untouched.
     */
    private fun setGenreAdapter(adapter: GenreRVAdapter?) {
        genreAdapter = adapter
        adapter?.setOnClickListener(this)

        val listView = categoryRecyclerView ?: return

        if (selectedCategories == null || selectedPosition == 0) {
            if (genreAdapter != null) {

                genreAdapter = adapter
                listView.adapter = genreAdapter
            }
        }

        genreAdapter?.also {
            // The row is shown only for more than two items; with two or fewer it is hidden.
            listView.visibility = if (it.itemCount > 2) View.VISIBLE else View.GONE
        }
    }

    /**
     * Shows a result page. A new adapter is attached along with an endless scroll listener, while
     * the adapter already on the grid is only notified that a further page was appended.
     */
    private fun setMediaAdapter(adapter: VodMediaRVAdapter?, rr: ReadableRepresentation?) {
        rr?.apply {
            // The page link defaults to the page's own resource link and is replaced by the last
            // xrtv_views link named "extended", if there is one.
            val mediaLinks: List<Link> = getLinksByRel(this@MediaGridFragment.getString(R.string.xrtv_views))
            var pageLink: Link = resourceLink
            mediaLinks.filter { it.name == "extended" }.forEach { pageLink = it }
            paginationLinks.add(pageLink)
        }

        mediaAdapter = adapter
        // A null adapter leaves the grid as it is but clears mediaAdapter; the page link has
        // already been recorded.
        if (adapter == null) {
            return
        }
        adapter.apply {
            // The same adapter is already shown, so a further page arrived.
            if (gridView.adapter == this) {
                notifyDataSetChanged()
                pageCount++
                if (pageCount >= 20)
                    // Once 20 pages have been appended, the scroll listeners are removed.
                    gridView.clearOnScrollListeners()
                return
            }
            emptyView?.visibility = if (this.itemCount > 0) View.GONE else View.VISIBLE
            // The listener is built on the current mediaTask, so each new query needs a fresh one;
            // loadMediaGrid and clearMediaGrid remove the old one first.
            gridView.addOnScrollListener(EndlessScrollListener(mediaTask, 10))
            gridView.adapter = this
            notifyDataSetChanged()
            // Example: a first page with 0 items stores 1, so position % totalMediaCount in
            // onMediaItemClick never divides by zero.
            totalMediaCount = this.itemCount
            if (totalMediaCount == 0) {
                totalMediaCount = 1
            }
            setOnClickListener(this@MediaGridFragment)
        }
    }

    /**
     * Starts a fresh grid for the given filter. Unfinished page tasks are cancelled so their
     * results aren't delivered, the grid is cleared, and a new TASK_POINTER_SUB task fetches the
     * filter's own query link.
     */
    private fun loadMediaGrid(filter: MediaQueryFilter) {
        val activity = activity ?: return
        gridView.clearOnScrollListeners()

        getTaskObjectListForId(TASK_POINTER_SUB).iterator().forEach {
            ((it as AsyncHALContentTaskBase<*>).takeIf {
                it.status != AsyncTask.Status.FINISHED
            })?.also { task -> task.cancel(true) }
        }
        clearMediaGrid()

        // Override previous media task
        mediaTask = RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this,
                MediaLayoutSelector().addClassView(VodMedia::class.java, R.layout.media_item).addClassView(MediaBucket::class.java, R.layout.media_bucket_item),
                BucketListTransform(activity), TASK_POINTER_SUB).apply {
            imageFetcher = thumbnailFetcher
            this.filter = filter
            // Unlike doSearchQuery, the URL comes from the filter's queryLink, which filterMedia
            // sets to the stored link.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filter.queryLink.href)
        }
    }

    /**
     * Rebuilds the grid query from the stored base query with the chosen categories as a MUST
     * term, plus providers, order and series grouping. purchasedOnly switches the access term to
     * "vod"; otherwise show_only_playable_vod may restrict results to open service.
     */
    private fun filterMedia(cats: Collection<MediaCategory>?, provs: Collection<MediaProvider>?, selectedOrder: String?, purchasedOnly: Boolean) {
        // Until the first query representation arrives there is nothing to build from, so
        // selections are ignored.
        if (queryMap == null)
            return

        queryMap.toString()

        MediaQueryFilter(queryMap).also { localeFilter ->
            localeFilter.queryLink = queryLink
            localeFilter.addCategoriesTerm(cats, Logic.MUST)
            localeFilter.addProvidersTerm(provs)
            localeFilter.setOrderByTerm(selectedOrder)
            localeFilter.addTerm(GroupingTerm.SERIES)


            if (purchasedOnly) {
                localeFilter.setAccessTerm("vod", "should")
            } else {
                if (resources.getBoolean(R.bool.show_only_playable_vod)) {
                    localeFilter.setAccessTerm("open service", "should")
                }
            }
            loadMediaGrid(localeFilter)
        }
    }

    /**
     * Runs a text search as a TASK_POINTER_SEARCH task, using the stored query plus the text as a
     * MUST search term, after cancelling unfinished page and search tasks.
     */
    override fun doSearchQuery(query: String) {
        val activity = getActivity() ?: return

        (getTaskObjectListForId(TASK_POINTER_SUB) + getTaskObjectListForId(TASK_POINTER_SEARCH)).iterator().forEach {
            ((it as AsyncHALContentTaskBase<*>).takeIf {
                it.status != AsyncTask.Status.FINISHED
            })?.also { task -> task.cancel(true) }
        }

        mediaTask = RRAsyncHALContentTask(VodMediaRVAdapter::class.java, this,
                MediaLayoutSelector().addClassView(VodMedia::class.java, R.layout.media_item).addClassView(MediaBucket::class.java, R.layout.media_bucket_item),
                BucketListTransform(activity), TASK_POINTER_SEARCH).apply {
            imageFetcher = thumbnailFetcher
            val searchTerm = MediaQueryFilter(queryMap).addTerm(SearchTerm.of(query), Logic.MUST)
            filter = searchTerm
            clearMediaGrid()
            // The grid is cleared before the request starts; the results are shown by the
            // TASK_POINTER_SEARCH branch.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, queryLink?.href)
        }
    }

    override fun getFilter(): MediaQueryFilter = queryFilter

    /**
     * Query form link from the first query representation; filterMedia, category option requests
     * and searches all send it their queries.
     */
    private var queryLink: Link? = null
    override fun getQueryLink(): Link? = queryLink

    /**
     * Resets paging state and detaches the adapter, so the next setMediaAdapter call sees a new
     * adapter and adds a fresh scroll listener.
     */
    private fun clearMediaGrid() {
        pageCount = 0
        paginationLinks.clear()
        gridView.clearOnScrollListeners()
        gridView.adapter = null
        mediaAdapter = null
    }


    /**
     * When MovieDetailActivity returns RESULT_OK, playback starts in VideoActivity with the
     * returned extras; other results and request codes are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            MOVIE_DETAILS_REQUEST_CODE ->
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val intent = Intent(activity, VideoActivity::class.java)
                        data?.also { resultData ->
                            intent.putExtras(resultData)
                        }
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                    }
                    else -> {
                    }
                }

            else -> {
            }
        }
    }

    /**
     * The host must implement Callbacks; any other host throws during attach.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is Callbacks) {
            listener = context
        } else {
            throw IllegalStateException(
                    "Activity must implement fragment's callbacks.")
        }
    }

    override fun onBucketItemClick(v: View, mediaBucket: MediaBucket, position: Int) {
        // Bucket clicks go to the host through onOpenBucket.
        listener.onOpenBucket(mediaBucket)
    }

    /**
     * Finds which settings changed since the stored configuration, then stores a copy of the
     * current one for the next comparison.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val diffs = newConfig.diff(lastConfiguration)
        super.onConfigurationChanged(newConfig)
        lastConfiguration = Configuration(resources.configuration)

        if (diffs and ActivityInfo.CONFIG_ORIENTATION != 0) {
        }
    }

    /**
     * Reads the fragment arguments and sets up both image fetchers, sized from resources, before
     * any view exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lastConfiguration = Configuration(resources.configuration)

        mediaBaseUrl = arguments?.getString("fragment_base_url")
        categoryLevelFilter = arguments?.getString("fragment_category_level", null)
        // A fragment the system recreates from its arguments reads its search filter back from the
        // JSON and query link that newInstance stored.
        if (pendingSearchFilter == null) arguments?.getString("fragment_filter")?.let {
            pendingSearchFilter = MediaQueryFilter().of(it).apply {
                queryLink = arguments?.getString("fragment_filter_query_link")?.let { href -> Link(null, null, href) }
            }
        }

        thumbnailWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        thumbnailHeight = resources.getDimensionPixelSize(R.dimen.image_thumbnail_height)
        // Provider selection and the purchased flag start empty on every creation.
        selectedProviders = HashSet()
        purchasedOnly = false
        thumbnailFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), thumbnailWidth, thumbnailHeight)

        providerImageWidth = resources.getDimensionPixelSize(R.dimen.image_provider_width)
        providerImageHeight = resources.getDimensionPixelSize(R.dimen.image_provider_height)

        providerFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), providerImageWidth, providerImageHeight)
        providerFetcher!!.setUniform(true)
    }

    /**
     * Inflates the layout named by the fragment_layout argument once and returns the same root
     * view on later calls. Views are looked up, and the decoration and listeners attached, only
     * the first time.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)

        rootView?.also {
            return rootView
        }

        val layout = requireArguments().getInt("fragment_layout")
        rootView = inflater.inflate(layout, container, false)

        rootView?.run {
            emptyView = findViewById<TextView>(android.R.id.empty)
            gridView = findViewById<View>(R.id.gridView) as RecyclerView
            // The grid starts with tabloid_columns columns; the layout listener below later
            // replaces the span count based on the real width.
            if (gridView.layoutManager == null) {
                gridLayoutManager = GridLayoutManager(getActivity(), this@MediaGridFragment.resources.getInteger(R.integer.tabloid_columns), RecyclerView.VERTICAL, false)

                gridView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // Layout passes happen often, but fitting runs only when the width
                        // changed, for example on the first measure or a rotation.
                        if (gridView.width != lastGridWidth) {
                            lastGridWidth = gridView.width
                            setImageSizeToFit()
                            gridView.adapter?.notifyDataSetChanged()
                        }
                    }
                })
                gridView.layoutManager = gridLayoutManager
            }

            // Show margin between items
            val innerMargin = SpaceDecoration(this@MediaGridFragment.resources.getDimensionPixelSize(R.dimen.vod_item_margin))
            // Item spacing uses the same vod_item_margin that setImageSizeToFit subtracts as the
            // border.
            gridView.addItemDecoration(innerMargin)

            categoryRecyclerView = (findViewById<View>(R.id.mss_filter_categories) as RecyclerView).apply {
                this.layoutManager = LinearLayoutManager(activity).apply {
                    this.orientation = LinearLayoutManager.HORIZONTAL
                }
            }

            providerRecyclerView = (findViewById<View>(R.id.hlv_media_providers) as RecyclerView).apply {
                visibility = View.GONE
                layoutManager = LinearLayoutManager(activity).apply {
                    this.orientation = LinearLayoutManager.HORIZONTAL
                }
                // The provider row is shown only when show_provider is set;
                // setProviderFilterAdapter and applyQueryRepresentation may later hide it.
                visibility = if (this@MediaGridFragment.resources.getBoolean(R.bool.show_provider)) View.VISIBLE else View.GONE
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Resets to no-op callbacks, so events after detaching reach no activity.
        listener = emptyCallbacks
    }

    /**
     * Choosing position 0 before any choice, or the position already chosen, does nothing.
     * Example: with selectedPosition 3, position 3 returns early, while position 4 is stored and
     * the grid is refiltered by that single category.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        when (parent.id) {
            R.id.mss_filter_categories -> {
                if ((selectedCategories == null && position == 0) || position == selectedPosition)
                    return

                selectedPosition = position
                val category = parent.getItemAtPosition(position) as MediaCategory
                // Purchased-only mode is on exactly when the chosen category equals the adapter's
                // purchased-media category.
                purchasedOnly = (category == (parent.adapter as CategoryFilterRRAdapter).purchasedMediaCategory)
                selectedCategories = listOf(category)
                filterMedia(selectedCategories, selectedProviders, null, purchasedOnly)
            }
            else -> {
            }
        }
    }

    /**
     * Category items refine the filter the same way onItemSelected does. Any other media opens
     * MovieDetailActivity for a result, which onActivityResult turns into playback.
     */
    override fun onMediaItemClick(v: View, media: Media, position: Int) {
        if (media is MediaCategory) {
            if ((selectedCategories == null && position == 0) || position == selectedPosition)
                return

            selectedPosition = position
            val category = genreAdapter!!.getItem(position)
            purchasedOnly = (category == genreAdapter!!.purchasedMediaCategory)
            selectedCategories = listOf(media)
            filterMedia(selectedCategories, selectedProviders, null, purchasedOnly)
        } else {
            try {
                val intent = Intent(activity, MovieDetailActivity::class.java)
                // Example: with 20 first-page items, position 25 is sent as id 5 along with total
                // count 20.
                intent.putExtra("media_item_id", position % totalMediaCount)
                intent.putExtra("media_item_link", media.resourceHref)
                intent.putExtra("media_item_total_count", totalMediaCount)
                startActivityForResult(intent, MOVIE_DETAILS_REQUEST_CODE)
            } catch (ioobe: IndexOutOfBoundsException) {
                // An index error while building the details request is logged instead of crashing.
                Log.w(logTag, "Tried to show movie details on changing list")
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Clearing the choice lets position 0 be chosen again.
        selectedCategories = null
    }

    /**
     * Replaces the selection in place with only the MediaProvider entries and refilters with the
     * current categories.
     */
    override fun onUpdateProviderSelection(mediaProviders: Collection<HalResource>) {
        selectedProviders.clear()
        selectedProviders.addAll(mediaProviders.filterIsInstance<MediaProvider>())
        filterMedia(selectedCategories, selectedProviders, null, purchasedOnly)
    }

    /**
     * Contract the host activity must implement; of its methods, only onOpenBucket is called in
     * this file.
     */
    interface Callbacks {
        fun onItemDetailsSelected(mediaItem: Media)

        fun onItemPlay(mediaItem: Media)

        fun onOpenBucket(mediaBucket: MediaBucket)
    }

    /**
     * Stores a filter that onStart loads instead of the base URL while no adapter exists.
     */
    fun setMediaSearchFilter(mediaFilter: MediaQueryFilter) {
        this.pendingSearchFilter = mediaFilter
    }

    /**
     * Set by newInstance or setMediaSearchFilter, or restored in onCreate from the arguments.
     */
    private var pendingSearchFilter: MediaQueryFilter? = null
    /**
     * Entry URL from the arguments, fetched as a TASK_POINTER task in onStart.
     */
    private var mediaBaseUrl: String? = null
    /**
     * Category level from the arguments, used as a SHOULD term in the category options query.
     */
    private var categoryLevelFilter: String? = null

    companion object {
        private val logTag = MediaGridFragment::class.java.simpleName

        /**
         * Task ids matched in onAsyncHALContentTaskDone, next to task 0 and the two R.id option
         * ids.
         */
        private const val TASK_POINTER = 5
        private const val TASK_POINTER_SEARCH = 2
        private const val TASK_POINTER_SUB = 1
        private const val FETCH_AUTH_FORM_CODE = 6
        /**
         * Internal because ConditionalAuthContentTask posts the lock code under this id.
         */
        internal const val FETCH_LOCK_REQUIRED_CODE = 7
        /**
         * Activity request code for MovieDetailActivity, compared only in onActivityResult; it
         * shares the value 2 with the task id TASK_POINTER_SEARCH.
         */
        private const val MOVIE_DETAILS_REQUEST_CODE = 2

        /**
         * No-op callbacks used before attach and after detach.
         */
        private val emptyCallbacks = object : Callbacks {
            override fun onItemDetailsSelected(mediaItem: Media) {}

            override fun onItemPlay(mediaItem: Media) {}

            override fun onOpenBucket(mediaBucket: MediaBucket) {}
        }

        /**
         * Variant with a preset filter. The filter is set on the instance and also stored as a
         * string plus its query link, so onCreate can rebuild it when the system recreates the
         * fragment from its arguments.
         */
        fun newInstance(layout: Int, mediaBase: String, filter: MediaQueryFilter, categoryLevelFilter: String) = MediaGridFragment().also {
            val args = Bundle()
            args.putInt("fragment_layout", layout)
            args.putString("fragment_base_url", mediaBase)
            args.putString("fragment_category_level", categoryLevelFilter)
            args.putString("fragment_filter", filter.toString())
            args.putString("fragment_filter_query_link", filter.queryLink?.href)
            it.setMediaSearchFilter(filter)
            it.arguments = args
        }

        /**
         * Variant without a filter, so onStart begins from the base URL.
         */
        fun newInstance(layout: Int, mediaBase: String, categoryLevelFilter: String) = MediaGridFragment().also {
            val args = Bundle()
            args.putInt("fragment_layout", layout)
            args.putString("fragment_base_url", mediaBase)
            args.putString("fragment_category_level", categoryLevelFilter)
            it.arguments = args
        }
    }
}
