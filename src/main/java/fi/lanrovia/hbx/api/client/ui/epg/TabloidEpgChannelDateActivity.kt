/*
 * Shows one date's programme guide as a ViewPager of channels, fed by a CatchupPagerAdapter, and
 * sends taps on programs and recordings to detail screens or to playback. onCreate sets the
 * layout, fixes the date and builds two image fetchers. onPostCreate and onResume call initData
 * when logged in, and that call starts the content and channel fetches and then builds or
 * refreshes the pager. The channel-set listener is registered in onResume and removed in onPause,
 * so onChannelsUpdated only rebuilds the adapter while the screen is resumed. Results from the
 * detail screens come back through onActivityResult, which looks up the channel or program and
 * starts playback.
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

class TabloidEpgChannelDateActivity : DataAccessActivity(), ProgramArrayAdapter.ProgramClickListener, ChannelMediaHolder.ChannelSetChangedListener, ProgramCallbacksHandler.ProgramCallbacks {
    private lateinit var viewPager: ViewPager
    private lateinit var channelImageFetcher: ImageFetcher
    private lateinit var recordingsImageFetcher: ImageFetcher
    private lateinit var epgDate: DateTime
    /**
     * Reset to 0 in onCreate and passed to every adapter this class builds.
     */
    var initialPosition: Int = 0
    /**
     * Stays null until the first adapter is built; onSetupEpgContentDone uses null to choose
     * between building an adapter and keeping the current page.
     */
    private var pagerAdapter: CatchupPagerAdapter? = null
    private var contentTask: AsyncHALContentTask? = null

    /**
     * Opening a bucket does nothing on this screen.
     */
    override fun onOpenBucket(mediaBucket: MediaBucket) {}

    override fun initData() {
        // The spinner is hidden here only when channels are already cached; otherwise it stays on
        // from onCreate.
        if (channelMediaHolder.getChannelMediaList().isNotEmpty()) {
            setShowWaitSpinner(false)
        }
        // Task id 0 is the id that onAsyncHALContentTaskDone receives for this fetch.
        contentTask = AsyncHALContentTask(this, 0)
        val contentUrl: String = getString(R.string.hal_media)
        contentTask!!.execute(HttpClientHelper.getServiceUrl(this), contentUrl)

        EPGService.runFetchChannelData(this)

        // Runs right away, without waiting for either fetch, so the pager is built from whatever
        // channel data is already held; later channel changes arrive through onChannelsUpdated.
        onSetupEpgContentDone()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A sign-in with RESULT_OK reloads all data.
        if (requestCode == DataAccessActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK)
            initData()
        else if (requestCode == PROGRAM_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK) {
            // With a program_index extra, a single program is played; without one, the channel
            // itself is played.
            if (data != null && data.hasExtra("program_index")) {
                try {
                    val item_id = data.getStringExtra("stream_id")
                    // The start time is parsed from the string extra and used as the key for the
                    // channel's program lookup.
                    val startTime = DateTime(data.getStringExtra("program_index"))
                    val channel = channelMediaHolder.getChannelById(item_id)
                    if (channel != null) {
                        // A missing program throws here; the catch below logs it, so no playback
                        // starts.
                        val program = channel!!.getProgram(startTime) ?: throw NullPointerException()
                        playbackStarter.createPlaybackIntent(
                            program!!,
                            R.id.async_task_create_playback_session
                        )
                        val programName = program!!.name
                    }
                } catch (e: NullPointerException) {
                    Log.w(TAG, "Unable to find program")
                }

            } else {
                // On this branch data may be null, and then channelId is null too.
                val channelId = data?.getStringExtra("stream_id")
                val channel = channelMediaHolder.getChannelById(channelId)
                if (channel != null) {
                    playbackStarter.createPlaybackIntent(channel!!)
                }
            }


        }
    }

    /**
     * When the task is not listed in SKIP_NULL_CHECK_TASKS and returns no representation, a toast
     * is shown, the screen closes and false is returned; every other case returns true.
     */
    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
            Toast.makeText(this, R.string.error_server_no_data, Toast.LENGTH_LONG).show()
            finish()
            return false
        } else
            return true

    }

    /**
     * Replaces the adapter on every channel-set change, using the same date and initialPosition.
     * Unlike onSetupEpgContentDone, it does not restore the page the user was on.
     */
    override fun onChannelsUpdated() {
        pagerAdapter = CatchupPagerAdapter(
            supportFragmentManager,
            this,
            recordingsImageFetcher,
            channelImageFetcher,
            epgDate,
            initialPosition,
            this
        )

        viewPager.adapter = pagerAdapter
    }

    /**
     * The adapter already exists by this point, so this only re-applies the current page.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        onSetupEpgContentDone()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The spinner stays on until initData finds cached channels.
        setShowWaitSpinner(true)

        channelMediaHolder.isChannelListLoaded()

        setContentView(R.layout.activity_tabloid_channel_date)

        viewPager = findViewById(R.id.pager) as ViewPager

        val channelImageWidth =
            resources.getDimensionPixelSize(R.dimen.channel_image_width)
        val channelImageHeight =
            resources.getDimensionPixelSize(R.dimen.channel_image_height)

        val recordingSrcHeight = resources.getDimensionPixelSize(
            R.dimen.recording_thumbnail_src_height
        )
        val recordingSrcWidth = resources.getDimensionPixelSize(
            R.dimen.recording_thumbnail_src_width
        )

        // Taken at creation time; onResume compares its day with the current day before reloading.
        epgDate = DateTime()

        // Channel logos are fetched at the channel image dimensions with uniform sizing;
        // recordings use the thumbnail source dimensions.
        channelImageFetcher = ImageFetcherHelper.getImageFetcher(
            this, channelImageWidth.toInt(), channelImageHeight.toInt()
        )
        channelImageFetcher.setUniform(true)
        recordingsImageFetcher = ImageFetcherHelper.getImageFetcher(
            this, recordingSrcWidth.toInt(), recordingSrcHeight.toInt()
        )

        initialPosition = 0
    }

    /**
     * Recordings open RecordingDetailActivity with their resource URI and title. Any other media
     * is cast to ProgramMedia and opens ProgramDetailActivity with its channel id and start
     * millis. Both use PROGRAM_DETAIL_REQUEST_ID, so their results come back through
     * onActivityResult.
     */
    override fun onItemDetailsSelected(v: View, mediaItem: Media) {

        val detaildIntent: Intent
        val extraKey: String
        var extraVal: String?

        if (mediaItem is RecordingProgramMedia) {
            detaildIntent = Intent(this, RecordingDetailActivity::class.java)

            detaildIntent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, mediaItem.resourceHref)

            extraKey = "content_title"
            extraVal = mediaItem.title
        } else {
            detaildIntent = Intent(this, ProgramDetailActivity::class.java)
            val program = mediaItem as ProgramMedia
            detaildIntent.putExtra("stream_id", program.channelId)
            detaildIntent.putExtra("program_index", program.mStartTime.millis)

            extraKey = "media_resource"
            extraVal = mediaItem.resourceHref
        }

        detaildIntent.putExtra(extraKey, extraVal)
        startActivityForResult(detaildIntent, PROGRAM_DETAIL_REQUEST_ID)
    }

    override fun onItemPlay(mediaItem: Media) {
        // Only recordings start playback directly; other media types are ignored.
        if (mediaItem !is RecordingProgramMedia)
            return

        playbackStarter.createPlaybackIntent(
            mediaItem as RecordingProgramMedia,
            R.id.async_task_create_playback_session
        )
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // When enable_menu is false, Up closes the screen with RESULT_CANCELED; otherwise the
            // press is passed to the superclass.
            android.R.id.home -> return if (!resources.getBoolean(R.bool.enable_menu)) {
                this.setResult(Activity.RESULT_CANCELED)
                finish()
                true
            } else {
                super.onOptionsItemSelected(item)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()

        // Paired with the registration in onResume.
        channelMediaHolder.unregisterChannelSetChangedListener(this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // When the user is not logged in, nothing loads here; a successful login result later
        // calls initData from onActivityResult.
        if (isLoggedIn())
            initData()

        // Show or hide the category filters as configured in resources
        try {
            // The container is optional in the layout; when it is absent, nothing changes.
            val categoriesContainer = findViewById<View>(R.id.channel_categories_container) as? View
            if (categoriesContainer != null) {
                if (resources.getBoolean(R.bool.uses_channel_category_filters))
                    categoriesContainer.visibility = View.VISIBLE
                else
                    categoriesContainer.visibility = View.GONE
            }
        } catch (e: IllegalStateException) {
            Log.w(
                TAG,
                "unable to set categories fragment",
                e
            )
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onProgramClick(v: View, program: ProgramMedia, channelId: String) {
        val programIntent = Intent(applicationContext, ProgramDetailActivity::class.java)
        programIntent.putExtra("program_index", program.mStartTime.millis)
        programIntent.putExtra("stream_id", channelId)
        // The detail screen scales up from the bounds of the tapped view.
        startActivityForResult(
            programIntent, PROGRAM_DETAIL_REQUEST_ID,
            ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.width, v.height).toBundle()
        )
    }

    override fun onResume() {
        super.onResume()

        channelMediaHolder.registerChannelSetChangedListener(this)

        // onPostCreate runs before onResume, so a logged-in first launch calls initData twice. A
        // reload happens only while epgDate falls on today. For example, a date set at 23:50 and
        // resumed at 00:10 the next day gives different day starts, so there is no reload and
        // epgDate is kept.
        var now = DateTime()

        if (epgDate.withTimeAtStartOfDay().isEqual(now.withTimeAtStartOfDay())) {
            if (isLoggedIn()) {
                initData()
                // Moving epgDate to the current moment keeps the same-day check tied to this
                // resume.
                epgDate = DateTime()
            }
        }
    }

    fun onSetupEpgContentDone() {
        // -1 means no adapter existed yet, so there is no page to restore.
        var currentItem = -1

        if (pagerAdapter != null) {
            currentItem = viewPager.currentItem
        } else {
            pagerAdapter = CatchupPagerAdapter(
                supportFragmentManager,
                this,
                recordingsImageFetcher,
                channelImageFetcher,
                epgDate,
                initialPosition,
                this
            )

            viewPager.adapter = pagerAdapter
        }

        // Has to be set after setAdapter
        if (currentItem != -1) {
            // Jumps straight to the page without smooth scrolling.
            viewPager.setCurrentItem(currentItem, false)
        }
    }

    companion object {
        private val TAG = TabloidEpgChannelDateActivity::class.java!!.simpleName

        // request code for the program detail screen
        const val PROGRAM_DETAIL_REQUEST_ID = 1

    }
}
