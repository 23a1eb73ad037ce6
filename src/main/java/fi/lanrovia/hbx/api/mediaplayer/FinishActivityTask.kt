/*
 * Finishes the activity held as the context unless it is already finishing or destroyed. The
 * context must be an Activity.
 */
package fi.lanrovia.hbx.api.mediaplayer

import android.app.Activity
import android.content.Context

class FinishActivityTask(
        /**
         * Context of the activity
         */
        private val context: Context?): Runnable {

    override fun run() {
        if (!(context as Activity).isFinishing && !context.isDestroyed) {
            context.finish()
        }
    }
}
