/*
 * Supplies the paginated VOD grid through three overrides of PaginatedAdapterFragment. The
 * presenter selector maps each item class to a card presenter. createQuery builds a POST media
 * query for one page from fixed VOD terms plus whatever filterContext currently holds. The click
 * selector routes each item class to its listener, and the bucket listener gets the same
 * filterContext.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.view.View

import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.listener.VodMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.VodPresenter
import fi.lanrovia.hbx.api.hal.data.filter.AccessTerm
import fi.lanrovia.hbx.api.hal.data.filter.CategoryTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.ProviderTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform

class VodAdapterFragment: PaginatedAdapterFragment() {

    override fun createPresenterSelector(): PresenterSelector {
        // The pixel sizes go to the Dummy and MediaBucket presenters, while LinkPresenter receives
        // the dimension resource ids themselves.
        val cardWidth = resources.getDimensionPixelOffset(R.dimen.tv_vod_card_width)
        val cardHeight = resources.getDimensionPixelOffset(R.dimen.tv_vod_card_height)

        // Exactly four item classes are mapped; an item of any other class has no presenter in
        // this selector.
        val presenterSelector = ClassPresenterSelector().apply {
            addClassPresenter(TVLink::class.java, LinkPresenter(R.dimen.tv_vod_card_width, R.dimen.tv_vod_card_height));
            addClassPresenter(VodMedia::class.java, VodPresenter());
            addClassPresenter(Dummy::class.java, DummyPresenter(cardWidth, cardHeight))
            addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(cardWidth, cardHeight));

        }
        return presenterSelector
    }

    /**
     * Page and pageSize go straight into the filter: page 2 with pageSize 20 asks for page 2
     * holding at most 20 items.
     */
    override fun createQuery(page: Int): HalLoader {
       val query = MediaQueryFilter()
            .addTerm(MediaProfileTerm.VIDEO_ON_DEMAND)
            .addTerm(OrderTerm.LATEST)
            .addTerm(GroupingTerm.SERIES)
           .setView(MediaQueryFilter.MediaView.PARTIAL)
           .setLimit(pageSize)
           .setPage(page)

        // The !! throws if filterContext is null, so it must be set before any page is queried.
        filterContext!!.let { f ->
            f.query?.let { query.addTerm(SearchTerm.of(it)) }

            if(f.hasProviders()) {
                query.addTerm(ProviderTerm.of(f.providers), Logic.SHOULD)
            }

            if(f.hasCategories()) {
                query.addTerm(CategoryTerm.of(f.categories), Logic.SHOULD)
            }

            if(f.isPurchasedOnly) {
                query.addTerm(AccessTerm.VOD, Logic.SHOULD)
            }
        }

        // requireActivity throws when the fragment is not attached, so queries can only be built
        // while attached.
        val act = requireActivity()

       // The filter is the POST body sent to mediaQueryLink, and BucketPageTransform shapes the
       // response into page items.
       return HalRequest.builder()
            .method(HalRequest.Method.POST)
           .path(mediaQueryLink)
           .body(query)
           .transform(BucketPageTransform(act))
           .build().toLoader(activity)
    }

    /**
     * The getter builds a new selector on every access; it maps the same classes as the presenter
     * selector except Dummy, which gets no listener.
     */
    override val clickListenerSelector: ClickListenerSelector get() {
        return ClickListenerSelector.builder()
            .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.VOD, filterContext))
            .addListener(VodMedia::class.java, VodMediaClickListener(this))
            .addListener(TVLink::class.java, LinkClickListener(this))
            .build()
    }

}
