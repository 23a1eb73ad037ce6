/*
 * Hosts live channel playback and the on-screen overlays drawn over it: an info bar, a channel
 * switcher, a playback options row and a channel number entry. Key presses, switcher picks, typed
 * numbers and channel list updates all go through selectChannel. selectChannel updates
 * currentChannel and the info bar at once, then posts a delayed PLAY_CHANNEL message.
 * PlayChannelHandler receives that message and starts playback of whatever channel is current at
 * that moment. Listeners are added in onActivityCreated and onResume and removed in onDestroyView
 * and onPause, and onPause also drops any pending playback message.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Preconditions
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.SparseArrayObjectAdapter

import com.google.common.base.Optional

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.client.tv.view.epg.EpgActivity
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelInfoBarFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelNumberInputFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelSwitcherFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.PlaybackOptionsFragment
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

import java.lang.ref.WeakReference

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ChannelPlaybackFragment : AbstractPlaybackFragment(), ChannelMediaHolder.ChannelSetChangedListener, ChannelSelector.Listener, ChannelNumberInputFragment.Listener, LanroviaPlaybackController.ChannelAccessDelegate, LanroviaPlaybackController.SubtitleDialogListener, LanroviaPlaybackController.LanguageDialogListener {

    companion object {
        private val TAG = ChannelPlaybackFragment::class.java.simpleName
        /**
         * Delay before a channel stepped with the up or down keys starts playing, so rapid presses
         * only start the last channel reached.
         */
        private const val PLAYBACK_DELAY_MILLISECONDS = 500L
    }

    private lateinit var shutterView: View
    private lateinit var messageView: TextView
    private lateinit var infoBar: ChannelInfoBarFragment
    private lateinit var channelSwitcher: ChannelSwitcherFragment
    private lateinit var playbackOptions: PlaybackOptionsFragment
    private lateinit var channelNumberInput: ChannelNumberInputFragment

    private lateinit var actionAdapter: SparseArrayObjectAdapter
    /**
     * Readable from outside, but only this class can change it, mainly through selectChannel; it
     * may point to a channel that is not yet playing while a delayed message is pending.
     */
    var currentChannel: ChannelMedia? = null
        private set

    /**
     * Created in onCreate and used as the lock in onPause, so selectChannel and onKey must not run
     * before onCreate.
     */
    private lateinit var handler: Handler

    private lateinit var channelSwitcherView: View
    private lateinit var playbackOptionsView: View
    private lateinit var channelSelector: ChannelSelector

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The channel comes from the "stream_id" extra when the launching intent has any extras;
        // otherwise the first channel playable on the device is used.
        val intent = activity?.intent
        val extras = intent?.extras
        val channel = if (extras != null) {
            // When extras exist but no channel matches the id, the result is absent and
            // currentChannel stays null; it does not fall back to the first channel.
            channelMediaHolder.getChannelById(extras.getString("stream_id"))?.let {
                Optional.fromNullable(it)
            } ?: Optional.absent<ChannelMedia>()
        } else {
            val channelList = channelMediaHolder.channelMediaListPlayableOnDevice
            if (channelList.isNotEmpty()) {
                Optional.fromNullable(channelList.first())
            } else {
                Optional.absent<ChannelMedia>()
            }
        }
        currentChannel = channel.orNull()
        handler = PlayChannelHandler(this)

        // Registers this fragment so that shouldOpenChannel can decide whether a channel may be
        // opened.
        setChannelAccessDelegate(this)
    }

    override fun onDestroyView() {
        channelSelector.removeChannelSelectionListener(this)
        channelNumberInput.removeListener(this)
        super.onDestroyView()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_playback_channel, container, false)
        // The overlay child fragments are looked up from the inflated layout; their views must
        // already exist here, or checkNotNull throws.
        shutterView = checkNotNull(root.findViewById<View>(R.id.channel_shutter))
        messageView = root.findViewById<View>(R.id.channel_message) as TextView
        infoBar = childFragmentManager.findFragmentById(R.id.channel_info_bar) as ChannelInfoBarFragment
        channelSwitcher = childFragmentManager.findFragmentById(R.id.channel_switcher) as ChannelSwitcherFragment
        playbackOptions = childFragmentManager.findFragmentById(R.id.playback_options) as PlaybackOptionsFragment
        channelNumberInput = childFragmentManager.findFragmentById(R.id.channel_number_input) as ChannelNumberInputFragment
        channelSwitcherView = checkNotNull(channelSwitcher.view)
        playbackOptionsView = checkNotNull(playbackOptions.view)
        // The switcher's selector is cached so the same instance can be removed as a listener in
        // onDestroyView.
        channelSelector = channelSwitcher.channelSelector
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Added here and removed in onDestroyView, so the selector and number input never call
        // back into a fragment whose views are gone.
        channelSelector.addChannelSelectionListener(this)
        currentChannel?.let {
            infoBar.setChannel(it)
        }
        channelNumberInput.addListener(this)

        val presenter = LinkPresenter(R.dimen.tv_program_card_width, R.dimen.tv_program_card_height)
        presenter.setLinkClickListener(PlaybackOptionsListener(this))
        actionAdapter = SparseArrayObjectAdapter(presenter)
        // Slots 0 and 1 hold the fixed channel and program entries; the channel entry's type
        // depends on whether category filters are enabled in resources.
        actionAdapter.set(0, TVLink.builder()
                .type(if (resources.getBoolean(R.bool.uses_channel_category_filters)) TVLink.Type.CHANNEL_CATEGORIES else TVLink.Type.CHANNEL_GRID)
                .title(StringService.getText(activity, R.string.menu_channels))
                .subtitle(StringService.getText(activity, R.string.menu_sub_channels))
                .image(R.drawable.tv_channels)
                .build())
        actionAdapter.set(1, TVLink.builder()
                .type(TVLink.Type.EPG_CURRENT_NEXT)
                .title(StringService.getText(activity, R.string.general_programs))
                .subtitle(StringService.getText(activity, R.string.menu_sub_program))
                .image(R.drawable.tv_epg)
                .build())

        // Slots 3 and 2 are handed to the language and subtitle delegates, so the options row
        // keeps a fixed order: channels, programs, subtitles, audio.
        languageDelegate.setActionAdapter(actionAdapter, 3)
        subtitleDelegate.setActionAdapter(actionAdapter, 2)

        playbackOptions.setAdapter(actionAdapter)
    }

    override fun onResume() {
        super.onResume()
        infoBar.tickle()
        // Paired with the unregister call in onPause, so channel list updates only arrive while
        // the fragment is resumed.
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun onPause() {
        synchronized(handler) {
            // Cancels a pending delayed playback so no channel starts after the fragment has
            // paused.
            handler.removeMessages(PlayChannelHandler.PLAY_CHANNEL)
            channelMediaHolder.unregisterChannelSetChangedListener(this)
            super.onPause()
        }
    }

    override fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Steps to the previous channel in the filtered list, wrapping around; this applies
            // only when neither the switcher nor the options row is visible.
            KeyEvent.KEYCODE_UNKNOWN,
            KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (channelSwitcher.isHidden && playbackOptions.isHidden) {
                    val channelList = channelMediaHolder.filteredChannelMediaListPlayableOnDevice
                    if (channelList.isEmpty()) {
                        // With no channels, the selection is cleared; the posted message then
                        // finds no channel and only logs a warning.
                        selectChannel(null, 0)
                    } else {
                        // A current channel that is missing from the filtered list is replaced by
                        // the first entry.
                        var nextChannel = channelList[0]
                        if (currentChannel != null && channelList.contains(currentChannel)) {
                            // Kotlin's % keeps the sign of the dividend, so the negative result is
                            // corrected below; with 5 channels and the current one at index 0, (0
                            // - 1) % 5 = -1, then -1 + 5 = 4.
                            var nextIndex = (channelList.indexOf(currentChannel) - 1) % channelList.size
                            if (nextIndex < 0) {
                                nextIndex += channelList.size
                            }
                            nextChannel = channelList[nextIndex]
                            // A list of one channel maps back to itself, so the key is consumed
                            // without reselecting.
                            if (currentChannel == nextChannel) {
                                return true
                            }
                        }
                        selectChannel(nextChannel, PLAYBACK_DELAY_MILLISECONDS)
                    }
                    return true
                } else {
                    // Do not consume keypad events in the child fragments
                    return false
                }
            }
            KeyEvent.KEYCODE_SOFT_LEFT,
            KeyEvent.KEYCODE_DPAD_UP,
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                if (channelSwitcher.isHidden && playbackOptions.isHidden) {
                    val channelList = channelMediaHolder.filteredChannelMediaListPlayableOnDevice
                    if (channelList.isEmpty()) {
                        selectChannel(null, 0)
                    } else {
                        var nextChannel = channelList[0]
                        if (currentChannel != null && channelList.contains(currentChannel)) {
                            // Steps to the next channel with wraparound: with 5 channels and the
                            // current one at index 4, (4 + 1) % 5 = 0.
                            val nextIndex = (channelList.indexOf(currentChannel) + 1) % channelList.size
                            nextChannel = channelList[nextIndex]
                            if (currentChannel == nextChannel) {
                                return true
                            }
                        }
                        selectChannel(nextChannel, PLAYBACK_DELAY_MILLISECONDS)
                    }
                    return true
                } else {
                    // Do not consume keypad events in the child fragments
                    return false
                }
            }
            KeyEvent.KEYCODE_ENTER,
            KeyEvent.KEYCODE_DPAD_CENTER -> {
                // Opens the options row only when it is not already sticky; otherwise the key is
                // not consumed and falls through to return false.
                if (!playbackOptions.isSticky) {
                    // Subtitle and audio entries are rebuilt before the adapter is set again, so
                    // the row shows the current stream's tracks.
                    subtitleDelegate.initSubtitleFeatureLayout()
                    languageDelegate.initAudioAssetFeatureLayout()
                    playbackOptions.setAdapter(actionAdapter)
                    playbackOptions.sticky(true)
                    infoBar.sticky(true)
                    playbackOptionsView.requestFocus()
                    return true
                }
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE,
            KeyEvent.KEYCODE_INFO -> {
                // Info toggles the info bar only when no other overlay is open.
                if (channelSwitcher.isHidden && playbackOptions.isHidden) {
                    infoBar.toggleSticky()
                    return true
                }
            }
            KeyEvent.KEYCODE_0,
            KeyEvent.KEYCODE_1,
            KeyEvent.KEYCODE_2,
            KeyEvent.KEYCODE_3,
            KeyEvent.KEYCODE_4,
            KeyEvent.KEYCODE_5,
            KeyEvent.KEYCODE_6,
            KeyEvent.KEYCODE_7,
            KeyEvent.KEYCODE_8,
            KeyEvent.KEYCODE_9 -> {
                // event.number gives the digit character; digits are passed on one at a time for
                // the number entry to collect.
                channelNumberInput.onNumberInput(event.number.toString())
                return true
            }
            // Back closes one layer per press: the switcher first, then the options row, then the
            // info bar. When none is open, it returns false so the key can go on to the host.
            KeyEvent.KEYCODE_BACK -> {
                var consume = false
                if (channelSwitcher.isSticky) {
                    channelSwitcher.sticky(false)
                    channelSwitcherView.clearFocus()
                    consume = true
                }
                if (!consume && !hidePlaybackOptions()) {
                    if (!infoBar.isHidden || infoBar.isSticky) {
                        infoBar.sticky(false)
                        return true
                    }
                } else {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Changes to a different channel restart the timer, so with a 500 ms delay, three presses 200
     * ms apart start only the third channel, 500 ms after the last press. Choosing the same
     * channel only refreshes the info bar.
     */
    fun selectChannel(channel: ChannelMedia?, delayMilliseconds: Long) {
        // A negative delay throws IllegalArgumentException.
        Preconditions.checkArgument(delayMilliseconds >= 0)
        if (currentChannel != channel) {
            currentChannel = channel
            infoBar.setChannel(channel)
            if (handler.hasMessages(PlayChannelHandler.PLAY_CHANNEL)) {
                handler.removeMessages(PlayChannelHandler.PLAY_CHANNEL)
            }
            handler.sendEmptyMessageDelayed(PlayChannelHandler.PLAY_CHANNEL, delayMilliseconds)
        }
        infoBar.tickle()
    }

    /**
     * A null message hides the message view; any other value shows it.
     */
    fun showMessage(message: String?) {
        messageView.visibility = if (message != null) View.VISIBLE else View.GONE
        messageView.text = message
    }

    fun setShutterVisible(visible: Boolean) {
        shutterView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Returns true only if the options row was open and has now been closed, which lets the back
     * key handling know whether a layer was closed.
     */
    fun hidePlaybackOptions(): Boolean {
        if (playbackOptions.isSticky) {
            playbackOptions.sticky(false)
            infoBar.sticky(false)
            playbackOptionsView.clearFocus()
            return true
        }
        return false
    }

    /**
     * Hides the info bar and moves the switcher's focus to the current channel before showing it,
     * so the list opens at the channel being watched.
     */
    private fun showChannelSwitcher(): Boolean {
        if (!channelSwitcher.isSticky) {
            if (!infoBar.isHidden) {
                infoBar.sticky(false)
            }
            currentChannel?.let {
                channelSwitcher.channelSelector.setFocusedChannel(it)
            }
            channelSwitcher.sticky(true)
            channelSwitcherView.requestFocus()
            return true
        }
        return false
    }

    /**
     * Channels that cannot play on this device or are not purchased are blocked. The shutter and
     * an error text stay over the player, and any other status clears both.
     */
    override fun shouldOpenChannel(channel: ChannelMedia): Boolean {
        when (channel.playbackAccessStatus) {
            ChannelMedia.PlaybackAccessStatus.NOT_PLAYABLE_ON_DEVICE -> {
                this.setShutterVisible(true)
                this.showMessage(StringService.getText(activity, R.string.error_channel_not_playable_on_device))
                return false
            }
            ChannelMedia.PlaybackAccessStatus.NOT_PURCHASED -> {
                this.setShutterVisible(true)
                this.showMessage(StringService.getText(activity, R.string.error_channel_not_purchased))
                return false
            }
            else -> {
                this.setShutterVisible(false)
                this.showMessage(null)
            }
        }
        return true
    }

    /**
     * A pick made in the switcher plays at once, without the key-press delay, and then closes the
     * switcher.
     */
    override fun onChannelSelected(channel: ChannelMedia) {
        selectChannel(channel, 0)
        channelSwitcher.sticky(false)
    }

    /**
     * Matches the typed number against the unfiltered playable list, so a channel hidden by the
     * category filter can still be reached by number; the first match wins.
     */
    override fun onChannelSelected(number: String?) {
        if (number == null) {
            return
        }
        for (channel in channelMediaHolder.channelMediaListPlayableOnDevice) {
            if (number == channel.getChannelNumber()) {
                onChannelSelected(channel)
                break
            }
        }
    }

    /**
     * When the filtered list no longer holds the current channel, playback moves at once to the
     * first remaining channel, or to none if the list is empty.
     */
    override fun onChannelsUpdated() {
        val channels = channelMediaHolder.filteredChannelMediaListPlayableOnDevice
        if (!channels.contains(currentChannel)) {
            selectChannel(if (channels.isEmpty()) null else channels[0], 0)
        }
    }

    /**
     * The options row closes only when a subtitle source was actually picked; a cancelled dialog
     * leaves it open.
     */
    override fun onSubtitleDialogClose(sourceSelected: Boolean) {
        if (sourceSelected) {
            hidePlaybackOptions()
        }
    }

    override fun onLanguageDialogClose(languageSelected: Boolean) {
        if (languageSelected) {
            hidePlaybackOptions()
        }
    }

    /**
     * Holds the fragment weakly, so a queued message does not keep a destroyed fragment alive.
     */
    private class PlayChannelHandler(fragment: ChannelPlaybackFragment) : Handler() {
        private val fragmentRef: WeakReference<ChannelPlaybackFragment> = WeakReference(fragment)

        override fun handleMessage(msg: Message) {
            val fragment = fragmentRef.get()
            if (fragment != null && msg.what == PLAY_CHANNEL) {
                // The channel is read when the message is delivered, not when it was posted, and
                // nothing plays unless the fragment is resumed.
                if (fragment.isResumed) {
                    val channel = fragment.currentChannel
                    if (channel != null) {
                        fragment.playChannel(channel)
                    } else {
                        Log.w(TAG, "No current channel was set")
                    }
                }
            }
        }

        companion object {
            const val PLAY_CHANNEL = 1
        }
    }

    /**
     * An inner class, so it can call the outer fragment's overlay methods and read currentChannel.
     */
    private inner class PlaybackOptionsListener(fragment: Fragment) : LinkClickListener(fragment) {
        override fun onClick(link: TVLink, itemViewHolder: Presenter.ViewHolder) {
            when (link.type) {
                // Both channel entry types open the same switcher after closing the options row.
                TVLink.Type.CHANNEL_CATEGORIES,
                TVLink.Type.CHANNEL_GRID -> {
                    hidePlaybackOptions()
                    showChannelSwitcher()
                }
                TVLink.Type.EPG_CURRENT_NEXT -> {
                    val activity = fragment.activity
                    val intent = Intent(activity, EpgActivity::class.java)
                    // The EPG screen opens in current/next mode, and the channel being watched is
                    // preselected when one is set.
                    currentChannel?.let {
                        intent.putExtra("selected_channel", it.channelId)
                    }
                    val opts = ActivityOptionsCompat
                            .makeSceneTransitionAnimation(requireActivity())
                            .toBundle()
                    intent.putExtra("mode", EpgActivity.Mode.CURRENT_NEXT)
                    fragment.startActivity(intent, opts)
                }
                TVLink.Type.SELECT_SUBTITLES -> {
                    showSubtitleDialog(R.style.Lanrovia)
                }
                TVLink.Type.SELECT_AUDIO -> {
                    showLanguageDialog(R.style.Lanrovia)
                }
                else -> {
                    // Link types not handled here are passed to the base listener.
                    super.onClick(link, itemViewHolder)
                }
            }
        }
    }
}
