package fi.lanrovia.hbx.api.client.tv.view.programs

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.Presenter
import com.google.common.collect.ImmutableList
import fi.lanrovia.hbx.api.client.tv.listener.AbstractClickListener
import fi.lanrovia.hbx.api.client.tv.listener.ClickListenerSelector
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.presenter.ChannelPresenter
import fi.lanrovia.hbx.api.client.tv.view.grid.AbstractGridFragment
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import org.koin.android.ext.android.inject

/**
 * Programs by channel: a grid of the channels of the filter context's channel type. A channel
 * opens the program grid (program profile) or the recording grid (catch-up) of that channel, with
 * the filter context narrowed to it.
 */
class ProgramsFragment : AbstractGridFragment(), ChannelMediaHolder.ChannelSetChangedListener {

    private val channelMediaHolder: ChannelMediaHolder by inject()
    private val channelAdapter = ArrayObjectAdapter(ChannelPresenter())

    override fun getItemClickListenerSelector(): ClickListenerSelector {
        return ClickListenerSelector.builder()
                .addListener(ChannelMedia::class.java, ChannelProgramsClickListener(this))
                .build()
    }

    override fun getOnSearchClickedListener(): View.OnClickListener {
        return View.OnClickListener {
            val intent = Intent(activity, SearchActivity::class.java)
            intent.putExtra(SearchActivity.KEY_TITLE, filterContext.title)
            intent.putExtra(SearchActivity.KEY_CONTEXTS, ImmutableList.of(filterContext))
            startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        onChannelsUpdated()
        adapter = channelAdapter
        channelMediaHolder.registerChannelSetChangedListener(this)
        Handler().postDelayed({ startEntranceTransition() }, 500)
    }

    override fun onDestroy() {
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        super.onDestroy()
    }

    override fun onChannelsUpdated() {
        val channels = when (filterContext.channelType) {
            FilterContext.ChannelType.CATCHUP -> channelMediaHolder.channelMediaListCatchup
            FilterContext.ChannelType.RETV -> channelMediaHolder.channelMediaListReTV
            else -> channelMediaHolder.channelMediaListPlayableOnDevice
        }
        channelAdapter.clear()
        channelAdapter.addAll(0, channels)
    }

    private class ChannelProgramsClickListener(fragment: ProgramsFragment) : AbstractClickListener(fragment) {
        override fun onClick(item: Any, itemViewHolder: Presenter.ViewHolder) {
            val channel = item as ChannelMedia
            val context = (fragment as ProgramsFragment).filterContext.buildUpon()
                    .title(channel.name)
                    .channels(channel.channelTerm)
                    .build()
            val intent = Intent(fragment.activity, GridActivity::class.java)
            intent.putExtra(GridActivity.KEY_MODE, if (context.profile == FilterContext.Profile.PROGRAM)
                GridActivity.Mode.PROGRAM else GridActivity.Mode.RECORDING)
            intent.putExtra(GridActivity.KEY_TITLE, channel.name)
            intent.putExtra(GridActivity.KEY_FILTER_CONTEXT, context)
            fragment.startActivity(intent)
        }
    }
}
