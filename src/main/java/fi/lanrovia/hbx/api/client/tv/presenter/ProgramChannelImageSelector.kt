/*
 * Picks a program's image from its channel's logo. The channel is looked up through an injected
 * channel holder, and the logo is shown centered inside the view.
 */
package fi.lanrovia.hbx.api.client.tv.presenter

import android.net.Uri
import android.widget.ImageView

import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia

import org.koin.core.KoinComponent
import org.koin.core.inject

class ProgramChannelImageSelector() : ImageSelector,
    KoinComponent {
    val channelMediaHolder: ChannelMediaHolder by inject()

    override fun apply(input: Any?): Any? = apply(input as ProgramMedia?)

    fun apply(programMedia: ProgramMedia?): ImageSelector.ImageInfo? {
        programMedia ?: return null

        val channelId = programMedia.channelId
        // A direct lookup by id comes first. If that finds nothing, the first channel from the
        // by-channel-id list is used, and an empty list leaves no channel and so no image.
        var channel: ChannelMedia? = channelMediaHolder.getChannelById(channelId)

        if (channel == null) {
            val channels: List<ChannelMedia> =
                channelMediaHolder.getChannelsByChannelId(programMedia.channelId)

            if (!channels.isEmpty()) {
                channel = channels[0]
            }
        }

        var imageInfo: ImageSelector.ImageInfo? = null
        if (channel != null) {
            val url: String? =
                listOfNotNull(channel.channelLogoLargeUri, channel.channelLogoUri).firstOrNull()

            if (url != null) {
                imageInfo = ImageSelector.ImageInfo(Uri.parse(url), ImageView.ScaleType.CENTER_INSIDE)
            }
        }

        return imageInfo
    }
}
