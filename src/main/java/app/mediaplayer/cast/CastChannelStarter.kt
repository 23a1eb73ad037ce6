package app.mediaplayer.cast

import android.util.Log
import android.widget.Toast
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate

/**
 * Load the channel media object to start the Google Cast playback of the channel media.
 * @param delegate PlaybackStarterDelegate instance to notify about state changes.
 * @param id The ID used to fetch the channel to play back.
 */
class CastChannelStarter(val delegate: PlaybackStarterDelegate, val id: String) {
    suspend fun start(): ReadableRepresentation? {
        val result = HalAPI.getHal(delegate.mContext, id)
        result.responseRR?.let { responseRR ->
            val channel = HalObjectInstantiator.getObjectFromReadableRepresentation(responseRR) as ChannelMedia
            val castSession = delegate.castSession
            if (castSession?.isConnected == true) {
                // Cast playback needs a credentials form link. Without one, the user only gets a
                // warning log and a toast.
                if (channel.castCredentialsFormLink?.href != null) {
                    delegate.startCastPlayback(channel)
                } else {
                    Log.w(
                    PlaybackStarterDelegate.logTag,
                    "Cast credentials form href was null"
                )
                Toast.makeText(
                    delegate.mContext,
                    StringService.getText(
                        delegate.mContext,
                        R.string.error_casting_not_available
                    ),
                    Toast.LENGTH_SHORT
                ).show()
                }
            }
            // This is cleared whenever a response arrived, even when nothing was cast. When the
            // response is null it stays set.
            delegate.sessionCreateTask = null
        }
        // The response is returned even when the session was not connected, so callers cannot tell
        // whether playback started.
        return result.responseRR
    }
}
