/*
 * Turns a long press on a media view into a drag-and-drop push to a device. Either listener
 * callback calls startPush, which fetches the item's extended media representation off the UI
 * thread through the nested task. When the fetch finishes, the task puts a push-target fragment
 * into the drop-target container, starts a drag from the pressed view, and removes that fragment
 * when the drag ends. The task holds the view only through a weak reference, and the media item
 * can be swapped between pushes with setMediaItem.
 */
package fi.lanrovia.hbx.api.client.ui.listener

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.ClipData
import android.content.ClipDescription
import android.content.Context
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.view.DragEvent
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.PushIntentFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.datastructures.HalResource
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask

import java.lang.ref.WeakReference

/**
 * This Gesture Listener is intended to see "long press gestures" and start an [AsyncHALContentTask]
 * in order to get the playback options of the [Media] that has been passed to it.
 *
 *
 * In order to combat UI slowness we start execution of the [AsyncHALContentTask] on the long press
 * event. Once it's [AsyncHALContentTask.onPostExecute] method is ran, it will create a [PushIntentFragment],
 * set the [Media] that was granted by the [AsyncHALContentTask], and then injects it to the device's UI.
 */
class PushGestureListener(private val context: Context, val view: View?, private var mediaItem: HalResource?) : GestureDetector.SimpleOnGestureListener(), View.OnLongClickListener {

    /**
     * Returning true marks the long click as consumed, so the view does not also report a normal
     * click.
     */
    override fun onLongClick(v: View): Boolean {
        startPush()
        return true
    }

    /**
     * Path used when the listener is driven by a GestureDetector; it does the same work as
     * onLongClick but has no result to return.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onLongPress(e: MotionEvent) {
        startPush()
    }

    /**
     * Does nothing when no media item or view is set, or when the item has no resource link.
     * Otherwise the request URL is the link's href followed by "?" and the text of the
     * hal_media_view_extended resource.
     */
    fun startPush() {
        if (mediaItem != null && view != null) {
            val task = PushDragTask(context, view)
            val resourceLink = mediaItem!!.resourceLink
            if (resourceLink != null) {
                // THREAD_POOL_EXECUTOR lets this fetch run in parallel instead of queueing behind
                // other AsyncTasks on the default serial executor.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, resourceLink.href
                        + "?${context.getString(R.string.hal_media_view_extended)}")
            }
        }
    }

    /**
     * Affects only later pushes; a task already running keeps the URL built when it started.
     */
    fun setMediaItem(mediaItem : Media) {
        this.mediaItem = mediaItem
    }

    class PushDragTask(context: Context, view: View) : AsyncHALContentTask(context, R.id.async_task_fetch_extended_media_devices) {

        /**
         * A weak reference keeps a pending fetch from holding on to the view. If it has been
         * cleared by the time the result arrives, the fragment is still shown but no drag starts.
         */
        val viewRef: WeakReference<View> = WeakReference(view)

        @SuppressLint("CommitTransaction")
        override fun onPostExecute(result: Void?) {
            // The fragment manager comes from the activity, so the work is done only when the base
            // task produced a representation and the context is an AppCompatActivity. In every
            // other case only super runs.
            if (taskRR != null && context is AppCompatActivity) {
                try {
                    val media = HalObjectInstantiator.getObjectFromReadableRepresentation(taskRR!!) as Media
                    val fragment = Fragment.instantiate(context,
                            PushIntentFragment::class.java.name) as PushIntentFragment
                    fragment.setMedia(media)
                    (context as AppCompatActivity).supportFragmentManager.beginTransaction()
                            .replace(R.id.fragmentDropTargets, fragment, "push to device").commit()
                    viewRef.get()?.also { v ->
                        val builder = View.DragShadowBuilder(v)
                        // Plain-text clip with an empty label and empty text; its MIME type is
                        // what the ACTION_DRAG_STARTED check below tests. The dragged view itself
                        // is passed as the local state.
                        val data = ClipData.newPlainText("","")
                        // startDragAndDrop takes over from the deprecated startDrag from API 24
                        // (N) on; both get the same clip, shadow, local state and zero flags.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            v.startDragAndDrop(data,builder, v, 0)
                        } else {
                            @Suppress("DEPRECATION")
                            v.startDrag(data, builder, v, 0)
                        }
                        // The listener is set on the dragged view right after the drag starts. Its
                        // answer to ACTION_DRAG_STARTED decides whether this view receives the
                        // rest of the drag events.
                        v.setOnDragListener { _: View, event: DragEvent ->
                            when (event.action) {
                                DragEvent.ACTION_DRAG_STARTED -> {
                                    // Accepts only plain-text clips, which the clip built above
                                    // is.
                                    if (event.clipDescription.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                                        true
                                    } else {
                                        false
                                    }
                                }
                                // Runs whether or not the drop succeeded, so the push fragment is
                                // removed after every drag. A failed commit is logged and the
                                // event still counts as handled.
                                DragEvent.ACTION_DRAG_ENDED -> {
                                    try {
                                        ((context as AppCompatActivity).supportFragmentManager).beginTransaction().remove(fragment).commit()
                                    } catch (ise: IllegalStateException) {
                                        Log.e(logTag,"Unable to remove drop target fragment", ise)
                                    }
                                    true
                                }
                                else -> true
                            }
                        }
                    }
                } catch (e: IllegalStateException) {
                    // Covers IllegalStateException from the first fragment commit or from starting
                    // the drag; the error is logged and super still runs.
                    Log.e(logTag, "Drag drop issue", e)
                }
            }
            // Called after the fragment and drag work, whether or not that work ran.
            super.onPostExecute(result)
        }
    }

    companion object {
        /**
         * Shared by the listener and its nested task for log output.
         */
        private val logTag = PushGestureListener::class.java.simpleName
    }
}
