/*
 * Shows fixed link rows followed by items that a child PaginatedQueryFragment loads page by page,
 * with this fragment as that child's delegate. CompositeAdapter exposes the links adapter and the
 * query adapter as one list. The first load runs once, at the first onStart, unless the postpone
 * argument is set; in that case a caller must call load(). onLoad fires once, after the first page
 * arrives.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ObjectAdapter
import fi.lanrovia.hbx.api.client.tv.adapter.CompositeAdapter
import fi.lanrovia.hbx.api.client.tv.model.FilterContext

abstract class PaginatedAdapterFragment :
    AbstractAdapterFragment(),
    PaginatedQueryFragment.Delegate {

    companion object {
        const val KEY_POSTPONE = "postpone"
    }

    private lateinit var queryFragment: PaginatedQueryFragment
    private lateinit var compositeAdapter: CompositeAdapter
    /**
     * Read from KEY_POSTPONE; true skips the automatic first load.
     */
    private var postponed = false
    private var firstPageLoaded = false
    /**
     * Makes onStart run doInitialQuery only once per instance, so a later stop and start does not
     * reload.
     */
    private var initialQueryStarted = false

    override val adapter: ObjectAdapter
        get() = compositeAdapter

    override val maxItems: Int
        get() = rowItems

    override val pageSize: Int
        get() = 20

    val isPostponed: Boolean
        get() = postponed

    fun invalidate() {
        queryFragment.invalidate()
    }

    fun load() {
        queryFragment.load()
    }

    /**
     * Open so subclasses can change the first query; by default nothing happens while postponed.
     */
    open fun doInitialQuery() {
        if (!postponed) {
            load()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        postponed = arguments?.getBoolean(KEY_POSTPONE, false) ?: false
        // A new query fragment is created on each onCreate, and its adapter is needed just below.
        queryFragment = PaginatedQueryFragment().setDelegate(this).addTo(this)
        val presenterSelector = createPresenterSelector()
        val rowsAdapter = ArrayObjectAdapter(presenterSelector)
        // Both parts share one presenter selector, so link rows and loaded items render through
        // the same presenters.
        compositeAdapter = CompositeAdapter(rowsAdapter, queryFragment.adapter).apply {
            setPresenterSelector(presenterSelector)
        }
        // links is non-null here because it starts empty and onCreate only replaces it with a
        // list.
        rowsAdapter.addAll(0, links!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The flag is set after the check, so page 1 triggers onLoad and later pages do not.
     */
    override fun onPageLoaded(page: Int) {
        if (!firstPageLoaded) {
            onLoad()
        }
        firstPageLoaded = true
    }

    override fun onPause() {
        val hostActivity = activity
        // The query fragment is detached only when the host is gone or finishing; an ordinary
        // pause keeps it and its loaded pages.
        if (hostActivity == null || hostActivity.isFinishing) {
            queryFragment.removeFrom(this)
        }
        super.onPause()
    }

    override fun onStart() {
        super.onStart()
        if (!initialQueryStarted) {
            doInitialQuery()
            initialQueryStarted = true
        }
    }

    /**
     * Replaces the filter and loads without checking postponed, so it also starts a postponed
     * fragment.
     */
    fun reloadWithContext(filterCtx: FilterContext) {
        this.filterContext = filterCtx
        load()
    }
}
