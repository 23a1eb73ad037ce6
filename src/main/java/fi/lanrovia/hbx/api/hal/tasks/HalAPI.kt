package fi.lanrovia.hbx.api.hal.tasks

import android.content.Context
import android.content.Intent
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.datastructures.forms.IntentForm
import fi.lanrovia.hbx.api.mediaplayer.SessionConstraints
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * Coroutine forms of the HAL tasks. Each request uses its own reader, returned with the result so
 * that callers can read its response code and error body.
 */
object HalAPI {

    data class QueryData(val taskId: Int, val halReader: HalReader, val responseRR: ReadableRepresentation?)

    /**
     * Fetches the first argument as a URL and follows the remaining ones as rels in turn; a rel
     * that is missing or fails to load gives no representation.
     */
    suspend fun getHal(context: Context, vararg urlAndRels: String, queryType: Int = 0): QueryData =
        withContext(Dispatchers.IO) {
            val reader = HalReader(context, HalReader.XRTV_REALM)
            var rr = reader.getHal(urlAndRels[0])
            for (rel in urlAndRels.drop(1)) {
                rr = reader.getHalFromRelLink(rr ?: break, rel)
            }
            QueryData(queryType, reader, rr)
        }

    @JvmName("getHalWithTaskId")
    suspend fun getHal(context: Context, urlAndRels: Array<String>, taskId: Int): QueryData =
        getHal(context, *urlAndRels, queryType = taskId)

    fun sendFormAsync(context: Context, form: IntentForm, taskId: Int = 0): Deferred<QueryData> =
        GlobalScope.async(Dispatchers.IO) {
            val reader = HalReader(context, HalReader.XRTV_REALM)
            QueryData(taskId, reader, reader.sendForm(form))
        }

    fun deleteRecordAsync(context: Context, link: Link, taskId: Int): Deferred<QueryData> =
        GlobalScope.async(Dispatchers.IO) {
            val reader = HalReader(context, HalReader.XRTV_REALM)
            QueryData(taskId, reader, reader.getHal(HalReader.RequestMethod.DELETE, link.href))
        }

    /**
     * Puts the session constraints of a playback session into the playback intent.
     */
    fun populateSessionConstraints(rr: ReadableRepresentation, intent: Intent) {
        intent.putExtra("session_constraint_bundle", SessionConstraints.populateSessionConstraints(rr))
    }
}
