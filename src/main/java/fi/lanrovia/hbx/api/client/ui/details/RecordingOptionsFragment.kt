/*
 * Abstract base for recording-option dialogs. A subclass receives a program through setMedia and
 * bindMedia and implements postUpdates, which the save button triggers. postUpdates sends record
 * or subscribe forms, or delete requests, through HalAPI, each tagged with a task ID.
 * handleResponse later reads that ID's block of 100 to pick the user message and any follow-up
 * refresh. program must be set and the fragment attached to an activity before these calls run,
 * since the send helpers force-unwrap activity.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.theoryinpractise.halbuilder.api.Link

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.ui.DataAccessDialogFragment
import kotlinx.coroutines.Deferred

import java.net.HttpURLConnection.HTTP_ACCEPTED
import java.net.HttpURLConnection.HTTP_CREATED

abstract class RecordingOptionsFragment : DataAccessDialogFragment() {
    /**
     * Set through setMedia before postUpdates or handleResponse reads it; reading it while unset
     * throws.
     */
    lateinit var program: ProgramMedia

    companion object {
        private val TAG = RecordingOptionsFragment::class.java.simpleName
        /**
         * Each constant starts a block of 100 IDs, so callers may add an offset, for example 0
         * plus an index, and still be routed by handleResponse.
         */
        const val ASYNC_TASK_POST_RECORD_INTENT = 0
        const val ASYNC_TASK_POST_RECORD_SUBSCRIBE_INTENT = 100
        const val ASYNC_TASK_DELETE_RECORD_INTENT = 200
        const val ASYNC_TASK_DELETE_RECORD_SUBSCRIBE_INTENT = 300
        const val ASYNC_TASK_REMOVE_RECORDING = 400
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun onClick(v: View) {

        when (v.id) {
            fi.lanrovia.breedbandhelmond.R.id.bt_cancel ->
                dismiss()

            fi.lanrovia.breedbandhelmond.R.id.bt_save -> {
                postUpdates()
            }
        }
    }

    abstract fun postUpdates()

    /**
     * The form is cloned so the request is built from a copy rather than the caller's instance.
     */
    suspend fun sendFormAsync(form: IntentForm, taskID: Int): Deferred<HalAPI.QueryData> {
        val intentForm = form.clone() as IntentForm
        val query = HalAPI.sendFormAsync(activity!!, intentForm, taskID)

        return query
    }

    suspend fun deleteRecordingAsync(link: Link, taskID: Int): Deferred<HalAPI.QueryData> {
        val query = HalAPI.deleteRecordAsync(activity!!, link, taskID)

        return query
    }

    /**
     * Returns an empty string when the fragment is detached or the task ID lies outside 0 to 499.
     * For example, taskId 150 falls in 100 until 200 and is treated as a subscription add.
     */
    fun handleResponse(responseData: HalAPI.QueryData): String {
        var text = ""
        val activity: FragmentActivity? = activity

        if (activity != null) {
            val context: Context = activity

            // Task ids are grouped per request type in blocks of 100
            when (responseData.taskId) {
                in ASYNC_TASK_POST_RECORD_INTENT until ASYNC_TASK_POST_RECORD_SUBSCRIBE_INTENT -> {
                    val responseCode = responseData.halReader.responseCode

                    // Only 201 Created and 202 Accepted count as success here.
                    if (HTTP_CREATED <= responseCode && HTTP_ACCEPTED >= responseCode) {
                        text += StringService.getText(context, R.string.general_recording_added)
                    } else {
                        val errorResponse = responseData.halReader.errorResponseRR
                        // The server's message is preferred, with the localized failure text as
                        // the fallback. If no error response was parsed, nothing is appended.
                        text += errorResponse?.getValue("message", StringService.getText(context, R.string.general_recording_add_failed)) ?: ""
                    }
                }

                in ASYNC_TASK_DELETE_RECORD_INTENT until ASYNC_TASK_DELETE_RECORD_SUBSCRIBE_INTENT -> {
                    // The local copy is updated at once, and then the channel's guide data from
                    // the program's start time is fetched again so the listing reflects the
                    // deletion.
                    channelMediaHolder.removeRecording(program.channelId, program.mStartTime)
                    text += StringService.getText(context, R.string.general_recording_deleted)
                    val listener = channelMediaHolder
                    val channel = listener.getChannelById(program.channelId)
                    if (channel != null) {
                        EPGService.runFetchByChannelListAndTime(context, listOf(channel), program.mStartTime)
                    }
                    // Tells the hosting activity that a recording was removed.
                    activity.setResult(2000)
                }

                in ASYNC_TASK_POST_RECORD_SUBSCRIBE_INTENT until ASYNC_TASK_DELETE_RECORD_INTENT -> {
                    val responseCode = responseData.halReader.responseCode

                    if (HTTP_CREATED <= responseCode && HTTP_ACCEPTED >= responseCode) {
                        text += StringService.getText(this.context, R.string.general_recording_subscription_added)
                    } else {
                        val errorResponse = responseData.halReader.errorResponseRR
                        text += errorResponse?.getValue("message", StringService.getText(context, R.string.general_recording_subscription_add_failed)) ?: ""
                    }
                }

                in ASYNC_TASK_DELETE_RECORD_SUBSCRIBE_INTENT until ASYNC_TASK_REMOVE_RECORDING -> {
                    // Only a fixed confirmation is shown; the response code is not checked in this
                    // branch.
                    text += StringService.getText(context, R.string.general_subscription_deleted)
                }

                in ASYNC_TASK_REMOVE_RECORDING until ASYNC_TASK_REMOVE_RECORDING + 100 -> {
                    channelMediaHolder.removeRecording(program.channelId, program.mStartTime)
                    text += StringService.getText(context, R.string.general_recording_deleted)
                    val listener = channelMediaHolder
                    val channel = listener.getChannelById(program.channelId)
                    if (channel != null) {
                        EPGService.runFetchByChannelListAndTime(context, listOf(channel), program.mStartTime)
                    }
                    activity.setResult(2000)
                }
            }
        }

        return text
    }

    /**
     * Only the exact string "network" is replaced. While no context is attached, the receiver is
     * returned unchanged.
     */
    fun String.getTranslatedNetworkTarget(): String {
        var translated: String = this
        val context = context

        if (context != null) {

            if ("network" == this) {
                translated = StringService.getText(context, R.string.network_target)
            }
        }

        return translated
    }

    fun setMedia(media: ProgramMedia) {
        program = media
    }

    abstract fun bindMedia(media: ProgramMedia)
}
