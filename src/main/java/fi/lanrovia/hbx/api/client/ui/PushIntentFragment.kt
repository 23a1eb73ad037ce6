/*
 * Shows a row of drop targets, one for each of up to five devices of the media passed to setMedia,
 * where dragging onto a target hands that device's push link to an IntentPushEventListener.
 * setMedia must be called before the view is created, because targets are built only in
 * onCreateView. With no media or no devices the view is inflated but left invisible.
 */
package fi.lanrovia.hbx.api.client.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.listener.IntentPushEventListener
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class PushIntentFragment : Fragment() {

    private var media: Media? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_push_intent, container, false)

        val target_container = view.findViewById<View>(R.id.drop_targets) as LinearLayout
        val media = this.media

        if (media != null) {
            view.setVisibility(View.VISIBLE)

            // At most five devices are offered as drop targets
            val deviceList = media.deviceList.take(5)
            // Each target gets weight 1 against a sum equal to the target count, so three devices
            // each take a third of the row.
            target_container.weightSum = deviceList.size.toFloat()

            for (device in deviceList) {
                val add = inflater.inflate(R.layout.device_drop_target, target_container, false)
                val target_name = add.findViewById<View>(R.id.tv_device_name) as TextView
                target_name.text = device.getName()

                // Throws ClassCastException if the host activity is not a DataAccessActivity.
                val host_activity = activity as DataAccessActivity
                add.setOnDragListener(IntentPushEventListener(host_activity, device.getPushLink()))

                target_container.addView(add, LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f))
            }
        }

        // Also catches media with an empty device list, which the visibility set above would
        // otherwise leave shown.
        if (target_container.childCount == 0) {
            view.setVisibility(View.INVISIBLE)
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun setMedia(media: Media) {
        this.media = media
    }

    companion object {
        private val TAG = PushIntentFragment::class.java.simpleName
    }
}
