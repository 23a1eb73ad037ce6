/*
 * Registers this device's push token with the backend and acts on incoming Firebase pushes.
 * onNewToken keeps the token in pendingToken and posts DeviceInfoRefreshRunnable to the main
 * thread with this service as its callbacks. A result for R.id.async_task_get_device that carries
 * the notification-token link comes back through onAsyncHALContentTaskDone, which starts
 * PutDeviceTokenTask to PUT the token to that link. Data payloads can start playback through the
 * delegate chosen in onCreate. Notification payloads are shown as a system notification that opens
 * MainActivity.
 */
package fi.lanrovia.hbx.api.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.AsyncTask
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat

import com.fasterxml.jackson.core.JsonProcessingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import app.fcm.device.DeviceInfoRefreshRunnable

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.AndroidTvPlaybackStarterDelegate
import fi.lanrovia.hbx.api.client.ui.MainActivity
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.hal.JsonHelper
import fi.lanrovia.hbx.api.hal.datastructures.asMapOfType
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegate
import fi.lanrovia.hbx.api.mediaplayer.PlaybackStarterDelegateBase

import java.io.IOException
import java.util.TreeMap

class LanroviaFirebaseMessagingService : FirebaseMessagingService(),
    AsyncHALContentTaskBase.AsyncHALContentTaskBaseCallbacks {

    /**
     * Holds the latest token from onNewToken until a device result arrives. A newer token replaces
     * it, and nothing here clears it, so every later device result with a token link sends it
     * again.
     */
    private var pendingToken: String? = null
    /**
     * Stays null until onCreate runs, so a play-media message that arrives before then is dropped
     * by the safe call below.
     */
    private var playbackStarter: PlaybackStarterDelegateBase? = null

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        pendingToken = token

        // fetch the device on the main thread; the token is sent once the device arrives
        Handler(Looper.getMainLooper()).post(DeviceInfoRefreshRunnable(this))
    }

    // -- Callbacks
    override fun getCallbackContext(): Context {
        return this.applicationContext
    }

    override fun onPreExecuteAsyncHALContentTask(taskID: Int) {
        // EMPTY
    }

    /**
     * Returns false only for a null representation. Every other result is reported as handled,
     * including results for other task ids such as the PUT's own completion.
     */
    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        resultingRR: ReadableRepresentation?
    ): Boolean {
        if (resultingRR == null) {
            return false
        }
        if (taskID == R.id.async_task_get_device) {
            // Copied into a local val so that the null check below can smart-cast it; a mutable
            // property cannot be smart-cast.
            val pendingToken = pendingToken
            if (resultingRR.getLinkByRel(getString(R.string.xrtv_notification_token)) == null) {
                // no token link on the device, skip it
                return true
            }

            // token link exists, proceed...
            if (pendingToken != null) {
                // The service is both the callback context and the callbacks, so the PUT result
                // comes back here with R.id.async_task_put_device_token and falls through to
                // return true.
                val task = PutDeviceTokenTask(this, this, R.id.async_task_put_device_token)
                // Serialised as a one-key JSON object such as {"token":"abc"}.
                val deviceTokenMap = TreeMap<String, String>()
                deviceTokenMap["token"] = pendingToken
                val mapper = JsonHelper.getObjectMapper()
                try {
                    val json = mapper.writeValueAsString(deviceTokenMap)
                    // Passes the link's href and the JSON body as the two arguments
                    // PutDeviceTokenTask requires. It runs on the thread pool rather than
                    // AsyncTask's default serial executor, so it does not queue behind other
                    // tasks.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resultingRR.getLinkByRel(getString(R.string.xrtv_notification_token)).href, json)
                } catch (e: JsonProcessingException) {
                    Log.e(LanroviaFirebaseMessagingService::class.java.name, e.message)
                }
            }
        }
        return true
    }

    override fun onAsyncHALContentTaskCanceled(taskID: Int) {
        // EMPTY
    }

    override fun registerOnFinishedListener(asyncTask: AsyncHALContentTaskBase<*>) {
        // EMPTY
    }
    // -- Callbacks end

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        remoteMessage.from!!

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            // Only a JSON string stored under the key data is parsed; the other keys of the
            // top-level FCM map are ignored.
            if (remoteMessage.data.containsKey("data")) {
                "Message data payload: ${remoteMessage.data.toString()}"
                try {
                    // keep only String-to-String entries of the JSON object
                    var data = MAPPER.readValue(remoteMessage.data["data"], MutableMap::class.java)
                        .asMapOfType<String, String>()

                    // Either value is null when its key is absent from the filtered map.
                    val action = data["action"]
                    val content = data["content"]

                    // Only play-media is acted on. The content value becomes the href of a Link
                    // with rel content, which is handed to the playback delegate.
                    if (action != null && action == "play-media") {
                        val contentLink = com.theoryinpractise.halbuilder.api.Link(null, "content", content)
                        playbackStarter?.createPlaybackIntent(contentLink)
                    }
                } catch (e: IOException) {
                    // Jackson's parse errors are IOExceptions, so malformed JSON is logged here
                    // and the notification part below still runs.
                    Log.w(LanroviaFirebaseMessagingService::class.java.name, "Failed to read data", e)
                }
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            remoteMessage.notification!!.body
        }

        if (remoteMessage.notification != null) {
            val notificationBody = remoteMessage.notification!!.body
            val intent = Intent(this, MainActivity::class.java)
            // CLEAR_TOP finishes any activities above an existing MainActivity in its task instead
            // of stacking another copy on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once, so tapping the notification
            // works a single time.
            val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            // This channel id must match the channel that is created below on API 26 and later.
            val notificationBuilder = NotificationCompat.Builder(this, "Remote message!")
                .setSmallIcon(R.drawable.icon_device)
                .setContentTitle("GCM Message")
                .setContentText(notificationBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // From API 26 a notification is shown only on a channel that exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                notificationManager.createNotificationChannel(NotificationChannel("Remote message!", "Remote message!", NotificationManager.IMPORTANCE_DEFAULT))
            // The fixed id 0 makes each new notification replace the previous one instead of
            // adding another.
            notificationManager.notify(0, notificationBuilder.build())
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Select playback delegate
        playbackStarter = if (AndroidTvUtil.isTVDevice(applicationContext)) AndroidTvPlaybackStarterDelegate(applicationContext) else PlaybackStarterDelegate(applicationContext, AsyncHALContentTaskBase.DummyAsyncHALContentTaskCallbackHandler(applicationContext))
    }

    companion object {
        private val className = LanroviaFirebaseMessagingService::class.java.name
        /**
         * One mapper is shared by every data payload; a configured Jackson ObjectMapper can be
         * used from several threads.
         */
        private val MAPPER = ObjectMapper()

        /**
         * Log tag of this service.
         */
        val TAG: String
            get() = className
    }
}
