/*
 * Shows three fixed navigation links followed by the channels playable on this device, and
 * rebuilds the list whenever ChannelMediaHolder reports a changed channel set. While the fragment
 * is resumed, a Handler marks every item as changed, first after 2 s and then every 10 s, so
 * presenters redraw with current data. onResume starts that cycle and onPause cancels it. The
 * handler holds the fragment only weakly, so a queued message does not keep it alive. The listener
 * is registered in onCreate and removed in onDestroy.
 */
package fi.lanrovia.hbx.api.client.tv.view.main

import android.os.Bundle
import android.os.Handler
import android.os.Message
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ObjectAdapter
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.ChannelMediaClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import java.lang.ref.WeakReference

class ChannelAdapterFragment :
    AbstractAdapterFragment(),
    ChannelMediaHolder.ChannelSetChangedListener {

    companion object

    // Refreshes the channel items periodically while the fragment is resumed.
    private class UpdateHandler(private val fragmentRef: WeakReference<ChannelAdapterFragment>) :
        Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val f = fragmentRef.get()
                if (f != null) {
                    // Locks the same monitor as @Synchronized scheduleUpdates, so a re-post here
                    // and a cancel there do not interleave.
                    synchronized(f) {
                        // A message that arrives after onPause neither refreshes nor re-posts,
                        // which ends the cycle.
                        if (f.isResumed) {
                            // The range from 0 to size covers both the links and the channels;
                            // presenters rebind without the list being changed.
                            f.channelAdapter.notifyArrayItemRangeChanged(
                                0,
                                f.channelAdapter.size()
                            )
                            // Re-arms the cycle at 10 s, so after the first 2 s tick the refreshes
                            // come at 12 s, 22 s, and so on.
                            f.updateHandler.sendEmptyMessageDelayed(0, 10000)
                        }
                    }
                }
            }
        }
    }

    private lateinit var updateHandler: UpdateHandler
    private lateinit var channelAdapter: ArrayObjectAdapter

    override val adapter: ObjectAdapter
        get() = channelAdapter

    /**
     * Builds a new selector on each read: ChannelMedia items go to ChannelMediaClickListener and
     * TVLink items to LinkClickListener.
     */
    override val clickListenerSelector: ClickListenerSelector
        get() = ClickListenerSelector.builder()
            .addListener(ChannelMedia::class.java, ChannelMediaClickListener(this))
            .addListener(TVLink::class.java, LinkClickListener(this))
            .build()

    @Synchronized
    private fun scheduleUpdates(schedule: Boolean) {
        if (schedule) {
            if (!updateHandler.hasMessages(0))
                updateHandler.sendEmptyMessageDelayed(0, 2000)
        } else
            updateHandler.removeMessages(0)
    }

    /**
     * Clears and refills the list: positions 0 to 2 hold the links and channels start at 3, so 5
     * channels give 8 items.
     */
    private fun populateAdapter() {
        val channels = channelMediaHolder.channelMediaListPlayableOnDevice
        channelAdapter.clear()
        channelAdapter.addAll(0, ImmutableList.builder<Any>()
            .add(
                TVLink.builder().type(
                    if (resources.getBoolean(R.bool.uses_channel_category_filters))
                        TVLink.Type.CHANNEL_CATEGORIES
                    else
                        TVLink.Type.CHANNEL_GRID
                )
                    .title(StringService.getText(activity, R.string.menu_channels))
                    .subtitle(StringService.getText(activity, R.string.menu_sub_channels))
                    .image(R.drawable.tv_channels)
                    .build()
            )
            .add(
                TVLink.builder().type(TVLink.Type.EPG_CURRENT_NEXT)
                    .title(StringService.getText(activity, R.string.menu_now))
                    .subtitle(StringService.getText(activity, R.string.menu_sub_now))
                    .image(R.drawable.tv_epg)
                    .build()
            )
            .add(
                TVLink.builder().type(TVLink.Type.EPG_PROGRAMS)
                    .title(StringService.getText(activity, R.string.general_programs))
                    .subtitle(StringService.getText(activity, R.string.menu_sub_program))
                    .image(R.drawable.tv_epg)
                    .filterContext(
                        FilterContext.builder()
                            .type(FilterContext.Profile.PROGRAM)
                            .channelType(FilterContext.ChannelType.ANY).build()
                    )
                    .build()
            )
            .addAll(channels)
            .build()
        )
    }

    /**
     * Called by ChannelMediaHolder when its channel set changes; the whole list is rebuilt, not
     * just the changed part.
     */
    override fun onChannelsUpdated() {
        populateAdapter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before onResume, because scheduleUpdates reads this lateinit field.
        updateHandler = UpdateHandler(WeakReference(this))
        val presenterSelector = ClassPresenterSelector()
            .addClassPresenter(
                TVLink::class.java, LinkPresenter(
                    R.dimen.tv_channel_card_width,
                    R.dimen.tv_channel_card_height
                )
            )
            .addClassPresenter(ChannelMedia::class.java, ChannelPresenter())
        // The adapter must exist before populateAdapter fills it.
        channelAdapter = ArrayObjectAdapter(presenterSelector)
        populateAdapter()
        // Registered after the first fill, so later changes reach the list through
        // onChannelsUpdated.
        channelMediaHolder.registerChannelSetChangedListener(this)
        // The content is built synchronously, so readiness is reported at once.
        onLoad()
    }

    override fun onDestroy() {
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        // Pending refreshes are cancelled before the fragment leaves the resumed state.
        scheduleUpdates(false)
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        scheduleUpdates(true)
    }
}
