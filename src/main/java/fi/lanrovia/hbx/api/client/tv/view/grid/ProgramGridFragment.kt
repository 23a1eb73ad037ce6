/*
 * Shows a paginated TV grid of program media and media buckets. It picks a card presenter for each
 * item class, builds the HAL loader for each page, routes item clicks by class and opens search
 * with the current filter. createQuery takes one of two paths. When bucketLink is set, it GETs
 * that link with page and limit appended. Otherwise it POSTs a MediaQueryFilter built from
 * filterContext to the media-query link. Both paths decode the response with a
 * BucketPageTransform, and pageSize, bucketLink, filterContext and mediaQueryLink come from
 * PaginatedGridFragment.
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
import fi.lanrovia.hbx.api.client.tv.listener.ProgramMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform
import org.joda.time.DateTime

class ProgramGridFragment : PaginatedGridFragment() {
    override fun createPresenterSelector(): PresenterSelector {
        val resources = resources
        // Bucket and Dummy cards share one size read from dimension resources. ProgramPresenter is
        // built without a size.
        val width = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
        val height = resources.getDimensionPixelSize(R.dimen.tv_program_card_height)
        return ClassPresenterSelector().apply {
            addClassPresenter(ProgramMedia::class.java, ProgramPresenter())
            // MediaBucket and Dummy presenters get the same width and height, so Dummy items take
            // the same card size as bucket cards.
            addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(width, height))
            addClassPresenter(Dummy::class.java, DummyPresenter(width, height))
        }
    }

    override fun createQuery(page: Int): HalLoader {
        val requestBuilder: HalRequest.Builder
        val transform: BucketPageTransform
        // With a bucket link, the link's own query is kept and only paging parameters are added.
        // For example, page 2 with pageSize 20 appends page=2&limit=20.
        if (bucketLink != null) {
            val uri = Uri.parse(bucketLink)
            val buildUpon = uri.buildUpon()
            buildUpon.appendQueryParameter("page", page.toString())
                .appendQueryParameter("limit", pageSize.toString())
            requestBuilder = HalRequest.builder()
                .method(HalRequest.Method.GET)
                .path(buildUpon.build().toString())
            transform = BucketPageTransform(requireActivity())
        } else {
            // Without a bucket link, the grid asks for program media grouped by title, in partial
            // view, one page of pageSize items at a time.
            val filter = MediaQueryFilter()
                .addTerm(MediaProfileTerm.PROGRAM)
                .addTerm(GroupingTerm.TITLE)
                .setView(MediaQueryFilter.MediaView.PARTIAL)
                .setLimit(pageSize)
                .setPage(page)
            val channels = filterContext.channels
            // An empty channel collection adds no ChannelTerm, so the query is not limited to any
            // channel.
            if (!channels.isEmpty()) {
                filter.addTerm(ChannelTerm.ofIds(filterContext.channels))
            }
            // When the filter context has no order, results fall back to OrderTerm.OLDEST.
            filter.addTerm(if (filterContext.hasOrder()) OrderTerm.of(filterContext.order) else OrderTerm.OLDEST)
            // An IntervalTerm is added only when both dates are present, so a single bound is
            // dropped. The after date is passed first and the before date second.
            if (filterContext.beforeDate.isPresent && filterContext.afterDate.isPresent) {
                filter.addTerm(
                    IntervalTerm.of(
                        filterContext.afterDate.get() as DateTime,
                        filterContext.beforeDate.get() as DateTime
                    )
                )
            }
            // Unlike the bucket path, this request is a POST with the filter as its body. The path
            // is null when mediaQueryLink is null.
            requestBuilder = HalRequest.builder()
                .method(HalRequest.Method.POST)
                .path(mediaQueryLink?.href)
                .body(filter)
            transform = BucketPageTransform(requireActivity())
        }
        return requestBuilder
            .transform(transform)
            .build()
            .toLoader(this.activity)
    }

    /**
     * ProgramMedia items open through ProgramMediaClickListener. MediaBucket items open through a
     * BucketClickListener of type PROGRAM that carries the current filter context. Dummy items get
     * no listener here.
     */
    override fun getItemClickListenerSelector(): ClickListenerSelector {
        return ClickListenerSelector.builder()
            .addListener(ProgramMedia::class.java, ProgramMediaClickListener(this))
            .addListener(
                MediaBucket::class.java,
                BucketClickListener(this, BucketClickListener.Type.PROGRAM, filterContext)
            )
            .build()
    }

    override fun getOnSearchClickedListener(): View.OnClickListener {
        return object : View.OnClickListener {
            override fun onClick(v: View) {
                // The search screen receives the context's title and a one-element list holding
                // the current filter context.
                val intent = Intent(activity, SearchActivity::class.java)
                intent.putExtra("title", filterContext.title)
                intent.putExtra("contexts", ImmutableList.of(filterContext))
                startActivity(intent)
            }
        }
    }
}
