/*
 * Shows recordings page by page in a grid. createQuery builds the loader for one page number in
 * one of two ways: it follows a bucket link with GET, or it POSTs a media query filter built from
 * filterContext. Both ways wrap the response in a BucketPageTransform. Presenters and click
 * listeners are chosen by the item's class, and usesChannelLogos decides which images the cards
 * show first. The fragment registers with the injected ChannelMediaHolder in onCreate and
 * unregisters in onDetach, and it calls invalidate when programs are deleted.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.RecordingMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform
import org.joda.time.DateTime
import org.koin.android.ext.android.inject

class RecordingGridFragment : PaginatedGridFragment(), ChannelMediaHolder.ProgramSetChangedListener {

    companion object {
        val TAG = RecordingGridFragment::class.java.simpleName!!
    }

    /**
     * Injected lazily through Koin. It supplies the catch-up and ReTV channel lists used to narrow
     * the query, and it is the source of the program-set callbacks.
     */
    val channelMediaHolder: ChannelMediaHolder by inject()

    override fun createPresenterSelector(): PresenterSelector {
        val cardWidth = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
        val cardHeight = resources.getDimensionPixelSize(R.dimen.tv_program_card_height)
        // Presenters are looked up by the item's class. Programs and buckets share one image
        // selector, so both kinds of card pick images in the same order.
        val presenterSelector = ClassPresenterSelector()
        // Channel logos take precedence over media images when enabled for catch-up
        val channelImageSelector = if (usesChannelLogos())
            OrderedImageSelector(listOf<ImageSelector>(ProgramChannelImageSelector(), MediaImageSelector()))
        else
            OrderedImageSelector(listOf<ImageSelector>(MediaImageSelector(), ProgramChannelImageSelector()))
        presenterSelector.addClassPresenter(RecordingProgramMedia::class.java, ProgramPresenter(channelImageSelector))
        presenterSelector.addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(cardWidth, cardHeight, channelImageSelector))
        presenterSelector.addClassPresenter(Dummy::class.java, DummyPresenter(cardWidth, cardHeight))
        return presenterSelector
    }

    override fun createQuery(page: Int): HalLoader {
        var request: HalRequest.Builder
        var pageTransform : BucketPageTransform
        // A bucket link means the user is inside a bucket. Its URL is reused as it is, with the
        // page and the limit appended; for example, page 2 with pageSize 20 adds page=2&limit=20
        // after any parameters already on the link.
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
            // If the filter gives no dates, the window runs from DateTime(0L) to midnight at the
            // start of tomorrow. A recording from late today therefore still falls inside the
            // interval.
            val after = filterContext.afterDate.or(DateTime(0L))
            val before = filterContext.beforeDate.or(DateTime.now().plusDays(1).withTimeAtStartOfDay())
            val query = MediaQueryFilter()
                    .addTerm(MediaProfileTerm.RECORDING)
                    .addTerm(GroupingTerm.TITLE)
                    .addTerm(IntervalTerm.of(after, before))
                    .setView(MediaQueryFilter.MediaView.PARTIAL)
                    .setLimit(pageSize)
                    .setPage(page)
            if (filterContext.isFavoritesOnly)
                query.addTerm(RecordSubscriptionTerm.FAVORITE)
            // When the filter context has no order of its own, the newest items come first.
            query.addTerm(if (filterContext.hasOrder()) OrderTerm.of(filterContext.order) else OrderTerm.LATEST)
            // Explicit channel ids take priority. The channel type is only checked when no ids
            // were chosen.
            if (filterContext.channels.isNotEmpty()) {
                val channelTerm = ChannelTerm.ofIds(filterContext.channels)
                query.addTerm(channelTerm)
            } else if (filterContext.channelType != null) {
                when (filterContext.channelType) {
                    FilterContext.ChannelType.CATCHUP -> {
                        val catchups = channelMediaHolder.channelMediaListCatchup
                        // If the holder has no catch-up channels yet, no channel term is added.
                        // The query then returns recordings from every channel instead of none.
                        if (!catchups.isEmpty()) {
                            val channelTerm = ChannelTerm.ofChannels(catchups)
                            query.addTerm(channelTerm)
                        }
                    }
                    FilterContext.ChannelType.RETV -> {
                        val retvs = channelMediaHolder.channelMediaListReTV
                        if (!retvs.isEmpty()) {
                            val channelTerm = ChannelTerm.ofChannels(retvs)
                            query.addTerm(channelTerm)
                        }
                    }
                    else -> {
                    }
                }
            }
            // The filter is sent as the body of a POST to the media query link.
            request = HalRequest.builder()
                    .method(HalRequest.Method.POST)
                    .path(mediaQueryLink?.href)
                    .body(query)
            pageTransform = BucketPageTransform(requireActivity())
        }
        // Both branches end here, so every page, from either source, passes through the same kind
        // of transform before it becomes a loader.
        return request.transform(pageTransform)
                .build()
                .toLoader(activity)
    }

    override fun getItemClickListenerSelector(): ClickListenerSelector {
        // The recording listener gets the same usesChannelLogos result as the presenters, so cards
        // and click handling follow one setting.
        return ClickListenerSelector.builder()
                .addListener(RecordingProgramMedia::class.java, RecordingMediaClickListener(this, usesChannelLogos()))
                .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.RECORDING, filterContext))
                .build()
    }

    override fun getOnSearchClickedListener(): View.OnClickListener {
        // Passes the grid's title and its current filter context, as a one-element immutable list,
        // so the search starts from the same filters.
        return View.OnClickListener {
            val intent = Intent(getActivity(), SearchActivity::class.java)
            intent.putExtra("title", filterContext.title)
            intent.putExtra("contexts", ImmutableList.of(filterContext))
            startActivity(intent)
        }
    }

    /**
     * Returns true only for the catch-up channel type when the resource flag is also set. In every
     * other case, media images are tried before channel logos.
     */
    fun usesChannelLogos(): Boolean {
        return filterContext.channelType == FilterContext.ChannelType.CATCHUP && resources.getBoolean(R.bool.tv_catchup_uses_channel_logos)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here and unregistering in onDetach keeps the listener in place while the
        // view is destroyed and recreated.
        channelMediaHolder.registerProgramSetChangedListener(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        channelMediaHolder.unregisterProgramSetChangedListener(this)
        super.onDetach()
    }

    /**
     * Deleted programs may still be shown on loaded pages, so the grid is invalidated so that it
     * loads again.
     */
    override fun onProgramsDeleted() {
        invalidate()
    }

    override fun onProgramsUpdated() {
    }

}
