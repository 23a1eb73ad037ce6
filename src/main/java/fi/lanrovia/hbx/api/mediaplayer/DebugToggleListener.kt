/*
 * Each click toggles the player's debug mode and labels the button with the returned text. With no
 * controller or player, null is assigned.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.view.View
import android.widget.Button

class DebugToggleListener(
        /**
         * Debug toggle button
         */
        private val button: Button?,
        /**
         * Current playback controller
         */
        private val controller: LanroviaPlaybackController?) : View.OnClickListener {

    override fun onClick(view: View) {
        button!!.text = controller?.mMediaPlayer?.toggleDebug()
    }
}
