/*
 * Sets up the shared pieces of a leanback details screen: once the host activity exists, it
 * attaches a window background with a default theme drawable and records the display size.
 * Subclasses then call updateBackground to swap in an image sized to that display, and the
 * background manager is released when the fragment is destroyed.
 */
package fi.lanrovia.hbx.api.client.tv.view.details

import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.DetailsSupportFragment
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.AndroidTvUtil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import org.koin.android.ext.android.inject

abstract class AbstractDetailsFragment : DetailsSupportFragment() {

    lateinit var backgroundManager: BackgroundManager
    var displayMetrics: DisplayMetrics? = null

    /**
     * Resolved lazily through Koin on first access.
     */
    internal val channelMediaHolder: ChannelMediaHolder by inject()


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = getActivity() ?: return
        if (activity.isDestroyed || activity.isFinishing) {
            return
        }

        backgroundManager = BackgroundManager.getInstance(activity)
        backgroundManager.setThemeDrawableResourceId(R.drawable.tv_default_background)
        backgroundManager.attach(activity.window)

        displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
    }

    override fun onDestroy() {
        // The early returns in onActivityCreated can leave the manager unassigned, so release runs
        // only when it was actually set.
        if (::backgroundManager.isInitialized) {
            backgroundManager.release()
        }
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun updateBackground(uri: Uri?) {
        val activity = getActivity()
        // Relies on onActivityCreated having run, since it uses the manager and the screen width
        // and height captured there.
        AndroidTvUtil.setBackground(activity, backgroundManager, uri, displayMetrics!!.widthPixels, displayMetrics!!.heightPixels)
    }

}
