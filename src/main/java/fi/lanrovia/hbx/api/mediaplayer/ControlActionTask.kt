/*
 * Runs one of three controller actions chosen by the fixed kind: hiding the system UI, applying
 * the pending seek offset, or refreshing the on-screen playback info for the video mode. Kind 1
 * reads and then clears the controller's shared pending offset.
 */
package fi.lanrovia.hbx.api.mediaplayer

class ControlActionTask(
        /**
         * Type of this event
         */
        private val kind: Int,
        /**
         * Current playback controller
         */
        private val controller: LanroviaPlaybackController?): Runnable {

    override fun run() {
        when (kind) {
            // Hide the system UI
            0 -> if (!controller!!.activity.isFinishing) {
                controller.systemUiHider?.hide()
            }

            // Apply the pending seek offset
            1 -> {
                if (!controller!!.activity.isFinishing) {
                    // Seeks relative to the current position; for example, an offset of 10000 at
                    // position 60000 seeks to 70000. A null player counts as position 0.
                    controller.seek(controller.pendingSeekOffset + (controller.mMediaPlayer?.currentPosition ?: 0))
                }
                // The offset is reset even when the activity is finishing, so a later run cannot
                // apply it again.
                controller.pendingSeekOffset = 0

                controller.delayedHide(3000)
            }

            // Refresh playback info for the current video mode
            2 -> {
                when (controller!!.videoMode) {
                    // A null mode is handled like CHANNEL and refreshes the program info.
                    LanroviaPlaybackController.VideoMode.CHANNEL, null -> controller.updateProgramInfo()
                    LanroviaPlaybackController.VideoMode.VOD -> {
                        controller.updateDuration()
                        controller.updateSeekBar()
                    }

                    LanroviaPlaybackController.VideoMode.NPTV -> {
                        controller.updateDuration()
                        controller.updateSeekBar()
                    }
                }

            }

            else -> throw NullPointerException()
        }
    }
}
