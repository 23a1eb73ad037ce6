package fi.lanrovia.hbx.api.mediaplayer

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import app.mediaplayer.cast.CastChannelStarter
import app.mediaplayer.cast.CastMediaLoader
import app.mediaplayer.cast.CastRecordingStarter
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.cast.CastableMedia
import fi.lanrovia.hbx.api.cast.mapToMediaInfo
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.VideoActivity
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.CastCredentials
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.CastCredentialsForm
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.core.KoinComponent
import org.koin.core.inject

/**
 * Phone playback: VideoActivity on this device, or the connected cast device for items that can
 * be cast. Items that need a playback session get it from the backend before the screen starts.
 */
open class PlaybackStarterDelegate(context: Context,
        private val callbacks: AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks)
    : PlaybackStarterDelegateBase(context), KoinComponent {

    private val channelMediaHolder: ChannelMediaHolder by inject()

    var castSession: CastSession? = null

    /** Session or cast request running now; cleared when its answer arrives. */
    var sessionCreateTask: Job? = null

    /** Screen to start once the playback session arrives. */
    var videoIntent: Intent? = null

    fun updateCastSession() {
        castSession = CastContext.getSharedInstance(mContext).sessionManager.currentCastSession
    }

    override fun getPlaybackLocation(media: Media): PlaybackLocation {
        updateCastSession()
        val castable = media is CastableMedia && media.isCastAvailable
        return if (castable && castSession?.isConnected == true) PlaybackLocation.REMOTE else PlaybackLocation.LOCAL
    }

    override fun createPlaybackIntent(channel: ChannelMedia) {
        if (getPlaybackLocation(channel) == PlaybackLocation.REMOTE) {
            launch { CastChannelStarter(this, channel.channelId).start() }
            return
        }
        startActivity(videoIntent(LanroviaPlaybackController.VideoMode.CHANNEL)
                .putExtra(LanroviaPlaybackController.EXTRA_STREAM_ID, channel.channelId))
    }

    /**
     * A catch-up programme plays from its recording; one without a recording plays its channel.
     */
    override fun createPlaybackIntent(media: ProgramMedia, taskID: Int) {
        val recording = media.recordingLink
        if (recording == null) {
            channelMediaHolder.getChannelById(media.getChannelId())?.let { createPlaybackIntent(it) }
            return
        }
        launch {
            HalAPI.getHal(mContext, recording.href).responseRR?.let {
                val recordingMedia = HalObjectInstantiator.getObjectFromReadableRepresentation(it)
                if (recordingMedia is RecordingProgramMedia) {
                    startSession(recordingMedia.playbackLink, taskID, LanroviaPlaybackController.VideoMode.NPTV, media.title)
                }
            }
            sessionCreateTask = null
        }
    }

    override fun createPlaybackIntent(media: RecordingProgramMedia, taskID: Int) {
        if (getPlaybackLocation(media) == PlaybackLocation.REMOTE) {
            launch { CastRecordingStarter(this, taskID, media.resourceHref).start() }
            return
        }
        startSession(media.playbackLink, taskID, LanroviaPlaybackController.VideoMode.VOD, media.title)
    }

    override fun createPlaybackIntent(media: VodMedia, taskID: Int) {
        startSession(media.playbackLink, taskID, LanroviaPlaybackController.VideoMode.VOD, media.title)
    }

    /** A trailer without a session link plays straight from its link. */
    override fun createTrailerPlaybackIntent(media: VodMedia, taskID: Int) {
        val trailer = media.trailerLink ?: return
        if (media.trailerRequireSession()) {
            startSession(trailer, taskID, LanroviaPlaybackController.VideoMode.VOD, media.title)
        } else {
            startActivity(videoIntent(LanroviaPlaybackController.VideoMode.VOD)
                    .putExtra(LanroviaPlaybackController.EXTRA_STREAM_TITLE, media.title)
                    .putExtra(LanroviaPlaybackController.EXTRA_STREAM_URI, trailer.href))
        }
    }

    /**
     * Posts to the session link; the answer's playback url and constraints go into [videoIntent],
     * which then starts. The host's callbacks get the task's events too.
     */
    private fun startSession(sessionLink: Link?, taskID: Int, mode: LanroviaPlaybackController.VideoMode, title: String) {
        val href = sessionLink?.href ?: return
        videoIntent = videoIntent(mode).putExtra(LanroviaPlaybackController.EXTRA_STREAM_TITLE, title)
        val task = SessionCreateAsyncHALContentTask(object : AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks by callbacks {
            override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?,
                                                   resultingRR: ReadableRepresentation?): Boolean {
                val intent = videoIntent
                if (resultingRR != null && intent != null) {
                    resultingRR.getLinkByRel(mContext.getString(R.string.hal_link_playback_uri))?.let {
                        intent.putExtra(LanroviaPlaybackController.EXTRA_STREAM_URI, it.href)
                    }
                    HalAPI.populateSessionConstraints(resultingRR, intent)
                    startActivity(intent)
                    videoIntent = null
                }
                return callbacks.onAsyncHALContentTaskDone(taskID, result, resultingRR)
            }
        }, taskID)
        task.setJsonData("")
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, href)
    }

    /**
     * Plays a channel or recording on the cast device, with credentials from the item's
     * cast-credentials form.
     */
    fun startCastPlayback(media: ChannelMedia) = castMedia(media, media)

    fun startCastPlayback(media: RecordingProgramMedia) = castMedia(media, media)

    private fun castMedia(media: Media, castable: CastableMedia) {
        val href = castable.getCastHref() ?: return
        GlobalScope.launch(Dispatchers.Main) {
            val credentials = media.castCredentialsFormLink?.href?.let { formHref ->
                HalAPI.getHal(mContext, formHref).responseRR?.let { formRR ->
                    HalAPI.sendFormAsync(mContext, CastCredentialsForm(formRR)).await().responseRR?.let {
                        @Suppress("UNCHECKED_CAST")
                        CastCredentials.fromPropertiesMap(it.properties.mapValues { entry -> entry.value?.toString() } as Map<String, String>)
                    }
                }
            }
            CastMediaLoader(this@PlaybackStarterDelegate, castable.mapToMediaInfo(mContext, href, credentials)).invoke(mContext)
        }
    }

    fun createCallbackHandler(remoteMediaClient: RemoteMediaClient, castSession: CastSession): RemoteMediaClient.Callback {
        return object : RemoteMediaClient.Callback() {
            override fun onStatusUpdated() {
                // Once the cast device plays, the callback has done its work.
                if (remoteMediaClient.isPlaying) remoteMediaClient.unregisterCallback(this)
            }
        }
    }

    fun loadRemoteMedia(remoteMediaClient: RemoteMediaClient, requestData: MediaLoadRequestData,
                        callback: RemoteMediaClient.Callback) {
        remoteMediaClient.load(requestData)
    }

    private fun videoIntent(mode: LanroviaPlaybackController.VideoMode): Intent =
            Intent(mContext, VideoActivity::class.java).putExtra(LanroviaPlaybackController.EXTRA_VIDEO_MODE, mode)

    private fun launch(block: suspend PlaybackStarterDelegate.() -> Unit) {
        sessionCreateTask?.cancel()
        sessionCreateTask = GlobalScope.launch(Dispatchers.Main) { block() }
    }

    companion object {
        val logTag: String = PlaybackStarterDelegate::class.java.simpleName
    }
}
