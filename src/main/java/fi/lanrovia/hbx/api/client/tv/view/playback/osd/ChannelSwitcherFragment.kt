/*
 * Inflates one of two layouts, chosen by the uses_channel_category_filters boolean resource, and
 * exposes the child fragment with id channel_selector as a ChannelSelector.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback.osd

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.view.playback.ChannelSelector

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ChannelSwitcherFragment : AbstractOSDFragment() {
    lateinit var channelSelector: ChannelSelector
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(
            if (resources.getBoolean(R.bool.uses_channel_category_filters)) R.layout.fragment_channel_category_switcher else R.layout.fragment_channel_switcher,
            container,
            false)
        // Set only here, so reading channelSelector before onCreateView throws. The lookup expects
        // the layout to have already added that child during inflation, and the cast fails if the
        // child is not a ChannelSelector.
        channelSelector = childFragmentManager.findFragmentById(R.id.channel_selector) as ChannelSelector
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
