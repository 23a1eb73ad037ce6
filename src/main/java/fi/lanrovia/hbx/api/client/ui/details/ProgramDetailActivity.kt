/*
 * Shows the detail screen for one broadcast program, picked by intent extras that carry a channel
 * id, a start time in epoch milliseconds and a resource string. onCreate looks the program up
 * through channelMediaHolder. If it is found, onCreate shows it in a ProgramMediaDetailFragment
 * and starts an EPG fetch. If it is not found, onCreate only fetches when the channel itself is
 * loaded. The activity registers with the holder, so onProgramsUpdated can retry the lookup later,
 * but only while no program has been shown yet.
 */
package fi.lanrovia.hbx.api.client.ui.details

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import org.joda.time.DateTime

class ProgramDetailActivity : MediaDetailActivity(), ChannelMediaHolder.ProgramSetChangedListener {
    /**
     * Both fetchers are created in onCreate before any showProgram call, and showProgram hands
     * them to each new fragment, so showProgram must not run earlier.
     */
    lateinit var mImageFetcher : ImageFetcher
    lateinit var mBackdropImageFetcher: ImageFetcher
    private var mThumbnailWidth: Int = 0

    private lateinit var mMediaDetailFragment : ProgramMediaDetailFragment
    /**
     * This stays null until showProgram runs, and onProgramsUpdated uses that null to decide
     * whether a late lookup is still needed.
     */
    internal var mProgram : ProgramMedia? = null

    override fun onProgramsUpdated() {
        super.onProgramsUpdated()

        // Once a program has been shown, holder updates no longer rebuild the fragment here. The
        // fragment follows its own channel's changes instead.
        if (mProgram == null) {
            var program : ProgramMedia? = null

            var channel : ChannelMedia? = null
            if (mediaChannelId.isNotEmpty()) {
                channel = channelMediaHolder.getChannelById(mediaChannelId)
            }
            if (channel != null) {
                program = channel.getProgram(mediaProgramStart)
            }

            if (program != null) {
                if (program != mProgram) {
                    // Update fragment.
                    showProgram(program)
                }
            }
        }
    }

    fun showProgram(program: ProgramMedia) {
        // A lookup callback can arrive while the activity is closing, and adding a fragment then
        // would be wasted.
        if (isFinishing) {
            return
        }
        mProgram = program
        // A fresh fragment is built on each call and gets the program together with both image
        // fetchers.
        mMediaDetailFragment = ProgramMediaDetailFragment()
        mMediaDetailFragment.setImageFetcher(program, mImageFetcher, mBackdropImageFetcher)
        // commitAllowingStateLoss lets this run from a data callback after state may already be
        // saved; each call replaces any fragment already in the container.
        supportFragmentManager.beginTransaction()
            .replace(R.id.item_detail_container, mMediaDetailFragment)
            .commitAllowingStateLoss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_detail)
        val toolbar = supportActionBar
        toolbar?.setDisplayHomeAsUpEnabled(true)

        val detailFrame : FrameLayout = findViewById<FrameLayout>(R.id.item_detail_container)

        mThumbnailWidth = resources.getDimensionPixelSize(R.dimen.image_thumbnail_width)
        // Both fetchers are requested with zero sizes, so any sizing is left to
        // ImageFetcherHelper.
        mImageFetcher = ImageFetcherHelper.getImageFetcher(this@ProgramDetailActivity, 0, 0)
        mBackdropImageFetcher = ImageFetcherHelper.getImageFetcher(this@ProgramDetailActivity, 0, 0)

        var program: ProgramMedia? = null

        // Get the intent that started this activity
        var intent : Intent = getIntent()
        var args: Bundle? = intent.extras
        args?.let {
            // Bundle.getLong returns 0 when the key is missing, so a missing start time becomes
            // the epoch instant and will normally match no program.
            mediaProgramStart = DateTime(it.getLong("program_index"))
            mediaChannelId = it.getString("stream_id", "")
            var initialEPGResource: String = it.getString("media_resource", "")
            mediaResource = initialEPGResource
            // Registration happens before the lookup, so a program set that loads later still
            // reaches onProgramsUpdated. Without extras, no registration happens at all.
            channelMediaHolder.registerProgramSetChangedListener(this)

            if (mediaChannelId.isNotEmpty()) {
                val channel : ChannelMedia? = channelMediaHolder.getChannelById(mediaChannelId)
                if (channel != null) {
                    program = channel.getProgram(mediaProgramStart)
                }
            }

            val foundProgram = program
            if (foundProgram == null) {
                Log.w(TAG, "Program was not found in channel lists")

                // With an empty resource nothing is fetched, and the screen waits for
                // onProgramsUpdated to find the program.
                if (mediaResource.isNotEmpty()) {
                    // Fetch the program data only when the channel is loaded.
                    val channel = channelMediaHolder.getChannelById(mediaChannelId)
                    if (channel == null) {
                        Log.e(TAG, "Channel was not loaded for id: ${mediaChannelId}")
                    } else {
                        EPGService.runFetchProgramData(this@ProgramDetailActivity, mediaResource)
                    }
                }
            } else {
                // Update EPG info URI when available.
                mediaResource = foundProgram.getResourceHref()

                var contentResource: String = foundProgram.getResourceHref()
                // A program that has already started and has a recording link is fetched through
                // that link instead. For example, a program that began at 20:00, viewed at 21:00,
                // fetches the recording href, while a program starting at 22:00 fetches its own
                // resource href. mediaResource keeps the program href either way.
                if (foundProgram.hasRecordingLink() && foundProgram.mStartTime.isBefore(DateTime.now())) {
                    contentResource = foundProgram.recordingLink!!.href
                }
                EPGService.runFetchProgramData(this@ProgramDetailActivity, contentResource)
            }
        }

        // The fragment is shown here only if the program was found during onCreate. Otherwise it
        // is shown later by onProgramsUpdated.
        val shownProgram = program
        if (shownProgram != null) {
            showProgram(shownProgram)
            // The view event is sent only on this path, not when the program is shown later
            // through onProgramsUpdated.
            sendViewItemEvent(shownProgram)
        }
    }

    override fun initData() {
        // Program data is loaded in onCreate.
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Program Details")
    }

    companion object {
        private val TAG = ProgramDetailActivity::class.java.simpleName
    }
}
