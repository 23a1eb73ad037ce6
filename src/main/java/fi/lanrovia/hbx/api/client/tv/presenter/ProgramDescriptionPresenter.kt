/*
 * Fills the details description area for a program. The title is set, the subtitle holds its start
 * date followed by its start time, and its description becomes the body text.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter

import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

class ProgramDescriptionPresenter(val context: Context) :
    AbstractDetailsDescriptionPresenter() {
    override fun onBindDescription(vh: AbstractDetailsDescriptionPresenter.ViewHolder, item: Any) {
        // Items that are not ProgramMedia leave the view holder's texts untouched.
        val programMedia: ProgramMedia? = item as? ProgramMedia

        if (programMedia != null) {
            val subtitleBuilder = StringBuilder("")

            // The subtitle is the start date, a space, then the start time, both printed from
            // mStartTime. The time format is obtained with the presenter's context.
            subtitleBuilder.append(DateFormatHelper.dateFormat.print(programMedia.mStartTime))
                .append(" ")
                .append(DateFormatHelper.getTimeFormat(context).print(programMedia.mStartTime))

            vh.getTitle().setText(programMedia.title)
            vh.getSubtitle().setText(subtitleBuilder.toString())
            vh.getBody().setText(programMedia.description)
        }
    }
}
