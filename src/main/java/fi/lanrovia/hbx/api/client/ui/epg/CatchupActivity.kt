/*
 * Shows catch-up content as pages in a ViewPager, fed by a CatchupPagerAdapter that gets two image
 * fetchers, the last update date and a mode value. onCreate builds the pager and fetchers.
 * onPostCreate calls initData when logged in, which starts a HAL content request, asks EPGService
 * for channel data and makes sure an adapter exists. Channel-set change events rebuild the
 * adapter, but only between onResume and onPause, where the listener is registered and
 * unregistered. Clicks open detail screens for a result, and onActivityResult turns that result
 * into playback of a program or a channel.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.viewpager.widget.ViewPager
import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.ReadableRepresentation
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.CatchupPagerAdapter
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import org.joda.time.DateTime

open class CatchupActivity : DataAccessActivity(),
        ProgramArrayAdapter.ProgramClickListener,
        ChannelMediaHolder.ChannelSetChangedListener,
        ProgramCallbacksHandler.ProgramCallbacks {

    companion object {
        private val TAG = CatchupActivity::class.java.simpleName
        /**
         * Request code shared by program and recording detail screens; onActivityResult acts on it
         * only when the result is RESULT_OK.
         */
        const val PROGRAM_DETAIL_REQUEST_ID = 1
    }

    private lateinit var mChannelImageFetcher : ImageFetcher
    private lateinit var mRecordingsImageFetcher : ImageFetcher

    lateinit var mPager: ViewPager
    private var mPagerAdapter: CatchupPagerAdapter? = null
    /**
     * Starts at 0 and is set to 1 at the end of onCreate, so every adapter built afterwards
     * receives 1.
     */
    var mMode = 0
    /**
     * Passed into each new adapter and compared by calendar day in onResume to decide whether data
     * is reloaded.
     */
    private var mLastUpdateDate = DateTime.now()

    private var mContentTask: AsyncHALContentTask? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWaitSpinner(true)
        channelMediaHolder.isChannelListLoaded()
        setContentView(R.layout.activity_catchup)
        mPager = findViewById(R.id.pager) as ViewPager
        val epgImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val epgImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        val recordingImageWidth = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_height)
        val recordingImageHeight = resources.getDimensionPixelSize(R.dimen.recording_thumbnail_src_width)
        mChannelImageFetcher = ImageFetcherHelper.getImageFetcher(this, epgImageWidth, epgImageHeight)
        mChannelImageFetcher.setUniform(true)
        mRecordingsImageFetcher = ImageFetcherHelper.getImageFetcher(this, recordingImageHeight, recordingImageWidth)
        mMode = 1
    }

    /**
     * Hides the wait spinner only if channels are already in the holder; with an empty list the
     * spinner set in onCreate stays up.
     */
    override fun initData() {
        if (channelMediaHolder.getChannelMediaList().isNotEmpty()) {
            setShowWaitSpinner(false)
        }
        // The 0 given here is the taskID that onAsyncHALContentTaskDone receives for this request.
        mContentTask = AsyncHALContentTask(this, 0)
        mContentTask?.execute(HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media))

        EPGService.runFetchChannelData(this)

        // Builds the adapter at once even before channel data arrives; onChannelsUpdated later
        // replaces it with a fresh one.
        onSetupEpgContentDone()
    }

    /**
     * Returns false after showing a toast and closing the activity when the representation is
     * null, unless the task ID is in the skip set; for example task 0 with no data ends the
     * screen, while a skipped ID with null data returns true.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)
        val ret = if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
            Toast.makeText(this, R.string.error_server_no_data, Toast.LENGTH_LONG).show()
            finish()
            false
        } else {
            true
        }
        return ret
    }

    /**
     * Replaces the adapter outright on every channel-set change, so the pager is not told to keep
     * its current page here.
     */
    override fun onChannelsUpdated() {
        mPagerAdapter = CatchupPagerAdapter(supportFragmentManager, this, mRecordingsImageFetcher, mChannelImageFetcher, mLastUpdateDate, mMode, this)
        mPager.setAdapter(mPagerAdapter)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onSetupEpgContentDone()
    }

    /**
     * With an adapter present it re-applies the current page without animation, e.g. page 3 stays
     * page 3 after a configuration change; with none it creates one, and the -1 marker skips
     * positioning.
     */
    fun onSetupEpgContentDone() {
        val todayIndex: Int

        if (mPagerAdapter != null) {
            todayIndex = mPager.currentItem
        } else {

            todayIndex = -1

            mPagerAdapter = CatchupPagerAdapter(supportFragmentManager, this, mRecordingsImageFetcher, mChannelImageFetcher, mLastUpdateDate, mMode, this)
            mPager.setAdapter(mPagerAdapter)
        }

        if (todayIndex != -1) {
            mPager.setCurrentItem(todayIndex, false)
        }
    }

    /**
     * Only recordings start playback from here; any other Media item is ignored.
     */
    override fun onItemPlay(mediaItem: Media) {
            if (mediaItem is RecordingProgramMedia) {

                playbackStarter.createPlaybackIntent(mediaItem, R.id.async_task_create_playback_session)
            }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onProgramClick(v: View, program: ProgramMedia, channelId: String) {
        val intent = Intent(applicationContext, ProgramDetailActivity::class.java)
        intent.putExtra("program_index", program.mStartTime.millis)
        intent.putExtra("stream_id", channelId)

        val options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.width, v.height)
        startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID, options.toBundle())

    }

    /**
     * Recordings open the recording detail screen with their resource link and title; every other
     * item is cast to ProgramMedia, so callers must pass only those two kinds.
     */
    override fun onItemDetailsSelected(v: View, mediaItem: Media) {

            var intent = if (mediaItem is RecordingProgramMedia) {
                val tmpIntent = Intent(this, RecordingDetailActivity::class.java)
                tmpIntent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, (mediaItem as RecordingProgramMedia).resourceHref)
                tmpIntent.putExtra("content_title", (mediaItem as RecordingProgramMedia).title)
                tmpIntent
            } else {
                val tmpIntent = Intent(this, ProgramDetailActivity::class.java)
                tmpIntent.putExtra("stream_id", (mediaItem as ProgramMedia).getChannelId())
                tmpIntent.putExtra("program_index", mediaItem.mStartTime.millis)
                tmpIntent.putExtra("media_resource", mediaItem.resourceHref)
                tmpIntent
            }
            startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID)
    }

    /**
     * Bucket opening has no effect on this screen.
     */
    override fun onOpenBucket(mediaBucket: MediaBucket) {

    }

    public override fun onPause() {
        super.onPause()
        // After this, onChannelsUpdated is not called until onResume registers the listener again.
        channelMediaHolder.unregisterChannelSetChangedListener(this)
    }

    public override fun onResume() {
        super.onResume()

        setCurrentScreenName("Catchup")

        channelMediaHolder.registerChannelSetChangedListener(this)

        // initData runs again on resume only once the last update falls on an earlier calendar day
        // than now, then the timestamp moves forward so the adapter gets the newer date.
        if (!mLastUpdateDate.withTimeAtStartOfDay().isEqual(DateTime().withTimeAtStartOfDay()) && isLoggedIn()) {
            initData()
            mLastUpdateDate = DateTime.now()
        }
    }

    /**
     * When not logged in, no data is loaded here; a successful login result in onActivityResult
     * calls initData instead.
     */
    public override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isLoggedIn()) {
            initData()
        }

        try {
            // The safe cast and let make the visibility step a no-op when the layout has no
            // category container.
            val categoryContainerView = findViewById<View>(R.id.channel_categories_container) as? View
            categoryContainerView?.let {
                // A resource flag decides whether the category filters are shown or removed from
                // the layout.
                if (resources.getBoolean(R.bool.uses_channel_category_filters)) {
                    it.visibility = View.VISIBLE
                } else {
                    it.visibility = View.GONE
                }
            }
        } catch (e: IllegalStateException) {
            // The failure is only logged, so the screen keeps working without the categories area.
            Log.w(TAG, "unable to set categories fragment", e)
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // With the menu enabled the home button goes to the superclass; otherwise the screen
            // closes with RESULT_CANCELED.
            android.R.id.home -> {
                if (resources.getBoolean(R.bool.enable_menu)) {
                    return super.onOptionsItemSelected(item)
                } else {
                    setResult(RESULT_CANCELED)
                    finish()
                    return true
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }

    }

    /**
     * A successful login reloads data; a successful detail result starts playback of either a
     * program or a whole channel, depending on whether "program_index" is present.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == DataAccessActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
            initData()
        } else if (requestCode == PROGRAM_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK) {

            // This NullPointerException is thrown before the try block, so it is not caught by the
            // handler below.
            if (data == null) { throw NullPointerException() }

            if (data.hasExtra("program_index")) {
                try {
                    val channelId = data.getStringExtra("stream_id")
                    // Here the start time is read back as a string and parsed into a DateTime,
                    // which is then used to find the program on its channel.
                    val programIndex = DateTime(data.getStringExtra("program_index"))

                    val channel = channelMediaHolder.getChannelById(channelId)

                    // A missing channel or program is signalled by throwing NullPointerException,
                    // which the catch below turns into a log warning with no playback.
                    if (channel == null) {
                        throw NullPointerException()
                    }
                    val program = channel.getProgram(programIndex)
                    if (program == null) {
                        throw NullPointerException()
                    }
                    playbackStarter.createPlaybackIntent(program, R.id.async_task_create_playback_session)

                    program.name

                } catch (e: NullPointerException) {

                    Log.w(TAG, "Unable to find program")

                }
            } else {
                // Without a program index the whole channel is played, and nothing happens if the
                // channel ID is unknown.
                val channelId = data.getStringExtra("stream_id")
                val channel = channelMediaHolder.getChannelById(channelId)
                if (channel != null) {

                    playbackStarter.createPlaybackIntent(channel)
                }
            }

        }

    }

}
