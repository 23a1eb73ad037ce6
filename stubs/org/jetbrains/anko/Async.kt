// Stand-in for org.jetbrains.anko's doAsync (anko-commons, not served here): runs the task on a
// background thread pool.
package org.jetbrains.anko

import android.util.Log
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

private val ankoExecutor: ExecutorService = Executors.newCachedThreadPool()

/** Runs task off the calling thread; an exception it throws is logged, not rethrown. */
fun <T> T.doAsync(task: T.() -> Unit): Future<Unit> = ankoExecutor.submit<Unit> {
    try {
        task()
    } catch (e: Throwable) {
        Log.e("doAsync", "background task failed", e)
    }
}
