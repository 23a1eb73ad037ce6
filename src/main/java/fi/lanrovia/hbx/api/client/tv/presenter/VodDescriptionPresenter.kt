/*
 * Fills the title, subtitle and body of a Leanback details description from a VodMedia item; the
 * body comes from getShortDescription, which is passed a boolean resource flag.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia

class VodDescriptionPresenter : AbstractDetailsDescriptionPresenter() {
    override fun onBindDescription(vh: ViewHolder, obj: Any) {
        // Any other item type throws ClassCastException.
        val mediaItem = obj as VodMedia
        val context = vh.view.context

        vh.run {
            title.text = mediaItem.title
            subtitle.text = mediaItem.tagline
            body.text = mediaItem.getShortDescription(context.resources.getBoolean(R.bool.vod_show_only_description))
        }
    }
}
