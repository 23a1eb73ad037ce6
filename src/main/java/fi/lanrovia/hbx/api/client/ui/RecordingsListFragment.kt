/*
 * Shows recordings, programs and buckets from a HAL service in a RecyclerView, with an optional
 * spinner that reloads the list in an order the server offers. newInstance stores the settings in
 * the arguments. onCreate reads them back and builds the image fetchers. onCreateView builds the
 * views once, and onViewCreated calls init, which starts content task 0 on the thread pool. Each
 * result arrives in onAsyncHALContentTaskDone: the first response also supplies the query form
 * link, the query and the ordering options, and then the adapter is attached, its buttons are
 * routed to the host's ProgramCallbacks, and endless scrolling is installed. A spinner choice
 * clears the data and starts a new load against the query form link.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import com.theoryinpractise.halbuilder.api.RepresentationException

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.SwipeDismissRecyclerViewTouchListener
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.VerticalSpacer
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.RecordingsMediaExpandableRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.hal.ui.EndlessScrollListener

class RecordingsListFragment : DataAccessFragment(), View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Holds the attached host while attached and the no-op DEFAULT_CALLBACKS otherwise, so button
     * clicks never need a null check.
     */
    private var callbacks: ProgramCallbacksHandler.ProgramCallbacks = DEFAULT_CALLBACKS
    private val activatedPosition = ListView.INVALID_POSITION
    /**
     * Fills the spinner. orderValues holds the query value at the same index, so index 0 pairs the
     * filter_empty label with "".
     */
    private val orderLabels: ArrayList<String> = ArrayList()
    private val orderValues: ArrayList<String> = ArrayList()
    private var baseUrl: String? = null
    private var channelImageFetcher: ImageFetcher? = null
    private var emptyView: TextView? = null
    private var imageFetcher: ImageFetcher? = null
    private var itemLayout = 0
    private var layoutManager: RecyclerView.LayoutManager? = null
    /**
     * Counts adapter deliveries since the last clearData, including the first attach. It caps how
     * long endless scrolling stays installed.
     */
    private var loadCount = 0
    private var loadTask: RRAsyncHALContentTask? = null
    private var mediaFilter: MediaQueryFilter? = null
    private var orderBy: String? = null
    /**
     * Assigned in onCreateView. Any earlier access, for example from a task result, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var orderingSpinner: Spinner
    /**
     * Both are taken from the first response only and are never reset by clearData. Ordering
     * reloads rebuild their filter from queryMap and load from this link's href.
     */
    private var queryFormLink: Link? = null
    private var queryMap: Map<*, *>? = null

    private var recordingsAdapter: RecordingsMediaExpandableRVAdapter? = null
    private lateinit var recyclerView: RecyclerView
    /**
     * Cached so that a second onCreateView returns the same view tree without repeating the setup.
     */
    private var rootView: View? = null

    /**
     * Set to -1 in onCreate until the first response sets it. After that it is either the chosen
     * index into orderValues or a value set when the server query already carries an order term.
     */
    private var selectedOrderIndex = 0
    private var showBuckets = false
    private var showOrderingOptions = false
    private var useGridLayoutManager = false

    /**
     * Called with the outcome of a task started by init. Returning false only on a missing
     * activity, missing data or detachment lets the base class tell those results apart from
     * handled ones.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
        val ctx = activity ?: return false
        // Tasks whose ids are in SKIP_NULL_CHECK_TASKS may return no representation. For any other
        // task, missing data ends the hosting activity after a toast.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
            Toast.makeText(ctx, StringService.getText(ctx, R.string.error_server_no_data), Toast.LENGTH_SHORT).show()
            ctx.finish()
            return false
        }
        if (isDetached) return false

        // Task id 0 is the id init passes to every RRAsyncHALContentTask, so all list loads land
        // here.
        if (taskID == 0) {
            val adapter = result as RecordingsMediaExpandableRVAdapter?
            if (adapter != null) {
                // Every adapter the task returns gets the channel fetcher from onCreate before it
                // is used.
                adapter.setChannelImageFetcher(channelImageFetcher)
                // When the task hands back the adapter that is already attached, its contents
                // changed in place, so a refresh is enough. Example: the first attach leaves
                // loadCount at 1, and the 19th refresh after it brings loadCount to 20, which
                // removes the scroll listener.
                if (recyclerView.adapter === adapter) {
                    recordingsAdapter?.notifyDataSetChanged()
                    loadCount++
                    if (loadCount < 20) {
                        return true
                    }
                    setLoadTask(null)
                    return true
                }
                // A different adapter means a fresh load, for example after clearData detached the
                // previous one.
                loadCount++

                if (resultingRR != null && queryFormLink == null && queryMap == null) {
                    queryFormLink = resultingRR.getLinkByRel(getString(R.string.xrtv_query_form))
                    queryMap = resultingRR.getValue("query") as Map<*, *>
                    val qf = MediaQueryFilter(resultingRR)
                    orderBy = qf.getValueForTerm("order")

                    if (!orderBy.isNullOrEmpty()) {
                        // The server already fixes the order, so the spinner is hidden. The index
                        // is made non-negative so that the check below lets the result through.
                        selectedOrderIndex = 1000
                        orderingSpinner.visibility = View.GONE
                    } else {
                        // No order term in the server query: start from the "no ordering" entry.
                        if (selectedOrderIndex < 0) selectedOrderIndex = 0
                        // Options are read only while the spinner has no entries, so the list is
                        // built at most once.
                        if (orderingSpinner.count <= 0) {
                            try {
                                val options = resultingRR.getValue("options")
                                // Keeps only the map entries of a list. Any non-list value yields
                                // an empty list, so a missing "options" value simply adds nothing.
                                fun mapOptions(value: Any?): List<Map<*, *>> = (value as? List<*>)?.mapNotNull { it as? Map<*, *> }.orEmpty()
                                val optionsMap = mapOptions(options)
                                for (option in optionsMap) {
                                    val optionName = option["name"] as String
                                    // Only the option named "order" fills the spinner. Both lists
                                    // are reset first so they stay aligned index by index.
                                    if (optionName == "order" && (orderBy == null || orderLabels.isEmpty())) {
                                        orderLabels.clear()
                                        orderLabels.add(getString(R.string.filter_empty))
                                        orderValues.clear()
                                        orderValues.add("")
                                        val orderOptions = mapOptions(option["options"])
                                        for (orderOption in orderOptions) {
                                            val value = orderOption["value"] as String
                                            orderValues.add(value)
                                            // orderLabels.size is read before this value's label
                                            // is added, so the index points at that label.
                                            // Example: with only the empty entry present, a match
                                            // on the first value sets index 1.
                                            if (orderBy?.compareTo(value) == 0) selectedOrderIndex = orderLabels.size
                                            // Values "title", "latest" and "popularity" get
                                            // localized labels; any other value is shown as its
                                            // raw text. Example: values ["title", "rating"] give
                                            // labels [empty, title text, "rating"] and values ["",
                                            // "title", "rating"].
                                            when (value) {
                                                "title" -> orderLabels.add(StringService.getText(ctx, R.string.order_by_title))
                                                "latest" -> orderLabels.add(StringService.getText(ctx, R.string.order_by_latest))
                                                "popularity" -> orderLabels.add(StringService.getText(ctx, R.string.order_by_popularity))
                                                else -> orderLabels.add(value)
                                            }
                                        }
                                        val valuesArrayAdapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item, orderLabels.toTypedArray())
                                        orderingSpinner.adapter = valuesArrayAdapter
                                        // With no matching order term selectedOrderIndex is 0
                                        // here; the listener is only attached afterwards, so
                                        // this call does not trigger a reload.
                                        orderingSpinner.setSelection(selectedOrderIndex)
                                    }
                                }
                                // The listener is set even when no "order" option was found. The
                                // selection made above therefore never reaches onItemSelected.
                                orderingSpinner.onItemSelectedListener = this
                            } catch (e: RepresentationException) {
                                Log.w(TAG, e.localizedMessage)
                            }
                        }
                        if (showOrderingOptions) {
                            orderingSpinner.visibility = View.VISIBLE
                        }
                    }
                }

                // The index stays -1 only if no first response filled it, for example a null
                // representation from a task in the skip set. Such results are dropped without
                // attaching anything.
                if (selectedOrderIndex < 0) {
                    return true
                }
                recordingsAdapter = adapter
                recyclerView.setAdapter(recordingsAdapter)

                recordingsAdapter?.apply {
                    // Toggles the empty view from the item count of this delivery only. Later
                    // in-place refreshes do not update it.
                    emptyView?.visibility = if (itemCount > 0) View.GONE else View.VISIBLE
                    setRecordingButtonClickedListener(object : RecordingsMediaExpandableRVAdapter.RecordingButtonClickListener {
                        // The "more" button on a bucket card asks the host to open that bucket.
                        override fun bucketMoreButtonClicked(view: View, bucket: MediaBucket) {
                            callbacks.onOpenBucket(bucket)
                        }

                        override fun programButtonClicked(view: View, `object`: ProgramMedia, viewId: Int) {
                            // For plain programs, both the details and the watch button open
                            // details. Any other view id is ignored.
                            when (viewId) {
                                R.id.button_details, R.id.button_recording_watch -> callbacks.onItemDetailsSelected(view, `object`)
                            }
                        }

                        override fun recordingButtonClicked(view: View, `object`: RecordingProgramMedia, viewId: Int) {
                            when (viewId) {
                                R.id.button_details -> callbacks.onItemDetailsSelected(view, `object`)
                                // For recordings, watch and the play image start playback, while
                                // details opens details.
                                R.id.button_recording_watch, R.id.image_button_play -> callbacks.onItemPlay(`object`)
                            }
                        }
                    })
                }

                // Installs endless scrolling on the task that produced this adapter, so scrolling
                // near the end drives that same task.
                setLoadTask(getTaskObjectForId(taskID) as RRAsyncHALContentTask?)
            }
        }
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        // Throws IllegalStateException when the fragment was created without arguments.
        checkNotNull(bundle) { "Fragment needs to be initialized through the newInstance method" }

        baseUrl = bundle.getString(FRAGMENT_BASE_URL)
        showBuckets = bundle.getBoolean(FRAGMENT_SHOWS_BUCKETS)
        useGridLayoutManager = bundle.getBoolean(USE_GRID_LAYOUT_MANAGER)
        itemLayout = bundle.getInt(ITEM_LAYOUT)
        // Defaults to true when the key is absent, so ordering is shown unless turned off
        // explicitly.
        showOrderingOptions = bundle.getBoolean(FRAGMENT_SHOW_ORDERING_OPTIONS, true)
        // A fragment the system recreates from its arguments reads its filter back from the JSON
        // that newInstance stored.
        if (mediaFilter == null) bundle.getString(FRAGMENT_FILTER)?.let { mediaFilter = MediaQueryFilter().of(it) }

        val recImgW = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)
        val recImgH = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val channelImgH = resources.getDimensionPixelSize(R.dimen.channel_wide_default_height)

        // The recording fetcher is handed to each load task in init. The channel fetcher goes to
        // each adapter on delivery.
        imageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), recImgW, recImgH)
        channelImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), 0, channelImgH)
        // While the index is -1, deliveries are dropped at the index check in
        // onAsyncHALContentTaskDone until the first response sets it.
        selectedOrderIndex = -1 // selectedOrderIndex == -1 means not yet initialized
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            // itemLayout comes from the arguments and is the layout of the whole fragment. It must
            // contain recordings_recycler_view and mss_spinner, or the lookups below fail.
            rootView = inflater.inflate(itemLayout, null, false)
            val divider = VerticalSpacer(
                    resources.getDimensionPixelSize(R.dimen.vertical_list_padding_end),
                    VerticalSpacer.Position.END
            )
            recyclerView = rootView!!.findViewById(R.id.recordings_recycler_view)
            recyclerView.addItemDecoration(divider)
            orderingSpinner = rootView!!.findViewById<Spinner>(R.id.mss_spinner)!!
            emptyView = rootView!!.findViewById(android.R.id.empty)
            // Item changes never change the size of the list itself
            recyclerView.setHasFixedSize(true)

            // Grid or vertical list, unless a layout manager is already attached
            if (recyclerView.layoutManager == null) {
                if (useGridLayoutManager) {
                    // The column count comes from the tabloid_columns resource, so it can vary
                    // with the resource configuration.
                    layoutManager = GridLayoutManager(activity, resources.getInteger(R.integer.tabloid_columns))
                    recyclerView.layoutManager = layoutManager
                } else {
                    layoutManager = LinearLayoutManager(activity).apply {
                        orientation = RecyclerView.VERTICAL
                    }
                    val decoration = DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL)
                    val themeWrapper = ContextThemeWrapper(activity, R.style.AppTheme)
                    context?.let {
                        // The theme-aware getDrawable exists only from API 21, so older devices
                        // use the one-argument form.
                        val drawable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            it.resources.getDrawable(R.drawable.child_divider, themeWrapper.theme)
                        } else {
                            it.resources.getDrawable(R.drawable.child_divider)
                        }
                        decoration.setDrawable(drawable)
                    }
                    recyclerView.addItemDecoration(decoration)
                    recyclerView.layoutManager = layoutManager
                }

                val config = object : SwipeDismissRecyclerViewTouchListener.DismissCallbacks {
                    // This could be used for checking if a given position in recyclerview (list) can be dismissed
                    // Doesn't really matter for the common media listings
                    override fun canDismiss(position: Int): Boolean = false

                    // Removes positions in the order given. Removing the highest first leaves
                    // lower positions pointing at the same items.
                    override fun onDismiss(listView: RecyclerView, reverseSortedPositions: IntArray) {
                        recordingsAdapter?.apply {
                            for (position in reverseSortedPositions) {
                                remove(position)
                                notifyDataSetChanged()
                            }
                        }
                    }
                }

                val touchListener = SwipeDismissRecyclerViewTouchListener(
                        recyclerView,
                        config
                )

                recyclerView.setOnTouchListener(touchListener)
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Triggered by the spinner. It restarts the load with the chosen order through the query form
     * link.
     */
    override fun onItemSelected(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        // While no order has been chosen, the spinner reporting its current entry, such as 0 after
        // setup, is ignored. Once orderBy is set, even to "", every selection reloads.
        if (orderBy == null && position == selectedOrderIndex) {
            return  // don't refresh for no reason, e.g. right after fragment construction
        }
        // Position 0 stores "". init applies an order term only when it is non-empty, so this
        // entry loads without ordering.
        orderBy = orderValues[position]
        selectedOrderIndex = position
        // The filter is rebuilt from the query the server echoed back, not from the filter in the
        // arguments.
        val qf = MediaQueryFilter(queryMap)
        qf.setView(MediaQueryFilter.MediaView.FULL)
        qf.setLimit(20)
        val link = queryFormLink
        // Without a query form link, which only comes from the first response, the selection is
        // stored but nothing reloads.
        if (link != null) {
            clearData()
            init(link.href, qf, showBuckets)
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
        // Do nothing
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (activatedPosition != ListView.INVALID_POSITION) {
            // Serialize and persist the activated item position.
            outState.putInt(KEY_ACTIVATED_POSITION, activatedPosition)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the spinner before any data arrives. A response with options only makes it visible
        // when showOrderingOptions is true.
        if (!showOrderingOptions) {
            orderingSpinner.visibility = View.GONE
        }
        savedInstanceState?.containsKey(KEY_ACTIVATED_POSITION)
        // Loads only when no adapter is attached, so a view recreated after a load keeps its data
        // without a new request.
        if (recordingsAdapter == null) {
            init()
        }
    }

    /**
     * The parameter shadows the loadTask field, which this method never assigns. A non-null task
     * replaces all scroll listeners with one endless listener, and null just removes them.
     */
    fun setLoadTask(loadTask: RRAsyncHALContentTask?) {
        loadTask?.let {
            with(recyclerView) {
                clearOnScrollListeners()
                addOnScrollListener(EndlessScrollListener(it, 5))
            }
        } ?: recyclerView.clearOnScrollListeners()
    }

    override fun onClick(v: View) {
        v.toString()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Activities containing this fragment must implement its callbacks.
        check(context is ProgramCallbacksHandler.ProgramCallbacks) { "Activity must implement fragment's callbacks." }
        // The check above smart-casts context, which allows this assignment.
        callbacks = context
    }

    override fun onDetach() {
        super.onDetach()

        // Reset the active callbacks interface to the dummy implementation.
        callbacks = DEFAULT_CALLBACKS
    }

    /**
     * Loads the content with the values given through the fragment arguments and setters.
     * Called from the fragment's lifecycle (-> onViewCreated).
     */
    override fun init() {
        // Loads from the base URL in the arguments, unlike ordering reloads, which use the query
        // form link.
        init(baseUrl, mediaFilter, showBuckets)
    }

    /**
     * Stores loadBuckets, so later ordering reloads reuse the same bucket setting.
     */
    fun init(dataUri: String?, filter: MediaQueryFilter?, loadBuckets: Boolean) {
        this.showBuckets = loadBuckets
        // The selector picks the item layout per item class, and the final 0 is the task id that
        // onAsyncHALContentTaskDone handles.
        loadTask = RRAsyncHALContentTask(
                RecordingsMediaExpandableRVAdapter::class.java,
                this,
                MediaLayoutSelector()
                        .addClassView(RecordingProgramMedia::class.java, R.layout.recording_media_list_item)
                        .addClassView(ProgramMedia::class.java, R.layout.program_media_list_item)
                        .addClassView(MediaBucket::class.java, R.layout.recording_media_card_item),
                BucketListTransform(requireContext()),
                0)
        loadTask?.apply {
            setImageFetcher(imageFetcher)
            filter?.let {
                setFilter(it)
                // The current order is applied after the filter is set, and only when non-empty.
                // It is skipped when the filter is null.
                if (!orderBy.isNullOrEmpty()) {
                    it.setOrderByTerm(orderBy)
                }
            }

            // The thread-pool executor runs this task alongside other AsyncTasks instead of
            // queuing it behind them on the serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataUri)
        }
    }

    /**
     * Removing the adapter makes the next delivery take the fresh-attach path. Resetting loadCount
     * restarts the endless-scroll cap.
     */
    fun clearData() {
        loadCount = 0
        setLoadTask(null)
        recyclerView.adapter = null
        recordingsAdapter = null
    }

    fun notifyDataSetChanged() {
        recordingsAdapter?.notifyDataSetChanged()
    }

    /**
     * A filter set before onCreate is kept, because onCreate reads the filter from the arguments
     * only when none is set.
     */
    fun setMediaFilter(mediaFilter: MediaQueryFilter?) {
        this.mediaFilter = mediaFilter
    }

    /**
     * onCreate overwrites this from the arguments, so only a call made between onCreate and the
     * first onCreateView changes the layout.
     */
    fun setUseGridLayoutManager(mUseGridLayoutManager: Boolean) {
        this.useGridLayoutManager = mUseGridLayoutManager
    }

    companion object {
        private val TAG = RecordingsListFragment::class.java.simpleName
        const val FRAGMENT_BASE_URL = "fragment_base_url"
        const val FRAGMENT_SHOWS_BUCKETS = "fragment_shows_buckets"
        private const val USE_GRID_LAYOUT_MANAGER = "use_grid_layout_manager"
        private const val ITEM_LAYOUT = "item_layout"
        private const val FRAGMENT_SHOW_ORDERING_OPTIONS = "fragment_show_ordering_options"
        private const val FRAGMENT_FILTER = "fragment_filter"
        /**
         * Keeps every setting in the arguments, so an instance the system recreates rebuilds the
         * same list.
         */
        fun newInstance(
                mediaBase: String?,
                mediaBaseFilter: MediaQueryFilter?,
                useGridLayoutManager: Boolean,
                itemLayout: Int,
                useBuckets: Boolean,
                showOrderingOptions: Boolean): RecordingsListFragment {
            return RecordingsListFragment().apply {
                arguments = Bundle().apply {
                    putString(FRAGMENT_BASE_URL, mediaBase)
                    putBoolean(USE_GRID_LAYOUT_MANAGER, useGridLayoutManager)
                    putBoolean(FRAGMENT_SHOWS_BUCKETS, useBuckets)
                    // The filter is set on the fragment instance, and its JSON kept in the
                    // arguments for an instance the system recreates from them.
                    setMediaFilter(mediaBaseFilter)
                    putString(FRAGMENT_FILTER, mediaBaseFilter?.toString())
                    putInt(ITEM_LAYOUT, itemLayout)
                    putBoolean(FRAGMENT_SHOW_ORDERING_OPTIONS, showOrderingOptions)
                }
            }
        }
        private const val KEY_ACTIVATED_POSITION = "activated_position"
        /**
         * No-op callbacks used before attach and after detach, so clicks in those windows do
         * nothing.
         */
        private val DEFAULT_CALLBACKS: ProgramCallbacksHandler.ProgramCallbacks = object : ProgramCallbacksHandler.ProgramCallbacks {
            override fun onItemDetailsSelected(v: View, mediaItem: Media) {}
            override fun onItemPlay(mediaItem: Media) {}
            override fun onOpenBucket(mediaBucket: MediaBucket) {}
        }
    }
}
