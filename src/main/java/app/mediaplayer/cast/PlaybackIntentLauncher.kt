package app.mediaplayer.cast

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate

/**
 * Launch the video playback activity with the playback URI and the session constraints
 * from the HAL response.
 * @param delegate PlaybackStarterDelegate instance to notify about state changes.
 * @param queryType Query type passed to the HAL query.
 * @param ids IDs used for the HAL query.
 */
class PlaybackIntentLauncher(val delegate: PlaybackStarterDelegate,
    val queryType: Int, val ids: Array<String>) {

    suspend fun launch(): ReadableRepresentation? {
        // The ids are spread as varargs, so their order is the order the HAL query receives them.
        val result = HalAPI.getHal(delegate.mContext, *ids, queryType = queryType)
        result.responseRR?.let { responseRR ->
            delegate.videoIntent?.let { videoPlaybackIntent ->
                responseRR.getLinkByRel(
                    delegate.mContext.getString(R.string.hal_link_playback_uri))?.let {
                    // With no playback link or href, no stream_uri extra is added, but the
                    // activity is still started.
                    it.href?.let { href ->
                        videoPlaybackIntent.putExtra("stream_uri", href) }
                }
                // Constraints are copied into the intent before startActivity, because later
                // changes would not reach the launched activity.
                HalAPI.populateSessionConstraints(responseRR, videoPlaybackIntent)
                delegate.mContext.startActivity(videoPlaybackIntent)
            }
            // The task is cleared only when a response exists, even if videoIntent was null and
            // nothing was launched.
            delegate.sessionCreateTask = null
        }
        return result.responseRR
    }
}
