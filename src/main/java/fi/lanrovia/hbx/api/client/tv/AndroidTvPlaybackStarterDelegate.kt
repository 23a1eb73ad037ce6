/*
 * Turns a playback request for each kind of media into an activity launch on Android TV. A channel
 * goes straight to PlaybackActivity with its channel id, and a plain program always opens
 * DetailsActivity. Recordings, videos and trailers open details when they have no usable link.
 * Otherwise they either start playback with the link directly or first create a session on a
 * thread pool AsyncTask. In the session case the launch happens from the task callback, using the
 * playback URI and constraints returned with the session.
 */
package fi.lanrovia.hbx.api.client.tv

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.model.PlaybackSession
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.tasks.SessionCreateAsyncHALContentTask
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase

class AndroidTvPlaybackStarterDelegate(context: Context) : PlaybackStarterDelegateBase(context) {
    /**
     * Playback is always local for every media type.
     */
    override fun getPlaybackLocation(media: Media): PlaybackStarterDelegateBase.PlaybackLocation {
        return PlaybackStarterDelegateBase.PlaybackLocation.LOCAL
    }

    /**
     * RecordingProgramMedia is tested first so recordings open details in RECORDING mode and all
     * other programs in PROGRAM mode; the details activity receives only the resource href.
     */
    fun openProgramDetails(media: ProgramMedia) {

        val intent = Intent(mContext, DetailsActivity::class.java)

        intent.putExtra("mode",
                if (media is RecordingProgramMedia) DetailsActivity.Mode.RECORDING else DetailsActivity.Mode.PROGRAM)
        intent.putExtra("mediaItem", media.resourceHref)
        // NEW_TASK lets the activity start from a context that need not be an Activity; CLEAR_TOP
        // removes activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mContext.startActivity(intent)
    }

    /**
     * A null URI, as when a session response has none, falls back to the details screen instead of
     * playback.
     */
    fun startRecordingPlayback(media: RecordingProgramMedia, playback_uri: String?, constraints: Bundle?) {
        if (playback_uri == null) {
            openProgramDetails(media)
            return
        }
        val intent = Intent(mContext, PlaybackActivity::class.java)
        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
        intent.putExtra("stream_uri", playback_uri)
        // The constraints bundle is added only when a session supplied one, so direct-link
        // playback carries no such extra.
        if (constraints != null) {
            intent.putExtra("session_constraint_bundle", constraints)
        }
        intent.putExtra("stream_title", media.title)
        intent.putExtra("stream_poster", media.posterHref)
        intent.putExtra("stream_description", media.description)
        // The primary info line is the start date, a space, then the start time in the time format
        // chosen for this context.
        intent.putExtra("primary-info",
                DateFormatHelper.dateFormat.print(media.mStartTime) + " "
                        + DateFormatHelper.getTimeFormat(mContext).print(media.mStartTime))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mContext.startActivity(intent)
    }

    fun openVodDetails(media: VodMedia) {
        val intent = Intent(mContext, DetailsActivity::class.java)
        intent.putExtra("mode", DetailsActivity.Mode.VOD)
        intent.putExtra("mediaItem", media.resourceHref)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mContext.startActivity(intent)
    }

    /**
     * Same fallback as for recordings: without a URI the movie's details open instead.
     */
    fun startVodPlayback(media: VodMedia, playback_uri: String?, constraints: Bundle?, isTrailer: Boolean) {
        if (playback_uri == null) {
            openVodDetails(media)
            return
        }
        val intent = Intent(mContext, PlaybackActivity::class.java)
        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
        intent.putExtra("stream_uri", playback_uri)

        // For trailers the localized "watch trailer" text is appended in parentheses, giving
        // "Title (text)"; a full video uses the bare title.
        intent.putExtra("stream_title",
                if (isTrailer) media.title + " ("
                        + StringService.getText(mContext, R.string.general_watch_trailer) + ")"
                else media.title)
        intent.putExtra("stream_poster", media.getPosterHref())
        // A bool resource decides the argument passed to getShortDescription.
        intent.putExtra("stream_description",
                media.getShortDescription(mContext.resources.getBoolean(R.bool.vod_show_only_description)))
        if (constraints != null) {
            intent.putExtra("session_constraint_bundle", constraints)
        }
        // Videos show the director as primary info and the year as secondary info, unlike
        // recordings, which show the start date and time.
        intent.putExtra("primary-info", media.director)
        intent.putExtra("secondary-info", media.yearString)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mContext.startActivity(intent)
    }

    /**
     * Live channels pass only the channel id and the CHANNEL video mode, with no stream URI.
     */
    override fun createPlaybackIntent(channel: ChannelMedia) {
        val intent = Intent(mContext, PlaybackActivity::class.java)
        intent.putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL)
        intent.putExtra("stream_id", channel.channelId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mContext.startActivity(intent)
    }

    /**
     * Programs are never played from here; the task id is ignored and details open instead.
     */
    override fun createPlaybackIntent(media: ProgramMedia, taskID: Int) {
        openProgramDetails(media)
    }

    /**
     * The link check comes first, then the session check; recordings that need a session get their
     * URI only after the asynchronous session request completes.
     */
    override fun createPlaybackIntent(media: RecordingProgramMedia, taskID: Int) {
        if (!media.hasPlaybackLink()) {
            openProgramDetails(media)
            return
        }
        if (media.requiresSession()) {
            // The callback builds a PlaybackSession from the returned representation; a null
            // representation ends the request without launching anything.
            val task = SessionCreateAsyncHALContentTask(
                    object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(mContext) {
                        override fun onAsyncHALContentTaskDone(status: Int,
                                                               result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
                            if (resultingRR == null) {
                                return false
                            }
                            val session = PlaybackSession(resultingRR)
                            startRecordingPlayback(media, session.playbackUri, session.sessionConstraints)
                            return false
                        }
                    }, taskID)
            // THREAD_POOL_EXECUTOR runs the session request in parallel rather than on the serial
            // default AsyncTask executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, media.playbackLink!!.href)
        } else {
            // Without a session the link href is the stream URI and no constraints are passed.
            startRecordingPlayback(media, media.playbackLink!!.href, null)
        }
    }

    /**
     * Videos follow the recording flow but check hasVideo and use the playback link, with
     * isTrailer false.
     */
    override fun createPlaybackIntent(media: VodMedia, taskID: Int) {
        if (!media.hasVideo()) {
            openVodDetails(media)
            return
        }
        if (media.requiresSession()) {
            val task = SessionCreateAsyncHALContentTask(
                    object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(mContext) {
                        override fun onAsyncHALContentTaskDone(status: Int,
                                                               result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
                            if (resultingRR == null) {
                                return false
                            }
                            val session = PlaybackSession(resultingRR)
                            startVodPlayback(media, session.playbackUri, session.sessionConstraints, false)
                            return false
                        }
                    }, taskID)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, media.playbackLink!!.href)
        } else {
            startVodPlayback(media, media.playbackLink!!.href, null, false)
        }
    }

    /**
     * Trailers use their own trailer link and session requirement, and pass isTrailer true so the
     * title gets the trailer suffix.
     */
    override fun createTrailerPlaybackIntent(media: VodMedia, taskID: Int) {
        if (!media.hasTrailer()) {
            openVodDetails(media)
            return
        }
        if (media.trailerRequireSession()) {
            val task = SessionCreateAsyncHALContentTask(
                    object : AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(mContext) {
                        override fun onAsyncHALContentTaskDone(status: Int,
                                                               result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
                            if (resultingRR == null) {
                                return false
                            }
                            val session = PlaybackSession(resultingRR)
                            startVodPlayback(media, session.playbackUri, session.sessionConstraints, true)
                            return false
                        }
                    }, taskID)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, media.trailerLink!!.href)
        } else {
            startVodPlayback(media, media.trailerLink!!.href, null, true)
        }
    }
}
