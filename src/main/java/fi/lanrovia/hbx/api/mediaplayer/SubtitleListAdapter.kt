package fi.lanrovia.hbx.api.mediaplayer

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.mediaplayer.LocalizedAsset
import fi.lanrovia.hbx.mediaplayer.SubtitleCapability

/**
 * Shows each subtitle by its title, except for the "no subtitles" entry, which takes a localized
 * label. Rows without an android.R.id.text1 TextView keep the default ArrayAdapter text.
 */
class SubtitleListAdapter(
        /**
         * Context that is used to access application assets
         */
        context: Context,
        /**
         * Presentation layout
         */
        textViewResourceId: Int,
        /**
         * Available subtitle options to play related data
         */
        subtitles: MutableList<LocalizedAsset>,
        /**
         * Capability from MediaPlayer providing subtitles
         */
        @Suppress("UNUSED_PARAMETER") capability: SubtitleCapability?,
        /**
         * Delegate for interacting with MediaPlayer
         */
        @Suppress("UNUSED_PARAMETER") delegate: LanroviaPlaybackController.DefaultSubtitleDelegate,
        /**
         * Dialog which shows available options
         */
        @Suppress("UNUSED_PARAMETER") builder: AlertDialog.Builder):  ArrayAdapter<LocalizedAsset>(context, textViewResourceId, subtitles) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = super.getView(position, convertView, parent)

        val sub = this.getItem(position)
        sub?.let {
            val text1 = view.findViewById<View>(android.R.id.text1)
            if(text1 is TextView) {
                // An id of -1 marks the "no subtitles" option
                text1.text = if(sub.id == -1) {
                    // The label comes from resources rather than the asset, so the "none" entry
                    // shows the same way whatever its title holds.
                    StringService.getText(context, R.string.movie_language_none)
                } else {
                    sub.title
                }
            }
        }

        return view
    }
}
