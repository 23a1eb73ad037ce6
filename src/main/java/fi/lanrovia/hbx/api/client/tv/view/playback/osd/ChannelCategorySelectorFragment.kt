/*
 * Shows channel categories as leanback browse rows, one row per non-empty category, and passes
 * clicked channels on to registered selection listeners. onCreate builds the rows from the
 * injected ChannelMediaHolder and registers for channel-set changes. A channel-set update rebuilds
 * every row, while program callbacks and a periodic handler message only re-notify the existing
 * row adapters so their items are rebound. The periodic refresh runs only between onResume and
 * onPause, and the handler reschedules it after each interval.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelSelector
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelCategory
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject

class ChannelCategorySelectorFragment : BrowseSupportFragment(), ChannelSelector, ChannelMediaHolder.ProgramSetChangedListener, ChannelMediaHolder.ChannelSetChangedListener {

    private lateinit var categoryAdapter: ArrayObjectAdapter
    private lateinit var handler: RefreshHandler
    /**
     * A HashSet, so adding the same listener twice keeps one entry and addChannelSelectionListener
     * returns false the second time.
     */
    private lateinit var listeners: MutableSet<ChannelSelector.Listener>

    internal val channelMediaHolder: ChannelMediaHolder by inject()
    /**
     * Holds the non-empty categories in the same order as the rows in categoryAdapter, so a
     * position in this list is also a row position. It stays null until updateCategories runs.
     */
    private var categories: List<ChannelCategory>? = null

    override fun addChannelSelectionListener(listener: ChannelSelector.Listener): Boolean {
        return listeners.add(listener)
    }

    /**
     * Synchronized on the fragment, the same lock RefreshHandler takes. The hasMessages check
     * keeps at most one pending refresh message, so enabling twice does not double the refresh
     * rate.
     */
    @Synchronized
    fun setPeriodicRefresh(enabled: Boolean) {
        if (enabled) {
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.toLong())
            }
        } else {
            // Removing the pending message ends the loop, because the handler only reschedules
            // after handling one.
            handler.removeMessages(0)
        }
    }

    override fun onChannelsUpdated() {
        updateCategories()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        handler = RefreshHandler(this)
        listeners = HashSet(5)

        title = StringService.getText(activity, R.string.menu_channels)
        headersState = HEADERS_DISABLED

        categoryAdapter = ArrayObjectAdapter(ListRowPresenter())
        // Fills the rows and sets categories before the adapter is attached; setFocusedChannel
        // dereferences categories with !!.
        updateCategories()

        adapter = categoryAdapter

        onItemViewClickedListener = ItemClickListener()
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun onDestroy() {
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        setPeriodicRefresh(false)
        super.onPause()
    }

    override fun onProgramsDeleted() {
        refreshRows()
    }

    override fun onProgramsUpdated() {
        refreshRows()
    }

    override fun onResume() {
        super.onResume()
        setPeriodicRefresh(true)
    }

    override fun removeChannelSelectionListener(listener: ChannelSelector.Listener): Boolean {
        return listeners.remove(listener)
    }

    /**
     * Only the all-channels row is searched. If that category was dropped for being empty, or the
     * channel is not in it, the selection stays unchanged. For example, if all-channels is the
     * third non-empty category, row 2 is selected.
     */
    override fun setFocusedChannel(channel: ChannelMedia) {

        // Focus on all channels category
        val allChannelsCategoryIndex = categories!!.indexOf(channelMediaHolder.allChannelsCategory)
        if (allChannelsCategoryIndex < 0) {
            return
        }

        // Get all channels category row context
        val allChannelsCategoryRow = categoryAdapter[allChannelsCategoryIndex] as ListRow
        val allChannelsArrayAdapter = allChannelsCategoryRow.adapter as ArrayObjectAdapter

        // Find selected channel index in all channels category
        val channelIndex = allChannelsArrayAdapter.indexOf(channel)
        if (channelIndex < 0) {
            return
        }

        // Select channel in all channels category
        setSelectedPosition(allChannelsCategoryIndex, true, ListRowPresenter.SelectItemViewHolderTask(channelIndex).apply { this.setSmoothScroll(false) })
    }

    override fun setSelectedPosition(rowPosition: Int, smooth: Boolean, rowHolderTask: Presenter.ViewHolderTask) {
        // If rowsSupportFragment is null, the call does nothing.
        rowsSupportFragment?.setSelectedPosition(rowPosition, smooth, rowHolderTask)
    }

    private fun updateCategories() {

        // Get channel category data
        val playbackCategoryList = channelMediaHolder.channelCategoryList

        // Create usable category data structure from playback category list by including only non-empty categories
        val immutableCategoryListBuilder = ImmutableList.builder<ChannelCategory>()
        val newListRowData: MutableList<ListRow> = ArrayList()

        for (nextCategory in playbackCategoryList) {

            // Skipping empty categories here keeps categories and the rows index-aligned, because
            // both lists grow together.
            if (nextCategory.channelMediaList.isEmpty()) {
                continue
            }

            // Add new category for internal usage
            immutableCategoryListBuilder.add(nextCategory)

            // Add new row for this category
            val listRowAdapter = ArrayObjectAdapter(ChannelPresenter())
            // The holder's channel objects go into the row adapter as they are, so indexOf in
            // setFocusedChannel finds a channel by equals.
            listRowAdapter.addAll(0, nextCategory.channelMediaList)

            val header = HeaderItem(nextCategory.name)
            val row = ListRow(header, listRowAdapter)

            newListRowData.add(row)
        }

        categories = immutableCategoryListBuilder.build()

        // Clearing before addAll replaces every row, which drops the previous row adapters.
        categoryAdapter.clear()
        categoryAdapter.addAll(0, newListRowData)
    }

    @Synchronized
    private fun refreshRows() {
        val rowCount = categoryAdapter.size()
        for (i in 0 until rowCount) {
            val listRow = categoryAdapter[i] as ListRow
            val rowAdapter = listRow.adapter as ArrayObjectAdapter
            // Notifying the whole range makes the presenters rebind every item with current data
            // without rebuilding the rows.
            rowAdapter.notifyArrayItemRangeChanged(0, rowAdapter.size())
        }
    }

    /**
     * Holds only a weak reference, so delayed messages do not keep a destroyed fragment alive; if
     * it has been collected, a message is dropped.
     */
    private class RefreshHandler constructor(fragment: ChannelCategorySelectorFragment) : Handler() {

        private val fragmentRef: WeakReference<ChannelCategorySelectorFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {

            val fragment = fragmentRef.get()

            if (msg.what == 0) {
                if (fragment != null) {
                    synchronized(fragment) {
                        // When the fragment is not resumed, the message is consumed without
                        // rescheduling, which stops the loop until onResume enables it again.
                        if (fragment.isResumed) {
                            fragment.refreshRows()
                            // send new message to continue refreshing after next timeout
                            fragment.handler.sendEmptyMessageDelayed(0, REFRESH_INTERVAL.toLong())
                        }
                    }
                }
            }
        }
    }

    internal inner class ItemClickListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, rowModel: Row?) {

            val row = rowModel as Row?

            if (item is ChannelMedia) {
                // Only ChannelMedia items reach the listeners, and every registered listener is
                // called.
                for (listener in listeners) {
                    listener.onChannelSelected(item)
                }
            }
        }
    }

    companion object {
        /**
         * Interval in milliseconds: 10 × 1000 = 10,000 ms between row refreshes.
         */
        private const val REFRESH_INTERVAL = 10 * 1000
    }
}
