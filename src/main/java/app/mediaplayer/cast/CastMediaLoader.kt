package app.mediaplayer.cast

import android.content.Context
import android.widget.Toast
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate

/**
 * Helper class for Google Cast (Chromecast) integration.
 * Uses the delegated PlaybackStarterDelegate to load a MediaInfo instance
 * into the remote media client of the current Cast session, and shows a toast
 * naming the Cast device that is being cast to.
 * @param delegate PlaybackStarterDelegate instance to notify about state changes.
 * @param mediaInfo Cast MediaInfo object to load and play.
 */

class CastMediaLoader(val delegate: PlaybackStarterDelegate,
                      val mediaInfo: MediaInfo) : (Context) -> Unit {
    override fun invoke(context: Context) {
        // The session is refreshed first, because the stored one may have ended or changed since
        // playback was requested.
        delegate.updateCastSession()
        val castSession: CastSession? = delegate.castSession
        // With no session or no remote client, this does nothing at all: no toast and no load.
        if (castSession != null) {
            val remoteMediaClient: RemoteMediaClient? = castSession.remoteMediaClient
            if (remoteMediaClient != null) {
                val callback = delegate.createCallbackHandler(remoteMediaClient, castSession)
                // The callback is registered before loading so that state updates from this load
                // request are not missed.
                remoteMediaClient.registerCallback(callback)
                val requestData = MediaLoadRequestData.Builder()
                    .setMediaInfo(mediaInfo)
                    .setAutoplay(true).build()
                // The toast uses the passed context, while the string itself is resolved from
                // delegate.mContext.
                Toast.makeText(context, delegate.mContext.getString(
                    R.string.cast_casting_to_device, castSession.castDevice.friendlyName),
                    Toast.LENGTH_SHORT).show()
                // Reads the title; the result is not used
                mediaInfo.metadata.getString(MediaMetadata.KEY_TITLE)
                // The same callback is handed to loadRemoteMedia, so the delegate can tie the load
                // result to this registration.
                delegate.loadRemoteMedia(remoteMediaClient, requestData, callback)
            }
        }
    }
}
