/*
 * Shows a media item's details screen and turns its control buttons into actions: playback,
 * returning a recording's channel and start time to the caller, opening a browser page, or showing
 * recording dialogs. onMediaControlsClick first stores the clicked media's resource and, for
 * recordings, its channel id and start time. It then branches on the clicked view's id. Playback,
 * recording-watch and browser actions finish the activity afterwards, while dialog actions and
 * unknown ids keep it open. Subclasses supply the rest, since the class is abstract.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.google.common.base.Strings
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

import org.joda.time.DateTime

abstract class MediaDetailActivity :  DataAccessActivity()
    , MediaDetailFragment.MediaDetailControlsCallbacks
    , ChannelMediaHolder.ProgramSetChangedListener {
    lateinit var mediaResource : String
    // Assigned only when the clicked media is a RecordingProgramMedia, as is mediaProgramStart
    // below.
    lateinit var mediaChannelId : String
    lateinit var mediaProgramStart : DateTime
    // Hold the most recently shown option dialogs, replaced on each matching button click.
    var recordingScheduleFragment : RecordingScheduleOptionsFragment? = null
    var recordingRemoveFragment : RecordingRemoveOptionsFragment? = null

    companion object {
        val TAG = MediaDetailActivity::class.java.simpleName
        const val ARG_ITEM_MEDIA_RESOURCE = "media_resource"
        const val ARG_ITEM_PROGRAM_START_TIME = "program_index"
        const val ARG_ITEM_MEDIA_NAME = "media_name"
        const val ARG_ITEM_CHANNEL_ID = "stream_id"
    }

    override fun onProgramsUpdated() {

    }

    override fun onProgramsDeleted() {

    }

    // Override for request handling
    override fun onAsyncHALContentTaskDone(aTaskID: Int, aTask: ReadableRepresentationAdapter?,
                                           aOutputData: ReadableRepresentation?): Boolean {

        // The base class handles the finished task first, and this override then always reports
        // the result as handled by returning true.
        super.onAsyncHALContentTaskDone(aTaskID, aTask, aOutputData)

        var taskMessage = ""
        if (!Strings.isNullOrEmpty(taskMessage)) {
            Toast.makeText(this, taskMessage, Toast.LENGTH_LONG).show()
        }
        return true
    }

    override fun onMediaControlsClick(aView: View, aMedia: Media) {

        // Store ID
        mediaResource = aMedia.getResourceHref()
        // Any media that is not a ProgramMedia is rethrown with a clearer message, after
        // mediaResource has already been overwritten.
        var programmedia = try {
            aMedia as ProgramMedia
        } catch (e : ClassCastException) {
            throw ClassCastException("aMedia must be a instance of ProgramMedia")
        }
        if (programmedia is RecordingProgramMedia) {
            mediaChannelId = programmedia.getChannelId()
            mediaProgramStart = programmedia.getMStartTime()
        }

        // This intent becomes the activity result only in the recording-watch branch; other
        // finishing branches leave the result unset.
        val resultIntent = Intent()
        // The matching channels are looked up for every click but read only by the watch branch.
        val channels : List<ChannelMedia> = channelMediaHolder.getChannelsByChannelId(programmedia)

        // Does the channelcache contain this channelid, if so then play it.
        when(aView.id) {
            R.id.button_watch -> {
                // The first channel having a playback link or URI is started and the loop stops.
                // If none qualifies, nothing plays, but the activity still finishes.
                for (channel in channels) {
                    if (channel.hasPlaybackLink() || channel.hasPlaybackUri()) {
                        playbackStarter.createPlaybackIntent(channel)
                        break
                    }
                }
            }
            R.id.button_recording_watch -> {
                resultIntent.putExtra(ARG_ITEM_CHANNEL_ID, mediaChannelId)
                // The start time is passed as a string, so the receiver must parse it back.
                resultIntent.putExtra(ARG_ITEM_PROGRAM_START_TIME, programmedia.getMStartTime().toString())
                setResult(Activity.RESULT_OK, resultIntent)
            }
            R.id.button_add_channel -> {
                // The URL is the two string resources joined directly, with no separator added.
                startActivity(Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse(getString(R.string.channel_no_access_server) + getString(R.string.channel_no_access_url))))
            }
            // The dialog branches and the fallback return early, so the activity stays open while
            // the dialog is shown.
            R.id.button_recording_schedule -> {
                recordingScheduleFragment = RecordingScheduleOptionsFragment.newInstance(aMedia)
                recordingScheduleFragment?.show(supportFragmentManager, recordingScheduleFragment?.tag)
                return
            }
            R.id.button_recording_remove -> {
                recordingRemoveFragment = RecordingRemoveOptionsFragment.newInstance(aMedia)
                recordingRemoveFragment?.show(supportFragmentManager, recordingRemoveFragment?.tag)
                return
            }
            else -> {
                // Invalid operation
                return
            }
        }

        // Ready, return
        finish()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The toolbar up button cancels the result and closes the screen; other items go to the
        // base class.
        if (id == android.R.id.home) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return true
        }

        return super.onOptionsItemSelected(item)
    }
}
