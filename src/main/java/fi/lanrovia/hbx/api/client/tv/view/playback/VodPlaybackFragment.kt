/*
 * Turns remote-control keys during video-on-demand playback into seeks, play and pause, and into
 * showing or hiding a row of option links beside an info bar. onCreate fills the action adapter
 * with a restart link and lets the subtitle and audio delegates place their links. onCreateView
 * looks up the info bar, seek handler and options child fragments and subscribes to seek
 * callbacks. onActivityCreated then hands the adapter to the options fragment. The sticky flags of
 * the options row and the info bar decide how most keys are handled, and hidePlaybackOptions
 * clears both.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.SparseArrayObjectAdapter
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.model.TVLink.Type
import fi.lanrovia.hbx.api.client.tv.presenter.LinkPresenter
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.PlaybackOptionsFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.SeekHandlerFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.VodInfoBarFragment
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class VodPlaybackFragment : AbstractPlaybackFragment(), SeekHandlerFragment.Listener, LanroviaPlaybackController.LanguageDialogListener, LanroviaPlaybackController.SubtitleDialogListener {

    lateinit var infoBar: VodInfoBarFragment
    lateinit var seekHandler: SeekHandlerFragment
    lateinit var playbackOptions: PlaybackOptionsFragment
    lateinit var playbackOptionsView: View
    lateinit var actionAdapter: SparseArrayObjectAdapter

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Runs after onCreateView has assigned playbackOptions and after onCreate has built
        // actionAdapter, so both lateinit fields are set here.
        playbackOptions.setAdapter(actionAdapter)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val linkPresenter = LinkPresenter(R.dimen.tv_program_card_width, R.dimen.tv_program_card_height)
        linkPresenter.setLinkClickListener(PlaybackLinkClickListener(this))

        actionAdapter = SparseArrayObjectAdapter(linkPresenter)
        // Key 0 of the sparse adapter, so restart comes first. Its click is handled by
        // PlaybackLinkClickListener, which seeks to 0.
        actionAdapter.set(0, TVLink.builder().title(StringService.getText(activity, R.string.general_restart)).subtitle(StringService.getText(activity, R.string.general_restart_sub)).image(R.drawable.tv_catchup).type(Type.PLAYBACK_RESTART).build())
        // SparseArrayObjectAdapter orders items by key, so the row reads restart (0), subtitles
        // (1), audio (2).
        languageDelegate.setActionAdapter(actionAdapter, 2)
        languageDelegate.setOnCloseListener(this)
        subtitleDelegate.setActionAdapter(actionAdapter, 1)
        subtitleDelegate.setOnCloseListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val contentView: View = inflater.inflate(R.layout.fragment_playback_vod, container, false)

        infoBar = childFragmentManager.findFragmentById(R.id.vod_info_bar) as VodInfoBarFragment
        seekHandler = childFragmentManager.findFragmentById(R.id.seek_handler) as SeekHandlerFragment
        playbackOptions = childFragmentManager.findFragmentById(R.id.playback_options) as PlaybackOptionsFragment

        // The options fragment must already have its view when it is looked up, or creation fails
        // here.
        playbackOptionsView = playbackOptions.view ?: throw IllegalStateException("Required value was null.")

        // Without this registration onSeek would never be called with the offsets the seek handler
        // computes.
        seekHandler.addListener(this)

        return contentView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A cancelled dialog leaves the options row open; only a successful choice closes it.
     */
    override fun onLanguageDialogClose(success: Boolean) {
        if (success) hidePlaybackOptions()
    }

    override fun onResume() {
        super.onResume()

        infoBar.tickle()
    }

    override fun onSeek(offset: Int) {
        // The offset is relative to the current position, e.g. progress 120 with offset -30 seeks
        // to 90.
        seek(progress + offset)
    }

    override fun onSubtitleDialogClose(success: Boolean) {
        if (success) hidePlaybackOptions()
    }

    override fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // While the options row is showing, the arrow keys are not consumed, so they can
                // move between links instead of seeking.
                if (playbackOptions.isVisible) return false

                seekHandler.seekBackwardSecondary()

                return true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                if (playbackOptions.isVisible) return false

                seekHandler.seekForwardSecondary()

                return true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                if (playbackOptions.isVisible) return false

                seekHandler.seekForwardPrimary()

                return true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (playbackOptions.isVisible) return false

                seekHandler.seekBackwardPrimary()

                return true
            }
            // Unlike the D-pad keys, the media skip keys seek even while the options row is
            // visible.
            KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {
                seekHandler.seekForwardPrimary()

                return true
            }
            KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {
                seekHandler.seekBackwardPrimary()

                return true
            }
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_INFO -> {
                var result = false

                // The row opens only when it is not already sticky. A second press returns false
                // and leaves the key unconsumed. The delegates refresh their layouts before the
                // adapter is set again.
                if (!playbackOptions.isSticky) {
                    subtitleDelegate.initSubtitleFeatureLayout()
                    languageDelegate.initAudioAssetFeatureLayout()

                    playbackOptions.setAdapter(actionAdapter)
                    playbackOptions.sticky(true)

                    infoBar.sticky(true)

                    playbackOptionsView.requestFocus()

                    result = true
                }

                return result
            }
            KeyEvent.KEYCODE_BACK -> {
                // Back works in steps: first it closes the options, next it unpins or hides the
                // info bar, and only then does it return false.
                if (hidePlaybackOptions()) return true

                if (infoBar.isVisible || infoBar.isSticky) {
                    infoBar.sticky(false)
                } else {
                    return false
                }

                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                // If play() returns false, the branch does not return and control reaches the
                // final return false.
                if (play()) {
                    if (!playbackOptions.isVisible) infoBar.sticky(false)

                    return true
                }
            }
            KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                // Pausing pins the info bar unless the options row already holds the screen.
                if (pause()) {
                    if (!playbackOptions.isVisible) infoBar.sticky(true)

                    return true
                }
            }
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                seekHandler.seekBackwardSecondary()

                return true
            }
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                seekHandler.seekForwardSecondary()

                return true
            }
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                // With options hidden, the info bar is pinned when togglePlay returns false and
                // released when it returns true.
                if (playbackOptions.isVisible) togglePlay() else {
                    infoBar.sticky(!togglePlay())
                }

                return true
            }
        }

        return false
    }

    // Returns true if the options were shown and have now been hidden
    fun hidePlaybackOptions(): Boolean {
        // A false result tells the Back handler to go on to the info bar instead.
        if (!playbackOptions.isSticky) return false

        playbackOptions.sticky(false)
        infoBar.sticky(false)
        playbackOptionsView.clearFocus()

        return true
    }

    inner class PlaybackLinkClickListener(fragment: Fragment) : LinkClickListener(fragment) {
        override fun onClick(link: TVLink, holder: Presenter.ViewHolder) {
            when (link.type) {
                Type.PLAYBACK_RESTART -> {
                    // Restart seeks to position 0 and then closes the options, so playback shows
                    // without the row.
                    seek(0)

                    hidePlaybackOptions()
                }
                // The dialog's result comes back through onLanguageDialogClose, or through
                // onSubtitleDialogClose for subtitles, and a successful choice closes the row.
                Type.SELECT_AUDIO -> showLanguageDialog(R.style.Lanrovia)
                Type.SELECT_SUBTITLES -> showSubtitleDialog(R.style.Lanrovia)
                else -> super.onClick(link, holder)
            }
        }
    }

    companion object
}
