/*
 * Splits the channel list for one guide mode into fixed-size pages and serves one tabloid guide
 * fragment per page to a view pager. Each fragment gets its first channel index, the page size,
 * the visible date, the image fetcher, the mode and the on-now flag. Channels come from an
 * injected channel holder and are reloaded when it reports a change, which it does only while a
 * data-set observer is registered. Page-size, date and channel changes call notifyDataSetChanged,
 * and getItemPosition then discards fragments whose page size or channel count no longer matches,
 * so the pager rebuilds them.
 */
package fi.lanrovia.hbx.api.client.datasource

import android.content.Context
import android.database.DataSetObserver
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.PagerAdapter
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.primitives.Ints
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.epg.TabloidEpgFragment
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import org.joda.time.DateTime
import org.joda.time.DateTimeComparator
import org.koin.core.KoinComponent
import org.koin.core.inject
import java.util.Date
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor

class EpgCollectionPagerAdapter(
    fm: FragmentManager,
    mContext: Context,
    mImageFetcher: ImageFetcher,
    mTabloidsPerPage: Int,
    visibleDate: DateTime,
    mMode: Int,
    mOnNow: Boolean
) : FragmentStatePagerAdapter(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT),
    ChannelMediaHolder.ChannelSetChangedListener, KoinComponent {

    private val context: Context = mContext
    private val imageFetcher: ImageFetcher = mImageFetcher
    private val mode: Int = mMode
    private val onNow: Boolean = mOnNow

    private val channelMediaHolder: ChannelMediaHolder by inject()

    companion object {
        val TAG: String = EpgCollectionPagerAdapter::class.java.simpleName
    }

    /**
     * Setting a new value recounts pages and refreshes the pager; assigning the current value does
     * nothing.
     */
    var tabloidsPerPage: Int = mTabloidsPerPage
        set(value: Int) {
            if (field != value) {
                field = value
                updatePageCount()
                notifyDataSetChanged()
            }
        }

    /**
     * Declared after the injected holder it reads and before the init block, whose page count
     * depends on it.
     */
    private var channels: List<ChannelMedia> = channelMediaHolder.getChannelList(context, mode)
    private var pageCount: Int = 0
    private var visibleDate: Date

    init {
        updatePageCount()
        this.visibleDate = visibleDate.toDate()
    }

    /**
     * Clamps the requested date to today when the mode's resource flag forbids it. In mode 1 with
     * catchup_guide_never_show_future_dates, a later day becomes today; in mode 0 with
     * program_guide_only_show_future_dates, an earlier day becomes today; other modes take the
     * date as given. Comparison is by calendar day only, so it refreshes and returns true only
     * when the day differs, and moving from 09:00 to 18:00 on one day returns false.
     */
    fun setDate(newVisibleDate: DateTime): Boolean {
        // mode 0: program guide, mode 1: catch-up guide
        val visibleDateToUse =
            if (mode != 0)
                mode == 1 && context.resources.getBoolean(R.bool.catchup_guide_never_show_future_dates) && DateTimeComparator.getDateOnlyInstance()
                        .compare(newVisibleDate, DateTime.now().toDate()) > 0 else context.resources.getBoolean(R.bool.program_guide_only_show_future_dates) && DateTimeComparator.getDateOnlyInstance()
                .compare(newVisibleDate, DateTime.now().toDate()) < 0
        val finalNewDate = if (visibleDateToUse) DateTime.now().toDate() else newVisibleDate.toDate()
        val changed = DateTimeComparator.getDateOnlyInstance().compare(this.visibleDate, finalNewDate) != 0
        if (changed) {
            this.visibleDate = finalNewDate
            this.notifyDataSetChanged()
        }
        return changed
    }

    protected fun updatePageCount() {
        // Rounds up so a partial last page counts, so 10 channels at 4 per page give 3 pages.
        pageCount = ceil(channels.size * 1.0 / tabloidsPerPage).toInt()
    }

    /**
     * Page 2 at 4 per page with 10 channels returns indices 8 until 10, so the last page may be
     * shorter.
     */
    fun getPageChannels(position: Int): List<ChannelMedia> {
        return channels.subList(
            position * tabloidsPerPage,
            Ints.min(position * tabloidsPerPage + tabloidsPerPage, channels.size)
        )
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun getItem(position: Int): Fragment {
        return TabloidEpgFragment.newInstance(
            position * tabloidsPerPage,
            tabloidsPerPage,
            visibleDate,
            imageFetcher,
            mode,
            onNow
        )
    }

    /**
     * POSITION_NONE makes the pager drop and rebuild the fragment when it was built with another
     * page size or another channel count.
     */
    override fun getItemPosition(item: Any): Int {
        val fragment = (item as TabloidEpgFragment)

        if (fragment.channelsPerPage != tabloidsPerPage) return PagerAdapter.POSITION_NONE

        val channelsShown = fragment.numberOfChannelsWhenCreated
        if (channelsShown == channels.size) {
            return super.getItemPosition(item)
        }

        return PagerAdapter.POSITION_NONE
    }


    fun getPageImages(position: Int): List<String> {
        val list = getPageChannels(position)
        val imgs = LinkedList<String>()

        for (c in list) {
            val img = c.channelLogoLargeUri
            if (img != null) imgs.add(img)
        }
        return imgs
    }

    fun getPageOf(channel: ChannelMedia?): Int {
        // Floors the channel's list index by page size, so index 9 at 4 per page lies on page 2.
        return abs(floor(channels.indexOf(channel) * 1.0 / tabloidsPerPage)).toInt()
    }

    override fun getPageTitle(position: Int): CharSequence {
        val list = getPageChannels(position)
        // Titles a page with a leading space, its first channel's name and the page index.
        val builder = SpannableStringBuilder(" " + list[0].name + " #" + position)
        return builder
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Leaves the container tagged with the position most recently instantiated.
        container.tag = position
        return super.instantiateItem(container, position)
    }


    override fun onChannelsUpdated() {
        channels = channelMediaHolder.getChannelList(context, mode)
        updatePageCount()
        // An IllegalStateException from the refresh is logged, not rethrown, and the channels and
        // page count stay updated.
        try {
            this.notifyDataSetChanged()
        } catch (e: IllegalStateException) {
            Log.w(TAG, "Illegal state exception was thrown" + e.message)

        }

    }

    /**
     * Refreshes at once and subscribes to channel changes; unregisterDataSetObserver removes that
     * subscription.
     */
    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
        this.notifyDataSetChanged()
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
        channelMediaHolder.unregisterChannelSetChangedListener(this)
    }
}
