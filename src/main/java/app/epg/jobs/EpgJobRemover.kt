package app.epg.jobs

import fi.lanrovia.hbx.api.hal.data.EPGService
import kotlinx.coroutines.Job

/**
 * Removes a job from the service's jobs by reference,
 * whether the job was completed or failed.
 * @param epgService The EPGService instance where the job was created.
 * @param job The job to remove.
 */
class EpgJobRemover(
    val epgService: EPGService,
    val job: Job
) : (Throwable?) -> Unit {
    /**
     * The throwable is ignored, so success, failure and cancellation all remove the job from jobs
     * alike.
     */
    override fun invoke(p1: Throwable?) {
        epgService.jobs.remove(job)
    }
}
