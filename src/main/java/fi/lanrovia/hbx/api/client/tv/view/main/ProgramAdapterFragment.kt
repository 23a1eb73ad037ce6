/*
 * Supplies the program-specific parts of a paginated card list: the presenters for each item
 * class, the query for one page and the click handling. The base class, with its pageSize,
 * mediaQueryLink and filterContext, calls these members when it builds its list and when it loads
 * a page. Each page is a POST media query that groups programs by title and applies the current
 * search, sort and date filters. The response is turned into a page of buckets by
 * BucketPageTransform.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector

import com.google.common.collect.ImmutableList

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.ProgramMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform

class ProgramAdapterFragment : PaginatedAdapterFragment() {
    
    override fun createPresenterSelector(): PresenterSelector {
        val width = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
        val height = resources.getDimensionPixelSize(R.dimen.tv_program_card_height)
        // One image selector instance is shared by the program and bucket presenters, with the
        // channel image selector given before the media one in the list.
        val selector = OrderedImageSelector(
                ImmutableList.of(ProgramChannelImageSelector(), MediaImageSelector()))
        val presenterSelector = ClassPresenterSelector()
        // Dummy cards get the same pixel size as bucket cards, read from the dimension resources.
        presenterSelector.addClassPresenter(Dummy::class.java, DummyPresenter(width, height))
        presenterSelector.addClassPresenter(ProgramMedia::class.java, ProgramPresenter(selector))
        presenterSelector.addClassPresenter(
                MediaBucket::class.java,
                MediaBucketPresenter(width, height, selector))
        return presenterSelector
    }
    
    
    /**
     * Builds a POST query for program titles grouped by title, one page of pageSize items,
     * with the current filters added.
     */
    override fun createQuery(page: Int): HalLoader {
        // Example: with pageSize 20 and page 3, the filter asks for limit 20 and page 3 in the
        // partial view. filterContext must be set before this runs, since every filter read below
        // uses !!.
        val query = MediaQueryFilter()
                .addTerm(MediaProfileTerm.PROGRAM)
                .addTerm(GroupingTerm.TITLE)
                .setLimit(pageSize)
                .setView(MediaQueryFilter.MediaView.PARTIAL)
                .setPage(page)
        
        // Search
        if (filterContext!!.query != null) {
            // The search term is added only when a query string is set; with no query the page is
            // unfiltered by text.
            query.addTerm(SearchTerm.of(filterContext!!.query!!))
        }
        
        // Sort order
        val order = if (filterContext!!.order != null) OrderTerm.of(filterContext!!.order!!) else null
        // With no sort order set, no order term is sent.
        if (order != null) query.addTerm(order)
        
        // Date range
        if (filterContext!!.afterDate.isPresent && filterContext!!.beforeDate.isPresent) {
            // The interval is added only when both dates are present; a single bound on its own is
            // ignored.
            query.addTerm(IntervalTerm.of(
                    filterContext!!.afterDate.get(),
                    filterContext!!.beforeDate.get()))
        }
        // The request posts the filter as its body to the media query link.
        val request = HalRequest.builder()
                .method(HalRequest.Method.POST)
                .path(mediaQueryLink)
                .body(query)
                .transform(BucketPageTransform(requireContext()))
                .build()
        // The loader is built for the hosting activity, and PaginatedQueryFragment restarts it for
        // each page.
        return request.toLoader(activity)
    }
    
    
    /**
     * The getter builds a new selector on every read, so the bucket listener gets whatever
     * filterContext holds at that moment.
     */
    override val clickListenerSelector: ClickListenerSelector get() {
        // Program cards and bucket cards get separate listeners, and buckets are tagged with the
        // PROGRAM type.
        return ClickListenerSelector.builder()
                .addListener(ProgramMedia::class.java, ProgramMediaClickListener(this))
                .addListener(
                        MediaBucket::class.java,
                        BucketClickListener(this, BucketClickListener.Type.PROGRAM, filterContext))
                .build()
    }
}
