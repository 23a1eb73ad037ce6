/*
 * A non-paginated grid of channels taken from the injected ChannelMediaHolder. It loads them into
 * one adapter at creation and reloads them when the holder reports channel changes, or category
 * changes when the filtered list is in use. While the fragment is resumed, a weakly linked handler
 * rebinds every card on a timer: the first time after 2 seconds, then every 10 seconds. Pausing
 * cancels the pending message. Holder listeners are registered in onCreate and removed in
 * onDestroy, and the search button does nothing.
 */
package fi.lanrovia.hbx.api.client.tv.view.grid

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.PresenterSelector
import fi.lanrovia.hbx.api.client.tv.listener.ChannelMediaClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import org.koin.android.ext.android.inject
import java.lang.ref.WeakReference

class ChannelGridFragment() : AbstractGridFragment(), ChannelMediaHolder.ChannelSetChangedListener,
        ChannelMediaHolder.CategorySetChangedListener {

    companion object {

        /**
         * A true value selects the holder's filtered playable list instead of the full playable
         * list.
         */
        const val KEY_FILTERED_CHANNEL_LIST = "useFilteredChannelList"

    }

    private val channelMediaHolder: ChannelMediaHolder by inject()

    private lateinit var channelAdapter: ArrayObjectAdapter

    /**
     * Read once from the arguments in onCreate and not changed afterwards.
     */
    private var useFilteredChannelList = false

    /**
     * One shared no-op listener, so if search is enabled, clicking it has no effect.
     */
    private class EmptyClickListener : View.OnClickListener {

        override fun onClick(v: View) {}

        companion object {

            val instance = EmptyClickListener()

        }

    }

    fun createPresenterSelector(): PresenterSelector {
        val presenterSelector = ClassPresenterSelector()

        presenterSelector.addClassPresenter(ChannelMedia::class.java, ChannelPresenter())

        return presenterSelector
    }

    override fun getItemClickListenerSelector(): ClickListenerSelector {
        return ClickListenerSelector.builder()
                .addListener(ChannelMedia::class.java, ChannelMediaClickListener(this))
                .build()
    }

    override fun getOnSearchClickedListener(): View.OnClickListener {
        return EmptyClickListener.instance
    }

    /**
     * Clearing and then adding at index 0 replaces the whole contents. An empty collection leaves
     * the grid empty.
     */
    private fun reloadChannels() {
        val channels: Collection<ChannelMedia> =
                if (useFilteredChannelList)
                    channelMediaHolder.filteredChannelMediaListPlayableOnDevice
                else
                    channelMediaHolder.channelMediaListPlayableOnDevice

        channelAdapter.clear()
        channelAdapter.addAll(0, channels)
    }

    private lateinit var handler: UpdateHandler

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here so it exists before onResume schedules the first message.
        handler = UpdateHandler(this)

        this.useFilteredChannelList = requireArguments().getBoolean(KEY_FILTERED_CHANNEL_LIST, false)

        // The adapter must exist before reloadChannels fills it and before holder callbacks can
        // reach it.
        channelAdapter = ArrayObjectAdapter(createPresenterSelector())

        reloadChannels()

        adapter = channelAdapter

        channelMediaHolder.registerChannelSetChangedListener(this)
        channelMediaHolder.registerCategorySetChangedListener(this)

        // Pairs with the prepareEntranceTransition call in the base onCreate, running the
        // transition half a second after creation.
        Handler().postDelayed({ startEntranceTransition() }, 500)
    }

    /**
     * Category changes affect only the filtered list, so the unfiltered grid ignores them.
     */
    override fun onCategoriesUpdated() {
        if (useFilteredChannelList) {
            reloadChannels()
        }
    }

    override fun onChannelsUpdated() {
        reloadChannels()
    }

    /**
     * Unregistering before super stops the holder from reloading into a destroyed fragment.
     */
    override fun onDestroy() {
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        channelMediaHolder.unregisterCategorySetChangedListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        scheduleProgressUpdates(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        scheduleProgressUpdates(true)
    }

    /**
     * This locks the fragment instance, the same monitor handleMessage takes, so scheduling and
     * handling never overlap.
     */
    @Synchronized
    private fun scheduleProgressUpdates(schedule: Boolean) {

        if (schedule) {
            // schedule progress updates
            if (!handler.hasMessages(0)) {
                handler.sendEmptyMessageDelayed(0, 2000)
            }
        } else {
            // remove scheduled updates (pause)
            handler.removeMessages(0)
        }

    }

    private class UpdateHandler(fragment: ChannelGridFragment) : Handler() {

        /**
         * A weak reference, so queued messages do not keep the fragment reachable.
         */
        private val fragmentRef: WeakReference<ChannelGridFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = requireNotNull(fragmentRef.get())

            when (msg.what) {
                0 -> synchronized(fragment) {
                    // A message arriving after a pause does not re-post, which ends the chain. For
                    // example, a resume at t=0 gives refreshes at 2s, 12s, 22s and so on.
                    if (fragment.isResumed) {
                        // Signals a change over the full range, so every visible card rebinds
                        // without its items being replaced.
                        fragment.channelAdapter.notifyArrayItemRangeChanged(0, fragment.channelAdapter.size())
                        fragment.handler.sendEmptyMessageDelayed(0, 10000)
                    }
                }
            }
        }

    }

}
