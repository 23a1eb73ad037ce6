/*
 * Background task that PUTs a JSON body to a URL through HalReader and stores the parsed response
 * and the status code for its callbacks.
 */
package fi.lanrovia.hbx.api.fcm

import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase

class PutDeviceTokenTask(callbackContext: AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks?, callbacks: AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks?, taskId: Int) : AsyncHALContentTaskBase<String>(callbacks, taskId) {
    override fun doInBackground(vararg rels: String): Void? {
        super.doInBackground(*rels)
        mHalReader = HalReader(context, "xrtv")
        // Expects exactly the URL followed by the body; any other argument count makes no request.
        if (rels.size == 2) {
            taskRR = mHalReader.putHal(rels[0], rels[1])
            lastResponseCode = mHalReader.responseCode
        }
        return null
    }
}
