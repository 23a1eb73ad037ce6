/*
 * Converts a playable media item into a Google Cast MediaInfo. The item's concrete type decides
 * the stream type, the content type and the metadata. Every branch attaches custom data built from
 * the optional cast credentials and builds around the given playback href. createWebImage turns an
 * image Uri into a sized WebImage whose url also carries the height.
 */
package fi.lanrovia.hbx.api.cast

import android.content.Context
import android.net.Uri
import com.google.android.displaybitmaps.util.Utils
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.common.images.WebImage
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.CastCredentials
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ImageMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import org.koin.core.get

/**
 * Any receiver other than ChannelMedia, RecordingProgramMedia or VodMedia throws
 * IllegalArgumentException. playbackHref becomes the content id.
 */
fun CastableMedia.mapToMediaInfo(context : Context, playbackHref : String, castCredentials: CastCredentials?) : MediaInfo
{
    val mediastream = when (this)
    {
        is ChannelMedia ->
        {
            // Live channels use STREAM_TYPE_LIVE with HLS, so no duration is set, and the subtitle
            // carries the channel number.
            val metadata = com.google.android.gms.cast.MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC);
            metadata.putString(MediaMetadata.KEY_TITLE, this.title);
            metadata.putString(MediaMetadata.KEY_SUBTITLE, this.getChannelNumber());
            val customData = (this as Media).getCCCustomData(castCredentials);

            // At most one logo is attached. The large logo is used only when the regular one is
            // null, and with neither there is no image.
            if (channelLogoUri != null)
            {
                val uri = Uri.parse(channelLogoUri);
                metadata.addImage(createWebImage(uri));
            }
            else if (channelLogoLargeUri != null)
            {
                val uri = Uri.parse(channelLogoLargeUri);
                metadata.addImage(createWebImage(uri));
            }
            com.google.android.gms.cast.MediaInfo.Builder(playbackHref)
                .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .setMetadata(metadata)
                .setCustomData(customData)
                .build()

        }
        is RecordingProgramMedia ->
        {
            val resources = context.resources

            // If the channel is not found by channelId, the title stays plain and there is no logo
            // fallback.
            val channelMediaHolder: ChannelMediaHolder = get()

            val channel = channelMediaHolder.getChannelById(channelId);

            // For example, title News on channel Ch1 becomes "News ( Ch1 )".
            val title = if (channel == null)
            {
                title
            }
            else
            {
                "$title ( ${channel.title} )"
            }

            val metadata = com.google.android.gms.cast.MediaMetadata()
            metadata.putString(MediaMetadata.KEY_TITLE, title);
            metadata.putString(MediaMetadata.KEY_SUBTITLE, description)
            val customData = getCCCustomData(castCredentials);

            // From API level N the first locale in the configuration's list is used. Before that,
            // the single configuration locale is used.
            val date = if (Utils.hasN())
                resources.configuration.locales.get(0).let { mStartTime.toCalendar(it) }
            else
                mStartTime.toCalendar(resources.configuration.locale)
            metadata.putDate(MediaMetadata.KEY_BROADCAST_DATE, date)

            // A poster is added at its own url without dimensions. Only when there is no poster
            // does the channel logo go through createWebImage with the 720x480 defaults.
            if (getPosterHref() != null) {
                val image = WebImage(Uri.parse(getPosterHref()))
                metadata.addImage(image)
            }
            else if(channel != null && channel.channelLogoUri != null)
            {
                val uri = Uri.parse(channel.channelLogoUri);
                val image = createWebImage(uri)
                metadata.addImage(image)
            }
            com.google.android.gms.cast.MediaInfo.Builder(playbackHref).setContentType("application/x-mpegurl")
                .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(mDuration?.millis?.toLong() ?: 0L)
                .setMetadata(metadata)
                .setCustomData(customData)
                .build()
        }
        is VodMedia ->
        {
            val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE);

            val resources = context.resources

            metadata.putString(MediaMetadata.KEY_TITLE, (this as Media).title);

            metadata.putString(MediaMetadata.KEY_SUBTITLE, this.getDescriptionAndPlot(resources.getBoolean(R.bool.vod_show_only_description)))

            val customData = (this as Media).getCCCustomData(castCredentials)
            images.forEachIndexed { index, it ->

                val image = (it as ImageMedia)

                //The first image is requested with explicit dimensions and a height parameter in its url
                var webImage : WebImage;
                // The defaults are swapped here, so the first url gets height=720 and the image
                // reports 480x720. Later images keep their url and carry no size.
                if(index == 0)
                {
                    val uri = Uri.parse(it.getImageLinkHref())
                    webImage = createWebImage(uri,480,720)
                }
                else
                {
                    webImage = WebImage(Uri.parse(it.getImageLinkHref()))
                }
                metadata.addImage(webImage)
            }

            com.google.android.gms.cast.MediaInfo.Builder(playbackHref)
                .setContentType("media/mp4")
                .setStreamType(com.google.android.gms.cast.MediaInfo.STREAM_TYPE_BUFFERED)
                .setStreamDuration(duration.millis?.toLong() ?: 0L)
                .setMetadata(metadata)
                .setCustomData(customData)
                .build()
        }

        else -> throw IllegalArgumentException()
    }

    return mediastream
}

/**
 * With the defaults, a uri gains height=480 and the WebImage is declared 720 wide and 480 high.
 */
fun createWebImage(uri : Uri, width: Int = 720, height: Int = 480) : WebImage
{
    val uriwithrequireheight = uri.buildUpon().appendQueryParameter("height", height.toString()).build()

    return WebImage(uriwithrequireheight,width,height)
}
