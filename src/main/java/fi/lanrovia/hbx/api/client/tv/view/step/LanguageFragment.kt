package fi.lanrovia.hbx.api.client.tv.view.step

import androidx.fragment.app.Fragment
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset

/**
 * Audio track choice of the TV playback screens.
 */
class LanguageFragment : TrackStepFragment(), LanroviaPlaybackController.LanguageDelegate {

    private var onCloseListener: LanroviaPlaybackController.LanguageDialogListener? = null

    override val linkType get() = TVLink.Type.SELECT_AUDIO
    override val titleId get() = R.string.video_audio_tracks
    override val availableTracks get() = controller?.mMediaPlayer?.audioTrackCapability?.availableAudioTracks
    override val currentTrack get() = controller?.mMediaPlayer?.audioTrackCapability?.currentAudioTrack

    /**
     * A playback fragment that listens for the dialog is told when it closes.
     */
    fun setup(fragment: Fragment, controller: LanroviaPlaybackController): LanguageFragment {
        attach(fragment, controller)
        onCloseListener = fragment as? LanroviaPlaybackController.LanguageDialogListener
        return this
    }

    fun setOnCloseListener(listener: LanroviaPlaybackController.LanguageDialogListener?) {
        onCloseListener = listener
    }

    fun initAudioAssetFeatureLayout() = updateLink()

    override fun showLanguageDialog(styleId: Int) = show()

    override fun select(track: LocalizedAsset) {
        controller?.mMediaPlayer?.audioTrackCapability?.setCurrentAudioTrack(track)
    }

    override fun onClose(success: Boolean) {
        onCloseListener?.onLanguageDialogClose(success)
    }
}
