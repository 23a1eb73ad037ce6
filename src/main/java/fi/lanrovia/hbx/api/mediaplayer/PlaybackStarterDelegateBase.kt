package fi.lanrovia.hbx.api.mediaplayer

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.theoryinpractise.halbuilder.api.Link
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Starts playback of a media item, on this device or on a cast device, as the platform's
 * subclass decides.
 */
abstract class PlaybackStarterDelegateBase(val mContext: Context) {

    enum class PlaybackLocation { LOCAL, REMOTE }

    abstract fun getPlaybackLocation(media: Media): PlaybackLocation

    abstract fun createPlaybackIntent(channel: ChannelMedia)

    abstract fun createPlaybackIntent(media: ProgramMedia, taskID: Int)

    abstract fun createPlaybackIntent(media: RecordingProgramMedia, taskID: Int)

    abstract fun createPlaybackIntent(media: VodMedia, taskID: Int)

    abstract fun createTrailerPlaybackIntent(media: VodMedia, taskID: Int)

    /**
     * Plays the item a link points at (a push message's content): the item is fetched and handed
     * to the overload of its type.
     */
    open fun createPlaybackIntent(link: Link) {
        GlobalScope.launch(Dispatchers.Main) {
            val media = HalAPI.getHal(mContext, link.href).responseRR?.let {
                HalObjectInstantiator.getObjectFromReadableRepresentation(it)
            }
            when (media) {
                is ChannelMedia -> createPlaybackIntent(media)
                is RecordingProgramMedia -> createPlaybackIntent(media, R.id.async_task_create_playback_session)
                is ProgramMedia -> createPlaybackIntent(media, R.id.async_task_create_playback_session)
                is VodMedia -> createPlaybackIntent(media, R.id.async_task_create_playback_session)
            }
        }
    }

    /** Starts an activity; from a context that is no activity it opens a new task. */
    protected fun startActivity(intent: Intent) {
        if (mContext !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mContext.startActivity(intent)
    }
}
