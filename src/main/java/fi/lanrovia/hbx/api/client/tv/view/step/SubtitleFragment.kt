package fi.lanrovia.hbx.api.client.tv.view.step

import androidx.fragment.app.Fragment
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset
import fi.lanrovia.hbx.mediaplayer.SubtitleCapability

/**
 * Subtitle choice of the TV playback screens; the player's list holds the "none" entry.
 */
class SubtitleFragment : TrackStepFragment(), LanroviaPlaybackController.SubtitleDelegate {

    private var onCloseListener: LanroviaPlaybackController.SubtitleDialogListener? = null

    override val linkType get() = TVLink.Type.SELECT_SUBTITLES
    override val titleId get() = R.string.video_subtitles
    override val availableTracks get() = controller?.mMediaPlayer?.subtitleCapability?.availableSubtitleTracks
    override val currentTrack get() = controller?.mMediaPlayer?.subtitleCapability?.currentSubtitleTrack

    /**
     * A playback fragment that listens for the dialog is told when it closes.
     */
    fun setup(fragment: Fragment, controller: LanroviaPlaybackController): SubtitleFragment {
        attach(fragment, controller)
        onCloseListener = fragment as? LanroviaPlaybackController.SubtitleDialogListener
        return this
    }

    fun setOnCloseListener(listener: LanroviaPlaybackController.SubtitleDialogListener?) {
        onCloseListener = listener
    }

    fun initSubtitleFeatureLayout() = updateLink()

    override fun showSubtitleDialog(styleId: Int) = show()

    override fun label(track: LocalizedAsset): String =
            if (track.id == SubtitleCapability.SUBTITLES_DISABLED) StringService.getText(activity, R.string.movie_language_none)
            else track.title

    override fun select(track: LocalizedAsset) {
        controller?.mMediaPlayer?.subtitleCapability?.setCurrentSubtitleTrack(track)
    }

    override fun onClose(success: Boolean) {
        onCloseListener?.onSubtitleDialogClose(success)
    }
}
