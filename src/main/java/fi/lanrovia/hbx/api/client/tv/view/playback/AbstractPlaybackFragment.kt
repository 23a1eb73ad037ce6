/*
 * Wraps a LanroviaPlaybackController in a fragment and forwards lifecycle events, key presses and
 * player commands to it. onCreate builds the controller, and onActivityCreated then prepares its
 * views and media. The controller is the shared state: every playback getter and command delegates
 * to it, and the subtitle and language fragments are wired to it as delegates. The playback
 * position is captured in onPause, kept across recreation in the instance state, and pushed back
 * into the controller on resume. When playback completes, or the media stop key is pressed, the
 * host activity finishes.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent

import androidx.fragment.app.Fragment

import fi.lanrovia.hbx.api.client.tv.view.step.LanguageFragment
import fi.lanrovia.hbx.api.client.tv.view.step.SubtitleFragment
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

import org.koin.android.ext.android.inject

/**
 * The controller calls onCompletion because onCreate registers this fragment as its completion
 * handler, and subclasses may override onKey.
 */
abstract class AbstractPlaybackFragment : Fragment(), LanroviaPlaybackController.CompletionHandler {
    internal val channelMediaHolder: ChannelMediaHolder by inject()

    /**
     * Created in onCreate, so any member that reads it throws if it is called before then.
     */
    private lateinit var controller: LanroviaPlaybackController
    // Set in onCreate so that the first onResume does not restore the position
    private var skipResume = false
    /**
     * Last known position, read in onPause and saved under playback_position. It stays zero when
     * nothing is saved.
     */
    private var playbackPosition: Int = 0

    lateinit var languageDelegate: LanguageFragment
    lateinit var subtitleDelegate: SubtitleFragment

    val isPlaying: Boolean
        get() = controller.isPlaying

    fun playChannel(channel: ChannelMedia) {
        controller.openMedia(channel)
    }

    /**
     * Returns true only for the media stop key, which finishes the activity. Every other key
     * returns false, so the caller falls back to its default handling.
     */
    open fun onKey(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_MEDIA_STOP -> {
                getActivity()?.finish()
                return true
            }
        }
        return false
    }

    val duration: Int
        get() = controller.playerDuration

    val progress: Int
        get() = controller.playerProgress

    fun togglePlay(): Boolean {
        return controller.togglePlay()
    }

    fun pause(): Boolean {
        return controller.pause()
    }

    fun play(): Boolean {
        return controller.play()
    }

    fun seek(position: Int): Boolean {
        return controller.seek(position)
    }

    override fun onCompletion() {
        requireActivity().finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the saved position comes back here, and a missing key yields 0.
        if (savedInstanceState != null)
            playbackPosition = savedInstanceState.getInt("playback_position", 0)

        skipResume = true
        // If the intent has no extras, an empty bundle is used, so the controller never receives
        // null here.
        controller = LanroviaPlaybackController(requireActivity(), requireActivity().intent.extras ?: Bundle())
        controller.completionHandler = this

        subtitleDelegate = SubtitleFragment().setup(this, controller)
        controller.setSubtitleDelegate(subtitleDelegate)

        languageDelegate = LanguageFragment().setup(this, controller)
        controller.setLanguageDelegate(languageDelegate)

        // This lets the controller hear program set changes, and onDestroy unregisters it.
        channelMediaHolder.registerProgramSetChangedListener(controller)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        controller.initViews()
        controller.setupMedia(requireActivity().intent.extras)
    }

    override fun onResume() {
        super.onResume()
        // On the resume that follows onCreate, the restore is skipped. Otherwise a positive live
        // progress wins over the stored value. For example, progress 0 with a stored 5000 writes
        // 5000 back, while progress 7000 replaces the stored value with 7000 before it is written
        // back.
        if (!skipResume) {
            if (controller.playerProgress > 0)
                playbackPosition = controller.playerProgress
            controller.playerProgress = playbackPosition
            controller.onResume()

        }

        skipResume = false
    }

    override fun onPause() {
        super.onPause()

        // The position is captured before the controller pauses, so onResume and
        // onSaveInstanceState see the latest value.
        playbackPosition = controller.playerProgress
        controller.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt("playback_position", playbackPosition)
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The new orientation is stored on the controller first, and only then is the video view
        // rescaled.
        controller.orientation = newConfig.orientation
        controller.scaleVideoView()
    }

    override fun onStop() {
        controller.suspend()
        super.onStop()
    }

    override fun onDestroy() {
        // The listener is removed before the controller is suspended and destroyed.
        channelMediaHolder.unregisterProgramSetChangedListener(controller)
        controller.suspend()
        controller.destroy()

        super.onDestroy()
    }

    /**
     * This goes through the controller's delegate, which onCreate set to subtitleDelegate.
     */
    fun showSubtitleDialog(styleId: Int) {
        controller.subtitleDelegate.showSubtitleDialog(styleId)
    }

    fun showLanguageDialog(styleId: Int) {
        controller.languageDelegate.showLanguageDialog(styleId)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setChannelAccessDelegate(channelAccessDelegate: LanroviaPlaybackController.ChannelAccessDelegate) {
        controller.setChannelAccessDelegate(channelAccessDelegate);
    }

    companion object
}
