package fi.lanrovia.hbx.api.mediaplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.lanrovia.hbx.mediaplayer.AudioTrackCapability
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset

/**
 * Shows each LocalizedAsset by its title instead of its toString(). The context must be non-null,
 * since it is asserted when passed to ArrayAdapter.
 */
class LanguageListAdapter(
        /**
         * Context that is used to access application assets
         */
        context: Context?,
        /**
         * Presentation layout
         */
        textViewResourceId: Int,
        /**
         * Available AudioTrack options to play related data
         */
        langList: MutableList<LocalizedAsset>,
        /**
         * Capability from MediaPlayer providing AudioTracks
         */
        @Suppress("UNUSED_PARAMETER") capability: AudioTrackCapability?,
        /**
         * Delegate for interacting with MediaPlayer
         */
        @Suppress("UNUSED_PARAMETER") delegate: LanroviaPlaybackController.DefaultLanguageDelegate,
        /**
         * Dialog which shows available AudioTracks
         */
        @Suppress("UNUSED_PARAMETER") builder: AlertDialog.Builder) : ArrayAdapter<LocalizedAsset>(context!!, textViewResourceId, langList) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view = super.getView(position, convertView, parent)

        // The layout has to contain android.R.id.text1; otherwise the row keeps the default text
        // ArrayAdapter set.
        val text1 = view.findViewById<View>(android.R.id.text1)
        if (text1 is TextView) {
            // A null item or a null title leaves the row text empty.
            text1.text = getItem(position)?.title
        }

        return view
    }
}
