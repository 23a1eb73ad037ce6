package app.fcm.device

import android.os.AsyncTask
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.fcm.LanroviaFirebaseMessagingService
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase

/**
 * Runnable scheduled by the Firebase messaging service to fetch the device resource.
 * @param service A LanroviaFirebaseMessagingService to send async task to.
 */
class DeviceInfoRefreshRunnable(val service: LanroviaFirebaseMessagingService) : Runnable {
    /**
     * Fire-and-forget. The result is delivered to the service through its callbacks, tagged with
     * async_task_get_device, so the service must implement AsyncHALContentTaskBaseCallbacks or the
     * cast on the next line throws.
     */
    override fun run() {
        val ctx = service.application.baseContext
        AsyncHALContentTask(service as AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks,
                R.id.async_task_get_device).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    HttpClientHelper.getServiceUrl(ctx),
                        service.getString(R.string.hal_device))
    }
}
