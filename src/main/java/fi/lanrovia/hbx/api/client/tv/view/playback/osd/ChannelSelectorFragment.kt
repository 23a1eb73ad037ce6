/*
 * Shows the channels from the injected ChannelMediaHolder that are playable on this device in a
 * leanback vertical grid, and passes each clicked ChannelMedia item to every registered
 * ChannelSelector.Listener. When channels change or programs are deleted, the grid is refilled
 * from the holder. When programs are updated, the items are only rebound. While the fragment is
 * resumed, a ProgressHandler reposts itself every 10 seconds to rebind all items: onResume starts
 * that loop and onPause cancels it. The fragment registers as a channel-set listener in onCreate
 * and unregisters in onDestroy.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelSelector
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import java.lang.ref.WeakReference
import java.util.HashSet
import java.util.concurrent.TimeUnit
import org.koin.android.ext.android.inject

class ChannelSelectorFragment : VerticalGridSupportFragment(), ChannelSelector, ChannelMediaHolder.ChannelSetChangedListener, ChannelMediaHolder.ProgramSetChangedListener {
    private lateinit var channelAdapter: ArrayObjectAdapter
    val channelMediaHolder: ChannelMediaHolder by inject()
    /**
     * Being a HashSet, adding the same listener twice has no effect, and add/remove report whether
     * the set changed. The order in which listeners are notified is not defined.
     */
    private val channelSelectionListeners = HashSet<ChannelSelector.Listener>()
    private lateinit var handler: ProgressHandler

    companion object {
        private const val PROGRESS_TICK_WHAT = 0
        /**
         * 10 seconds, which is 10000 ms, between progress ticks.
         */
        private val TICK_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(10).toLong()
    }

    override fun addChannelSelectionListener(listener: ChannelSelector.Listener): Boolean {
        return channelSelectionListeners.add(listener)
    }

    /**
     * Locks the fragment, the same monitor that ProgressHandler.handleMessage takes. The
     * hasMessages check keeps at most one tick pending, so repeated resumes never start parallel
     * loops.
     */
    @Synchronized
    private fun setProgressTicking(tick: Boolean) {
        if (tick) {
            if (!handler.hasMessages(PROGRESS_TICK_WHAT)) {
                handler.sendEmptyMessageDelayed(PROGRESS_TICK_WHAT, TICK_DELAY_MILLIS)
            }
        } else {
            handler.removeMessages(PROGRESS_TICK_WHAT)
        }
    }

    private fun reloadChannels() {
        // Clearing and then adding at index 0 replaces the whole contents with the holder's
        // current filtered list.
        channelAdapter.clear()
        channelAdapter.addAll(0, channelMediaHolder.filteredChannelMediaListPlayableOnDevice)
    }

    override fun onChannelsUpdated() {
        reloadChannels()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The handler must exist before onResume calls setProgressTicking, because it is lateinit.
        // onCreate always runs first.
        handler = ProgressHandler(this)

        title = StringService.getText(activity, R.string.menu_channels)
        channelAdapter = ArrayObjectAdapter(ChannelPresenter())
        val presenter = VerticalGridPresenter()
        presenter.numberOfColumns = resources.getInteger(R.integer.tv_grid_columns)
        setGridPresenter(presenter)
        adapter = channelAdapter

        // The initial fill happens before registering, so the grid shows the current channels even
        // if no change event ever arrives.
        reloadChannels()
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
        setProgressTicking(false)
        super.onPause()
    }

    override fun onProgramsDeleted() {
        reloadChannels()
    }

    override fun onProgramsUpdated() {
        // Rebinds every item without changing the list, so presenters redraw. On an empty adapter
        // the range is 0 and nothing is rebound.
        channelAdapter.notifyArrayItemRangeChanged(0, channelAdapter.size())
    }

    override fun onResume() {
        super.onResume()
        setProgressTicking(true)
    }

    override fun removeChannelSelectionListener(listener: ChannelSelector.Listener): Boolean {
        return channelSelectionListeners.remove(listener)
    }

    /**
     * indexOf relies on equals. A channel that is not in the current list is ignored, and the
     * selection is left unchanged.
     */
    override fun setFocusedChannel(channel: ChannelMedia) {
        val index = channelAdapter.indexOf(channel)
        if (index < 0) {
            return
        }

        setSelectedPosition(index)
    }

    /**
     * Holds the fragment weakly, so a pending delayed message does not keep a destroyed fragment
     * reachable.
     */
    private class ProgressHandler(fragment: ChannelSelectorFragment) : Handler() {
        private val fragmentRef: WeakReference<ChannelSelectorFragment>
        init {
            this.fragmentRef = WeakReference<ChannelSelectorFragment>(fragment)
        }

        override fun handleMessage(msg: Message) {
            val fragment = this.fragmentRef.get()
            // Returns quietly once the fragment has been collected or the message is not a tick.
            if (fragment == null || msg.what != PROGRESS_TICK_WHAT) {
                return
            }
            synchronized(fragment) {
                // A tick that arrives after pause neither rebinds nor reposts, so the loop ends
                // there.
                if (fragment.isResumed) {
                    fragment.channelAdapter.notifyArrayItemRangeChanged(0, fragment.channelAdapter.size())
                    fragment.handler.sendEmptyMessageDelayed(PROGRESS_TICK_WHAT, TICK_DELAY_MILLIS)
                }
            }
        }
    }

    private inner class ItemClickListener : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
            // Clicks on items that are not ChannelMedia are ignored.
            if (item is ChannelMedia) {
                for (listener in channelSelectionListeners) {
                    listener.onChannelSelected(item)
                }
            }
        }

    }
}
