/*
 * Applies the subtitle track picked in a dialog list. The clicked position indexes the
 * capability's available subtitle tracks, and the dialog closes only after the track has been set.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.content.DialogInterface
import android.util.Log
import androidx.appcompat.app.AlertDialog
import fi.lanrovia.hbx.mediaplayer.SubtitleCapability

class SubtitleTrackClickListener (
        /**
         * Capability from MediaPlayer providing subtitles
         */
        private val capability: SubtitleCapability?,
        /**
         * Delegate for interacting with MediaPlayer
         */
        @Suppress("UNUSED_PARAMETER") delegate: LanroviaPlaybackController.DefaultSubtitleDelegate,
        /**
         * Dialog which shows available subtitles
         */
        @Suppress("UNUSED_PARAMETER") builder: AlertDialog.Builder) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        try {
            // The list order must match availableSubtitleTracks. A position past its end is
            // logged, and the dialog stays open.
            capability!!.setCurrentSubtitleTrack(capability.availableSubtitleTracks[which])
            dialog?.dismiss()
        } catch (e: IndexOutOfBoundsException) {
            Log.w(LanroviaPlaybackController.TAG, "Subtitle track not available", e)
        }
    }
}
