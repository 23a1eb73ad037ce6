/*
 * Keeps the video overlay, the controls layout and the action bar in step with system UI
 * visibility changes. It then starts or stops the controller's progress timer to match. With
 * auto-hide on, it also starts or stops the hide timer. When animations are on, the layout slides
 * down by its own height instead of changing its visibility.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBar
import fi.lanrovia.hbx.api.client.util.SystemUiHider

class ControlVisibilityListener(
        /**
         * Layout with controls
         */
        private val layout: FrameLayout?,
        /**
         * Current playback controller
         */
        private val controller: LanroviaPlaybackController?) : SystemUiHider.OnVisibilityChangeListener {

    /**
     * Loaded from the platform's short animation time on the first animated change; 0 means not
     * loaded yet.
     */
    private var animDuration: Int = 0
    private var height: Int = 0

    override fun onVisibilityChange(visible: Boolean) {
        val videoOverlayFrame = controller?.videoOverlayFrame
        videoOverlayFrame?.visibility = if (visible) View.VISIBLE else View.GONE
        videoOverlayFrame?.bringToFront()

        layout!!.bringToFront()

        if (controller!!.showAnimations) {
            // The height is read on every change, so the slide distance follows the current size.
            // For example, a 200 px layout moves to translationY 200 when hidden and back to 0
            // when shown.
            this.height = layout.height
            if (animDuration == 0) {
                animDuration = controller.activity.resources.getInteger(
                        android.R.integer.config_shortAnimTime)
            }
            layout.animate()
                    .translationY((if (visible) 0 else this.height).toFloat())
                    .setDuration(animDuration.toLong())
                    .start()
            controller.updateProgramInfo()
        } else {
            layout.visibility = if (visible) View.VISIBLE else View.GONE
        }

        // Posted so the layout pass runs after the visibility or translation change has been
        // applied.
        layout.post {
            layout.requestLayout()
        }

        if (controller.actionBar != null) {
            if (visible) {
                controller.actionBar!!.show()
            } else {
                controller.actionBar!!.hide()
            }
        }

        // Only with auto-hide on: showing schedules a hide after 3000, and hiding cancels any
        // pending one.
        if (controller.autoHide && visible) {
            // Schedule a hide().
            controller.delayedHide(3000)
        } else if (controller.autoHide) {
            controller.cancelDelayedHide()
        }

        if (visible) {
            controller.startProgressTimer()
        } else {
            controller.stopProgressTimer()
        }
    }
}
