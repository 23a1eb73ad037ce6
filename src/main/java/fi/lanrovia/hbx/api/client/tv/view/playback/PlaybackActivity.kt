/*
 * Hosts one playback fragment, chosen from the intent's video_mode extra, with channel as the
 * default when the extra is absent. onCreate picks the fragment, onResume adds it to osd_container
 * and onPause removes it, both with commitNow, so the fragment is attached only while the activity
 * is resumed. Key presses reach the fragment first.
 */
package fi.lanrovia.hbx.api.client.tv.view.playback

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.ui.tv.TVDataAccessActivity
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class PlaybackActivity : TVDataAccessActivity() {
    private lateinit var fragment: AbstractPlaybackFragment

    companion object {
        private val TAG = PlaybackActivity::class.java.simpleName
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_playback)

        // An intent without extras gets an empty bundle, so later reads of intent.extras find a
        // bundle to look up.
        var bundle = intent.extras
        if (bundle == null) {
            bundle = Bundle()
            intent.putExtras(bundle)
        }

        val mode: LanroviaPlaybackController.VideoMode = bundle.get("video_mode") as? LanroviaPlaybackController.VideoMode ?: LanroviaPlaybackController.VideoMode.CHANNEL

        // A mode other than CHANNEL or VOD throws IllegalArgumentException.
        fragment = when(mode) {
            LanroviaPlaybackController.VideoMode.CHANNEL -> {
                ChannelPlaybackFragment()
            }
            LanroviaPlaybackController.VideoMode.VOD -> {
                VodPlaybackFragment()
            }
            else -> throw IllegalArgumentException("Unsupported video mode: $mode")
        }
    }

    override fun onPause() {
        ((fragment as? AbstractPlaybackFragment))?.let {
            // commitNow removes the fragment synchronously, so its own pause and teardown run
            // before the activity's onPause.
            supportFragmentManager.beginTransaction()
                .remove(it)
                .commitNow()
        }

        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        supportFragmentManager.beginTransaction()
            .add(R.id.osd_container, fragment)
            .commitNow()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The fragment decides first, and any key it does not handle falls through to the default
        // handling.
        if (fragment.onKey(keyCode, event)) {
            return true
        }

        return super.onKeyDown(keyCode, event)
    }
}
