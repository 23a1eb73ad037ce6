/*
 * Holds only the callback interface for item details selection, item playback and bucket opening.
 */
package fi.lanrovia.hbx.api.hal.datastructures

import android.view.View

class ProgramCallbacksHandler {
    interface ProgramCallbacks {
        fun onItemDetailsSelected(v: View, mediaItem: Media)
        fun onItemPlay(mediaItem: Media)
        fun onOpenBucket(mediaBucket: MediaBucket)
    }
}
