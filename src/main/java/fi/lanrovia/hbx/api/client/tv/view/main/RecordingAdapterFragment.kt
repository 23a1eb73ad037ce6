/*
 * Pages recorded programs from the past year, grouped by title and newest first, into a Leanback
 * card grid. createQuery builds a POST media filter from the fragment's filter context and adds
 * favorites, channel and free-text terms to it. doInitialQuery and onChannelsUpdated share the
 * initialQueryDone flag to decide when the first load runs. When the filter names a channel type
 * other than ANY, that load waits until the channel media holder reports its channel list as
 * loaded. Listeners are registered with the holder in onCreate and removed in onDetach, and a
 * program deletion invalidates the loaded pages.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle

import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector

import com.google.common.collect.ImmutableList

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.BucketClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.listener.RecordingMediaClickListener
import fi.lanrovia.hbx.api.client.tv.model.Dummy
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.DummyPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaBucketPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.MediaImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.OrderedImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramChannelImageSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ProgramPresenter
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.GroupingTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.loader.HalLoader
import fi.lanrovia.hbx.api.hal.loader.HalRequest
import fi.lanrovia.hbx.api.hal.transform.BucketPageTransform

import org.joda.time.DateTime

class RecordingAdapterFragment : PaginatedAdapterFragment(), ChannelMediaHolder.ChannelSetChangedListener,
    ChannelMediaHolder.ProgramSetChangedListener {

    /**
     * Set to true once doInitialQuery has started a load, so that onChannelsUpdated does not
     * repeat that first load when channels arrive later.
     */
    private var initialQueryDone: Boolean = false

    override fun createPresenterSelector(): PresenterSelector {
        val resources = resources
        val programCardWidth = resources.getDimensionPixelSize(R.dimen.tv_program_card_width)
        val programCardHeight = resources.getDimensionPixelOffset(R.dimen.tv_program_card_height)

        // The first selector in the list is tried first. Catch-up views with the logo resource
        // flag set prefer the channel logo over the program's own image, and all other views
        // prefer the media image.
        val imageSelector: OrderedImageSelector =
            if (usesCatchupLogos()) {
                OrderedImageSelector(ImmutableList.of(ProgramChannelImageSelector(), MediaImageSelector()))
            } else {
                OrderedImageSelector(ImmutableList.of(MediaImageSelector(), ProgramChannelImageSelector()))
            }

        val presenterSelector = ClassPresenterSelector()
        presenterSelector.addClassPresenter(RecordingProgramMedia::class.java, ProgramPresenter(imageSelector))
        // Unlike the other presenters, LinkPresenter receives the dimension resource ids rather
        // than resolved pixel sizes.
        presenterSelector.addClassPresenter(TVLink::class.java, LinkPresenter(R.dimen.tv_program_card_width, R.dimen.tv_program_card_height))
        presenterSelector.addClassPresenter(Dummy::class.java, DummyPresenter(programCardWidth, programCardHeight))
        presenterSelector.addClassPresenter(MediaBucket::class.java, MediaBucketPresenter(programCardWidth, programCardHeight, imageSelector))
        return presenterSelector
    }

    /**
     * Builds the request for one page: recordings in the interval from one year before now to one
     * hour before now, with pageSize items at the given page index. For example, at 12:00 today
     * the interval runs from 12:00 a year ago to 11:00 today.
     */
    override fun createQuery(page: Int): HalLoader {
        val now = DateTime.now()
        val filter = MediaQueryFilter()
            .addTerm(MediaProfileTerm.RECORDING)
            .addTerm(GroupingTerm.TITLE)
            .addTerm(OrderTerm.LATEST)
            .addTerm(IntervalTerm.of(now.minusYears(1), now.minusHours(1)))
            .setView(MediaQueryFilter.MediaView.PARTIAL)
            .setLimit(pageSize)
            .setPage(page)

        // Favorites only
        if (filterContext!!.isFavoritesOnly) {
            filter.addTerm(RecordSubscriptionTerm.FAVORITE)
        }

        // Filter selected channels only
        val channelMediaHolder = channelMediaHolder
        val channelType = filterContext?.channelType
        // No channel term is added when the channel type is null, ANY or any other type. For
        // CATCHUP or RETV, an empty id list also adds no term, so the query then spans every
        // channel rather than matching none.
        channelType?.let {
            when (channelType) {
                FilterContext.ChannelType.CATCHUP -> {
                    val ids = channelMediaHolder.channelMediaListCatchup
                    if (!ids.isEmpty()) {
                        filter.addTerm(ChannelTerm.ofChannels(ids))
                    }
                }

                FilterContext.ChannelType.RETV -> {
                    val ids = channelMediaHolder.channelMediaListReTV
                    if (!ids.isEmpty()) {
                        filter.addTerm(ChannelTerm.ofChannels(ids))
                    }
                }

                else -> {
                }
            }
        }

        // Free text search
        if (filterContext?.query != null) {
            filter.addTerm(SearchTerm.of(filterContext!!.query))
        }

        // The filter object is sent as the POST body to the media query link, and
        // BucketPageTransform turns the response into the page's items.
        return HalRequest.builder()
            .method(HalRequest.Method.POST)
            .path(mediaQueryLink)
            .body(filter)
            .transform(BucketPageTransform(requireActivity()))
            .build()
            .toLoader(activity)
    }

    /**
     * The flag is reset before the checks, so a postponed or channel-waiting call leaves
     * onChannelsUpdated free to start the load later.
     */
    override fun doInitialQuery() {
        initialQueryDone = false

        if (isPostponed) {
            return
        }

        // The load runs at once only for ANY, which needs no channel ids, or once the channel list
        // is loaded. Otherwise onChannelsUpdated starts it when the list arrives.
        if (!(filterContext!!.channelType === FilterContext.ChannelType.ANY || channelMediaHolder.isChannelListLoaded())) {
            return
        }

        initialQueryDone = true
        load()
    }

    /**
     * Maps each item class to its click handler, and a new selector is built on every access.
     */
    override val clickListenerSelector: ClickListenerSelector get() {
        return ClickListenerSelector.builder()
            .addListener(RecordingProgramMedia::class.java, RecordingMediaClickListener(this, usesCatchupLogos()))
            .addListener(MediaBucket::class.java, BucketClickListener(this, BucketClickListener.Type.RECORDING, filterContext))
            .addListener(TVLink::class.java, LinkClickListener(this))
            .build()
    }

    /**
     * True only when the filter is catch-up and the tv_catchup_uses_channel_logos resource is set.
     * Both the image order and the recording click listener depend on it.
     */
    fun usesCatchupLogos(): Boolean {
        return filterContext?.channelType === FilterContext.ChannelType.CATCHUP && resources.getBoolean(R.bool.tv_catchup_uses_channel_logos)
    }

    /**
     * Runs the deferred first load. The update is ignored for ANY, whose load never waits on
     * channels, while the channel list is still missing, or after doInitialQuery has already
     * started a load.
     */
    override fun onChannelsUpdated() {
        if (filterContext!!.channelType === FilterContext.ChannelType.ANY
            || !channelMediaHolder.isChannelListLoaded()
            || initialQueryDone
        ) {
            return
        }
        load()
    }

    override fun onProgramsUpdated() {
    }

    /**
     * Deleted programs may sit on pages already loaded, so the paged content is invalidated.
     */
    override fun onProgramsDeleted() {
        invalidate()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These registrations pair with the unregistrations in onDetach, so the holder stops
        // calling a detached fragment.
        channelMediaHolder.registerChannelSetChangedListener(this)
        channelMediaHolder.registerProgramSetChangedListener(this)
    }

    override fun onDetach() {
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        channelMediaHolder.unregisterProgramSetChangedListener(this)
        super.onDetach()
    }
}
