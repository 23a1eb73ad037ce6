/*
 * Hosts video playback and hands nearly all work to a LanroviaPlaybackController built in onCreate
 * from the launch extras, with the layout chosen by the controller's video mode. In channel mode
 * with no channels loaded, media setup waits for the channel list through a one-shot listener,
 * which is removed in onStop and restored in onStart. Playback progress is copied out of the
 * controller on stop and pushed back on the next start, and is also kept in the saved instance
 * state. A failed session extension pauses playback, and onDestroy releases the controller.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import androidx.appcompat.app.AppCompatDelegate
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.widgets.ChannelListFragment
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController.VideoMode
import java.net.HttpURLConnection

class VideoActivity : DataAccessActivity(), ChannelListFragment.ChannelListCallbacks, ChannelMediaHolder.ChannelSetChangedListener {

    private var imageFetcher: ImageFetcher? = null
    private var imageWidth: Int = 0
    private var imageHeight: Int = 0
    /**
     * Progress copied from the controller in onStop and pushed back in onStart.
     */
    private var playerProgress: Int = 0
    /**
     * True from onCreate to the end of the first onStart, so the controller is only resumed on
     * starts that follow a stop.
     */
    private var skipResume: Boolean = false
    /**
     * Extras kept while setup waits for channels; non-null means setup is still pending.
     */
    private var pendingExtras: Bundle? = null
    private var playbackController: LanroviaPlaybackController? = null

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Views exist only here, since setContentView ran in onCreate.
        playbackController?.initViews()
        val extras = intent.extras
        // In channel mode without loaded channels, the channel list is requested and setup is
        // postponed until onChannelsUpdated, and the extras are kept until then.
        if (playbackController?.videoMode == VideoMode.CHANNEL &&
            channelMediaHolder.channelMediaList.isEmpty())
        {
            channelMediaHolder.registerChannelSetChangedListener(this)
            pendingExtras = extras
            EPGService.runFetchChannelData(this)
        } else {
            // VOD and NPTV modes, no mode, or channels already loaded set up at once.
            playbackController?.setupMedia(extras)
        }
    }

    override fun initData() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        skipResume = true
        // Theme and window feature must be set before super.onCreate and the content view, or they
        // are not applied.
        setTheme(R.style.VideoActivityTheme)
        supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        super.onCreate(savedInstanceState)
        imageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        imageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(this, imageWidth, imageHeight)
        imageFetcher?.setUniform(true)

        val extras: Bundle = intent.extras?: Bundle()
        playbackController = LanroviaPlaybackController(this, extras, imageFetcher).apply {
            // The controller's session listener is passed to the activity.
            this@VideoActivity.mSessionManagerListener = sessionManagerListener
        }
        playbackController?.run {
            val videoMode: VideoMode? = videoMode
            if (videoMode != null) {
                when (videoMode) {
                    VideoMode.CHANNEL -> {
                        setContentView(R.layout.activity_video)
                        // Only channel mode listens for program changes; onDestroy unregisters it
                        // whatever the mode.
                        channelMediaHolder.registerProgramSetChangedListener(this)
                    }
                    VideoMode.VOD -> setContentView(R.layout.activity_vod)
                    VideoMode.NPTV -> setContentView(R.layout.activity_nptv)
                }
            } else {
                // Without a mode the channel layout is used, but no program listener is
                // registered.
                setContentView(R.layout.activity_video)
                Log.e(TAG, "Video mode is not set")
            }
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun onDestroy() {
        // Listener removed first, then playback suspended and released; the field is cleared so
        // later callbacks do nothing.
        playbackController?.run {
            channelMediaHolder.unregisterProgramSetChangedListener(this)
            suspend()
            destroy()
        }
        playbackController = null
        super.onDestroy()
    }

    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        when (taskID) {
            R.id.async_task_post_extend_form -> {
                val responseCode = getLastResponseCodeForTask(taskID)
                // Only 403 and 500 answers to the session extend pause playback; other codes and
                // tasks just pass through to super.
                if (responseCode == HttpURLConnection.HTTP_FORBIDDEN || responseCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                    val error = getLastErrorMessageForTask(taskID)
                    Log.w(TAG, "Session extend failed: $error")
                    playbackController?.pause()
                }
            }
        }
        return super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
    }

    override fun onChannelItemSelected(channelMedia: ChannelMedia) {
        playbackController?.openMedia(channelMedia)
    }

    override fun onChannelsUpdated() {
        // This is a one-shot callback, removed so that later channel updates do not set up the
        // media again; the kept extras are dropped, as the setup no longer waits.
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        playbackController?.setupMedia(pendingExtras)
        pendingExtras = null
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        playbackController?.run {
            // The new orientation is set before scaling so the video view is sized for it.
            orientation = newConfig.orientation
            scaleVideoView()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The controller sees every key, but super decides whether the key is consumed.
        playbackController?.onKeyDown(keyCode)
        return super.onKeyDown(keyCode, event)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Called after onStart and before onPostCreate, so the restored progress is only pushed to
        // the controller on a later start.
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState?.run {
            // A recreated activity may have lost the channel list, so it is fetched again.
            if (channelMediaHolder.channelMediaList.isEmpty()) {
                EPGService.runFetchChannelData(this@VideoActivity)
            }
            playerProgress = getInt(ARG_PLAYBACK_POSITION, 0)
            playbackController?.setupVideoMode(savedInstanceState)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(ARG_PLAYBACK_POSITION, playerProgress)
        playbackController?.run {
            // The mode is saved under video_mode only when set.
            videoMode ?.apply {
                outState.putSerializable("video_mode", videoMode)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        setCurrentScreenName("playback")
        playbackController?.run {
            if (!skipResume) {
                // Inside run, playerProgress is the controller's: a value above zero wins, e.g.
                // 5000 replaces a stored 42000, while 0 keeps 42000 and then sends it back to the
                // controller.
                if (playerProgress > 0) this@VideoActivity.playerProgress = playerProgress
                playbackController?.playerProgress = this@VideoActivity.playerProgress
                onResume()
            }
        }
        skipResume = false
        // A setup still waiting for the channels, whose listener onStop removed, waits again, or
        // runs now if the channels came meanwhile.
        if (pendingExtras != null) {
            if (channelMediaHolder.channelMediaList.isEmpty()) channelMediaHolder.registerChannelSetChangedListener(this)
            else onChannelsUpdated()
        }
    }

    override fun onStop() {
        channelMediaHolder.unregisterChannelSetChangedListener(this)
        // Read before onPause and suspend so the position at stop is kept; with no controller it
        // is 0.
        playerProgress = playbackController?.playerProgress ?:0
        playbackController?.run {
            onPause()
            suspend()
        }
        super.onStop()
    }

    companion object {
        private val TAG = VideoActivity::class.java.simpleName
        /**
         * Bundle key for the saved playback progress.
         */
        var ARG_PLAYBACK_POSITION = "playback_position"
    }
}
