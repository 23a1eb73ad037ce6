/*
 * Fetches a provider's conditional auth form, fills in the lock code and posts it with
 * PostConditionalAuthFormTask under MediaGridFragment.FETCH_LOCK_REQUIRED_CODE, so the fragment
 * handles the outcome of the post.
 */
package fi.lanrovia.hbx.api.client.ui.vod

import android.content.Context
import android.os.AsyncTask

import fi.lanrovia.hbx.api.hal.datastructures.forms.AuthIntentForm
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.PostConditionalAuthFormTask

internal class ConditionalAuthContentTask(
        private val mListener: MediaGridFragment, private val mLockCode: String, context: Context,
        taskContext: Context,
        taskID: Int
) : AsyncHALContentTask(taskContext, taskID) {

    override fun onPostExecute(result: Void?) {
        // When the fetch produced no representation, nothing is posted and the base onPostExecute
        // is skipped.
        taskRR?.also { rr ->
            val authIntent = AuthIntentForm(rr).apply {
                lockCode = mLockCode
            }
            PostConditionalAuthFormTask(mListener, MediaGridFragment.FETCH_LOCK_REQUIRED_CODE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, authIntent)
            super.onPostExecute(result)
        }
    }
}
