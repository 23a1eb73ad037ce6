/*
 * Fills a Leanback details description for a RecordingProgramMedia. It sets the recording title, a
 * subtitle of channel name, start date and start time, and the description as the body. The
 * channel name comes from a Koin-injected ChannelMediaHolder.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.content.Context
import androidx.leanback.widget.AbstractDetailsDescriptionPresenter
import com.google.common.base.Preconditions
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import org.koin.core.KoinComponent
import org.koin.core.inject

class RecordingDescriptionPresenter(context: Context) : AbstractDetailsDescriptionPresenter(), KoinComponent {

  /**
   * Needed because the time format is taken from DateFormatHelper.getTimeFormat(context), which
   * can differ per context.
   */
  private val context: Context = Preconditions.checkNotNull(context)

  val channelMediaHolder: ChannelMediaHolder by inject()

  override fun onBindDescription(vh: ViewHolder, item: Any) {
    // Only RecordingProgramMedia items are accepted; other types throw ClassCastException.
    val recording = item as RecordingProgramMedia

    val channel = channelMediaHolder.getChannelById(recording.channelId)
    // An unknown channel leaves the subtitle as "<date> <time>" with no leading name.
    val titleText = StringBuilder(if (channel != null) channel.title + " " else "")
        .append(
            DateFormatHelper.dateFormat.print(recording.mStartTime)).append(" ")
        .append(DateFormatHelper.getTimeFormat(context).print(recording.mStartTime)).toString()
    vh.title.text = recording.title
    vh.subtitle.text = titleText
    vh.body.text = recording.description
  }
}
