/*
 * Supplies four pager pages: a catch-up EPG page, then popular-recording lists for today, this
 * week and all time. A channel list, chosen by mode from the Koin-injected ChannelMediaHolder,
 * limits the three recording queries to those channels. While an observer is attached, channel set
 * changes reload the list for the current mode and notify the pager.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.database.DataSetObserver
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.RecordingsListFragment
import fi.lanrovia.hbx.api.client.ui.epg.CatchupEpgFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.ChannelTerm
import fi.lanrovia.hbx.api.hal.data.filter.IntervalTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import org.joda.time.DateTime
import org.koin.core.KoinComponent
import org.koin.core.inject

class CatchupPagerAdapter(fm: FragmentManager,
                          private val context: Context,
                          private val imageFetcher: ImageFetcher,
                          private val channelImageFetcher : ImageFetcher,
                          visibleDate: DateTime,
                          mode: Int,
                          private val programCallbacks: ProgramCallbacksHandler.ProgramCallbacks
)
    : FragmentStatePagerAdapter(fm), ChannelMediaHolder.ChannelSetChangedListener, KoinComponent {

    /**
     * Must stay above the init block, because init reaches holderLazy through loadChannelList.
     */
    private val holderLazy : Lazy<ChannelMediaHolder> = inject()

    private var channelMediaList : List<ChannelMedia>? = null
    private var mode = 0;

    /**
     * Here mode is the constructor parameter, which overrides the field's 0.
     */
    init
    {
        loadChannelList(mode)
    }

    private val visibleDate = visibleDate.toDate();

    fun getChannelMediaHolder() : ChannelMediaHolder
    {
        return holderLazy.value;
    }

    /**
     * A mode outside 0 to 2 updates the field but leaves channelMediaList unchanged.
     */
    fun loadChannelList(mode: Int)
    {
        this.mode = mode
        when(this.mode)
        {
            0 ->  channelMediaList = getChannelMediaHolder().filteredChannelMediaList
            1 ->  channelMediaList = getChannelMediaHolder().channelMediaListCatchup
            2 ->  channelMediaList = getChannelMediaHolder().channelMediaListReTV
        }
    }

    override fun getCount(): Int {
        // The count is fixed whatever the channel list holds.
        return 4
    }

    override fun getItem(position: Int): Fragment
    {
        return  when(position) {
            0 -> CatchupEpgFragment.newInstance(programCallbacks,position,visibleDate,imageFetcher,channelImageFetcher,mode)
            // Popular recordings from the start of today to the start of tomorrow.
            1 -> RecordingsListFragment.newInstance(HttpClientHelper.getMediaQueryUrl(context),        // Popular Today
                MediaQueryFilter()
                    .addTerm(MediaProfileTerm.RECORDING)
                    .addTerm(OrderTerm.POPULARITY)
                    .addTerm(IntervalTerm.of(DateTime().withTimeAtStartOfDay().millis,DateTime().withTimeAtStartOfDay().plusDays(1).millis))
                    .setView(MediaQueryFilter.MediaView.FULL).also {
                        // An empty list adds no ChannelTerm, so the query is not limited by
                        // channel. The list must be loaded, or the !! throws.
                        if(channelMediaList!!.isNotEmpty())
                        {
                            it.addTerm(ChannelTerm.ofChannels(channelMediaList!!))
                        }
                    },
                false,
                R.layout.recordings_fragment_list,
                false,
                false)
            2 -> RecordingsListFragment.newInstance(HttpClientHelper.getMediaQueryUrl(context),        // Popular this week
                MediaQueryFilter()
                    .addTerm(MediaProfileTerm.RECORDING)
                    .addTerm(OrderTerm.POPULARITY)
                    .addTerm(IntervalTerm.of(DateTime().withDayOfWeek(1).withTimeAtStartOfDay().millis,DateTime().withDayOfWeek(1).withTimeAtStartOfDay().plusWeeks(1).millis))
                    .setView(MediaQueryFilter.MediaView.FULL).also {
                        if(channelMediaList!!.isNotEmpty())
                        {
                            it.addTerm(ChannelTerm.ofChannels(channelMediaList!!))
                        }
                    }, false, R.layout.recordings_fragment_list, false, false)
            3 -> RecordingsListFragment.newInstance(HttpClientHelper.getMediaQueryUrl(context),        // Popular all time
                MediaQueryFilter()
                    .addTerm(MediaProfileTerm.RECORDING)
                    .addTerm(OrderTerm.POPULARITY)
                    .addTerm(IntervalTerm.of(0,DateTime().millis))
                    .setView(MediaQueryFilter.MediaView.FULL).also {
                        if(channelMediaList!!.isNotEmpty())
                        {
                            it.addTerm(ChannelTerm.ofChannels(channelMediaList!!))
                        }
                    }, false, R.layout.recordings_fragment_list, false, false)
            else -> throw IllegalArgumentException("No such item type")
        }
    }

    /**
     * Keeps the PagerAdapter default of reporting pages unchanged, so notifyDataSetChanged does
     * not rebuild existing fragments.
     */
    override fun getItemPosition(`object`: Any): Int {
        return super.getItemPosition(`object`)
    }

    override fun getPageTitle(position: Int): CharSequence
    {
        return when(position)
        {
            0 -> StringService.getText(context,R.string.headline_catchup_browse)
            1 -> StringService.getText(context,R.string.headline_popular_today)
            2 -> StringService.getText(context,R.string.headline_popular_this_week)
            3 -> StringService.getText(context,R.string.headline_popular_all_time)
            else -> channelMediaList!!.get(position).name
        }
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any
    {
        // The container's tag ends up holding the position of the page most recently instantiated
        // into it.
        container.tag = position
        return super.instantiateItem(container, position);
    }

    /**
     * The list is reloaded before notifying. An IllegalStateException from either step is logged,
     * not thrown.
     */
    override fun onChannelsUpdated() {
        try
        {
            loadChannelList(mode)
            notifyDataSetChanged()
        }
        catch (ise : IllegalStateException)
        {
            Log.w(TAG, "Illegal state exception was thrown" + ise.message)
        }
    }

    /**
     * Notifies at once and subscribes to channel changes; unregisterDataSetObserver removes the
     * subscription.
     */
    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
        notifyDataSetChanged()
        getChannelMediaHolder().registerChannelSetChangedListener(this)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
        getChannelMediaHolder().unregisterChannelSetChangedListener(this)
    }

    companion object {
        val TAG = CatchupPagerAdapter::class.java.simpleName
    }
}
