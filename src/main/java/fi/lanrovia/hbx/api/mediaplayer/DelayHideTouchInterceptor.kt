/*
 * Passes every touch seen by a RecyclerView to the controller's delay-hide touch listener without
 * taking the event over.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class DelayHideTouchInterceptor(
        /**
         * Current playback controller
         */
        private val controller: LanroviaPlaybackController?): RecyclerView.OnItemTouchListener {

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        controller!!.mDelayHideTouchListener.onTouch(rv, e)
        // Returning false leaves the event with the list and its children, so onTouchEvent is
        // never called here.
        return false
    }
}
