/*
 * Runs as a fragment with no view under a parent fragment, pages a remote query into a leanback
 * adapter and reports each loaded page back to its owner. The owner supplies queries, presenters
 * and sizes through Delegate, and must call setDelegate before addTo because onCreate reads the
 * delegate. The PageAdapter asks for pages through loadPage. Each request restarts loader 0 with
 * the page number in its args, and onLoadFinished hands the resulting Page to the adapter and then
 * to the delegate. A delayed handler message per page number suppresses repeat requests for 5000
 * ms.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.PresenterSelector
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader

import com.google.common.base.Preconditions

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.adapter.PageAdapter
import fi.lanrovia.hbx.api.client.tv.model.Page
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalResponse

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PaginatedQueryFragment : Fragment(), LoaderManager.LoaderCallbacks<HalResponse>, PageAdapter.Delegate {
    
    /**
     * Built only in onCreate, and only when a delegate was already set, so reading adapter earlier
     * fails on the lateinit.
     */
    private lateinit var pageAdapter: PageAdapter
    private var delegate: Delegate? = null
    /**
     * Holds messages with what 0 whose obj is a page number; a pending message means that page was
     * requested less than 5000 ms ago.
     */
    private lateinit var handler: Handler
    
    
    /**
     * createQuery receives a 1-based page number, and onPageLoaded is called only after the
     * adapter has taken that page.
     */
    interface Delegate {
        fun createQuery(page: Int): HalLoader
        fun onPageLoaded(page: Int)
        fun createPresenterSelector(): PresenterSelector
        val pageSize: Int
        val maxItems: Int
    }
    
    
    companion object {
        val className = PaginatedQueryFragment::class.java.simpleName
    }
    
    
    /**
     * executePendingTransactions runs the add at once, so when the parent is created, onCreate
     * runs within this call and needs the delegate by then.
     */
    fun addTo(fragment: Fragment): PaginatedQueryFragment {
        Preconditions.checkNotNull(fragment)
        val fragmentManager: FragmentManager = fragment.childFragmentManager
        fragmentManager.beginTransaction().add(this, null).commit()
        fragmentManager.executePendingTransactions()
        return this
    }
    
    
    fun removeFrom(fragment: Fragment): PaginatedQueryFragment {
        Preconditions.checkNotNull(fragment)
        val fragmentManager: FragmentManager = fragment.childFragmentManager
        fragmentManager.beginTransaction().remove(this).commit()
        fragmentManager.executePendingTransactions()
        // After removal the fragment needs setDelegate again before onCreateLoader can build a
        // query.
        delegate = null
        return this
    }
    
    
    val adapter: ObjectAdapter
        get() = pageAdapter
    
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        handler = Handler()
        
        // Build adapter for pages. One restored from saved state has no delegate: it leaves, as its
        // parent adds a new one.
        val delegate = this.delegate ?: run { parentFragmentManager.beginTransaction().remove(this).commit(); return }
        pageAdapter = PageAdapter.builder()
                .selector(delegate.createPresenterSelector())
                .cacheSize(3)
                .pageSize(delegate.pageSize)
                .maxItems(delegate.maxItems)
                .delegate(this)
                .loadingText(StringService.getText(
                        activity,
                        R.string.general_loading))
                .build()
    }
    
    
    /**
     * Only loader id 0 is used; the page comes from args and falls back to 1 when args or the key
     * is missing.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): Loader<HalResponse> {
        if (id != 0) {
            throw IllegalStateException("Only TASK_CONTENT is supported")
        }
        val delegate = this.delegate
                ?: throw IllegalStateException("Delegate was null in onCreateLoader")
        return delegate.createQuery(args?.getInt("page", 1) ?: 1)
    }
    
    
    override fun onLoadFinished(loader: Loader<HalResponse>, data: HalResponse) {
        when (loader.id) {
            0 -> {
                // A response with no body is dropped, and its page guard is not cleared, so that
                // page can be retried only once its 5000 ms delay runs out.
                val page = data.body.orNull() as Page? ?: return
                with(pageAdapter) {
                    pageLoaded(page)
                }
                delegate!!.onPageLoaded(page.number)
            }
        }
    }
    
    
    override fun onLoaderReset(loader: Loader<HalResponse>) {}
    
    
    fun setDelegate(delegate: Delegate): PaginatedQueryFragment {
        this.delegate = Preconditions.checkNotNull(delegate)
        return this
    }
    
    
    /**
     * Removing every guard message lets the adapter request any page again at once after it is
     * invalidated.
     */
    fun invalidate() {
        handler.removeMessages(0)
        pageAdapter.invalidate()
    }
    
    
    fun load() {
        // Reset and load first page
        if (pageAdapter.size() > 0) {
            pageAdapter.clear()
        }
        handler.removeMessages(0)
        loadPage(1)
    }
    
    
    /**
     * Example: the adapter calls loadPage(2) twice within 5 s, and the second call stops at the
     * guard. restartLoader on id 0 replaces any loader still running, so only the latest page
     * request delivers a result.
     */
    override fun loadPage(number: Int) {
        // Invalid page number, goofy
        if (number < 1) {
            return
        }
        
        // Already loading this page
        if (handler.hasMessages(0, number)) {
            return
        }
        
        val args = Bundle()
        args.putInt("page", number)
        
        // Start query
        LoaderManager.getInstance(this).restartLoader(0, args, this)
        
        // Set page delay loading
        val msg = Message.obtain()
        msg.what = 0
        msg.obj = number
        // The message does nothing when handled; only its presence counts, and it lapses after
        // 5000 ms.
        handler.sendMessageDelayed(msg, 5000)
    }
    
}
