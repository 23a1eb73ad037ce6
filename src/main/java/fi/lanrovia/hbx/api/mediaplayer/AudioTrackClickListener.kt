package fi.lanrovia.hbx.api.mediaplayer

import android.content.DialogInterface
import android.util.Log
import androidx.appcompat.app.AlertDialog
import fi.lanrovia.hbx.mediaplayer.AudioTrackCapability

/**
 * Applies the tapped list row as the current audio track. Row positions must match the order of
 * availableAudioTracks, so the adapter list has to be built in that same order.
 */
class AudioTrackClickListener(
        /**
         * Capability from MediaPlayer providing AudioTracks
         */
        private val capability: AudioTrackCapability?,
        /**
         * Delegate for interacting with MediaPlayer
         */
        @Suppress("UNUSED_PARAMETER") delegate: LanroviaPlaybackController.DefaultLanguageDelegate,
        /**
         * Dialog which shows available AudioTracks
         */
        @Suppress("UNUSED_PARAMETER") builder: AlertDialog.Builder) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        try {
            // The 'which' argument contains the index position
            // of the selected item
            capability!!.setCurrentAudioTrack(capability.availableAudioTracks[which])
            dialog.dismiss()
        } catch (e: IndexOutOfBoundsException) {
            // A stale or short track list leaves the dialog open and only logs. A null capability
            // is not caught here and throws.
            Log.w(LanroviaPlaybackController.TAG, "Audio track not available", e)
        }
    }
}
