/*
 * Shows video-on-demand items page by page in a grid. Like the recording grid, createQuery either
 * GETs a bucket link with page and limit parameters or POSTs a media query filter. Here the filter
 * asks for VOD media grouped by series and adds provider, category, order and purchase terms taken
 * from filterContext. Presenters and click listeners are chosen by the item's class, and the
 * search button opens SearchActivity with the current filter context.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.VodMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodPresenter
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.filter.AccessTerm
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform

class VodGridFragment : PaginatedGridFragment() {

    companion object {
        val TAG = VodGridFragment::class.java.simpleName!!
    }

    override fun createPresenterSelector(): PresenterSelector {
        val cardWidth = resources.getDimensionPixelSize(R.dimen.tv_vod_card_width)
        val cardHeight = resources.getDimensionPixelSize(R.dimen.tv_vod_card_height)
        val presenterSelector = ClassPresenterSelector()
        // Bucket cards here are built without an image selector, unlike the program cards in the
        // recording grid.
        presenterSelector.addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(cardWidth, cardHeight))
        presenterSelector.addClassPresenter(VodMedia::class.java, VodPresenter())
        presenterSelector.addClassPresenter(Dummy::class.java, DummyPresenter(cardWidth, cardHeight))
        return presenterSelector
    }

    override fun createQuery(page: Int): HalLoader {
        var request: HalRequest.Builder
        var pageTransform : BucketPageTransform
        // Inside a bucket, its link is requested with page and limit appended. For example, page 0
        // with pageSize 30 adds page=0&limit=30.
        if (bucketLink != null) {
            val bucketURI = Uri.parse(bucketLink).buildUpon()
                    .appendQueryParameter("page", page.toString())
                    .appendQueryParameter("limit", pageSize.toString())
                    .build()
            request = HalRequest.builder()
                    .method(HalRequest.Method.GET)
                    .path(bucketURI.toString())
            pageTransform = BucketPageTransform(requireActivity())
        } else {
            // The base query asks for VOD media grouped by series, in the partial view, limited to
            // one page of pageSize items.
            val filter = MediaQueryFilter()
                    .addTerm(MediaProfileTerm.VIDEO_ON_DEMAND)
                    .addTerm(GroupingTerm.SERIES)
                    .setView(MediaQueryFilter.MediaView.PARTIAL)
                    .setLimit(pageSize)
                    .setPage(page)
            // filterContext is read once into a local, so every term below is built from the same
            // context object.
            val context = filterContext
            if (context.hasProviders()) {
                val providerTerm = ProviderTerm.of(context.providers)
                // Providers and categories are added under Logic.SHOULD. The profile, grouping and
                // order terms use the one-argument addTerm instead.
                filter.addTerm(providerTerm, Logic.SHOULD)
            }
            if (context.hasCategories()) {
                val categoryTerm = CategoryTerm.of(context.categories)
                filter.addTerm(categoryTerm, Logic.SHOULD)
            }
            // When the filter context has no order of its own, the newest items come first.
            val order = if (context.hasOrder()) OrderTerm.of(context.order) else OrderTerm.LATEST
            filter.addTerm(order)
            // The purchased-only filter adds the VOD access term, also under Logic.SHOULD.
            if (context.isPurchasedOnly) {
                filter.addTerm(AccessTerm.VOD, Logic.SHOULD)
            }
            // The filter is sent as the body of a POST to the media query link. Both branches are
            // then wrapped in the same page transform.
            request = HalRequest.builder()
                    .method(HalRequest.Method.POST)
                    .path(mediaQueryLink?.href)
                    .body(filter)
            pageTransform = BucketPageTransform(requireActivity())
        }
        return request.transform(pageTransform)
                .build()
                .toLoader(activity)
    }

    override fun getItemClickListenerSelector(): ClickListenerSelector {
        // VOD items open through VodMediaClickListener. Buckets drill down with the VOD type and
        // the current filter context.
        return ClickListenerSelector.builder()
                .addListener(VodMedia::class.java, VodMediaClickListener(this))
                .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.VOD, filterContext))
                .build()
    }

    override fun getOnSearchClickedListener(): View.OnClickListener {
        // Passes the grid's title and its filter context, as a one-element immutable list, so the
        // search starts with the same filters.
        return View.OnClickListener {
            val intent = Intent(getActivity(), SearchActivity::class.java)
            intent.putExtra("title", filterContext.title)
            intent.putExtra("contexts", ImmutableList.of(filterContext))
            startActivity(intent)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
