package app.mediaplayer.cast

import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate

/**
 * Loads a recording media object to start Google Cast (Chromecast) playback.
 * @param delegate PlaybackStarterDelegate instance to notify about state changes.
 * @param queryType Query type passed to the HAL query.
 * @param id The ID used to fetch the recording.
 */
class CastRecordingStarter(val delegate: PlaybackStarterDelegate,
                           val queryType: Int, val id: String) {
    suspend fun start(): ReadableRepresentation? {
        val result = HalAPI.getHal(delegate.mContext, id, queryType = queryType)
        result.responseRR?.let { responseRR ->
            val recording = HalObjectInstantiator.getObjectFromReadableRepresentation(
                responseRR) as RecordingProgramMedia
            val castSession = delegate.castSession
            // If no Cast session is connected, the recording is fetched but playback is silently
            // skipped.
            if (castSession?.isConnected == true) {
                delegate.startCastPlayback(recording)
            }
            // This is cleared whenever a response arrived, whether or not playback started.
            delegate.sessionCreateTask = null
        }
        return result.responseRR
    }
}
