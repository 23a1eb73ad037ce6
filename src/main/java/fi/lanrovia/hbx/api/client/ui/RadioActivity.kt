/*
 * Shows a list of radio channels from a HAL service and plays the one the user picks. onCreate
 * sets up the layout, image fetcher, channel fragment and views, then takes one of two paths. If
 * the intent carries a data URI, it starts the channel-list task (ID 0) directly. Otherwise it
 * fetches the service root first (task ID 1) and uses that root's query-form link to start task 0
 * with a radio filter. Results for both tasks come back through onAsyncHALContentTaskDone, which
 * wires the first page into RadioFragment and refreshes on later pages. Picking an item loads its
 * playback URI into the player, which the play/pause button then toggles.
 */
package fi.lanrovia.hbx.api.client.ui

import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.LayoutRes
import androidx.lifecycle.coroutineScope

import com.google.android.displaybitmaps.util.ImageFetcher
import com.theoryinpractise.halbuilder.api.Link
import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTaskBase
import fi.lanrovia.hbx.api.hal.tasks.HalAPI
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.transform.GenericTransformFactory
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.mediaplayer.LanroviaMediaPlayer
import fi.lanrovia.hbx.mediaplayer.util.PlayerHelper

import kotlinx.coroutines.async

/**
 * Implements RadioFragment.Callbacks to receive channel selections and View.OnClickListener for
 * the play/pause button.
 */
class RadioActivity : DataAccessActivity(), RadioFragment.Callbacks, View.OnClickListener {
    /**
     * Channel image size in pixels, read from dimension resources in onCreate and used to size the
     * image fetcher.
     */
    private var channelImageWidth = 0
    private var channelImageHeight = 0
    private var imageFetcher: ImageFetcher? = null
    /**
     * Set only when the intent supplies ARG_CONTENT_DATA_URI.
     */
    private var contentDataUri: String? = null
    /**
     * Taken from the first channel page; once set, it is not overwritten by later pages.
     */
    private var queryFormLink: Link? = null
    private var channelTask: RRAsyncHALContentTask? = null
    /**
     * Counts channel pages delivered by task 0; when it reaches 20, paging is turned off.
     */
    private var pageCount = 0
    private var contentAdapter: ChannelMediaRVAdapter? = null
    private var mediaPlayer: LanroviaMediaPlayer? = null
    private var channelNameView: TextView? = null
    private var channelLogoView: ImageView? = null
    private var playPauseButton: ImageView? = null

    /**
     * Task ID 1 fetches the service root; its result is handled in the `1` branch of
     * onAsyncHALContentTaskDone, which starts the filtered channel load.
     */
    fun init() {
        AsyncHALContentTask(
            this,
            1
        )
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media))
    }

    /**
     * Creates the activity.
     *
     * Sets up the image fetcher and [RadioFragment], and starts pulling the
     * data from the server.
     * @param savedInstanceState The bundle containing the saved state. Not used here.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = intent

        // Callers may swap in their own layout through ARG_CONTENT_VIEW; it must still contain the
        // view IDs looked up below.
        @LayoutRes val contentViewId: Int
        val extras = intent.extras
        contentViewId = if (extras != null && extras.containsKey(ARG_CONTENT_VIEW)) {
            extras.getInt(ARG_CONTENT_VIEW)
        } else {
            R.layout.activity_radio_view
        }
        setContentView(contentViewId)

        channelImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        channelImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        imageFetcher = ImageFetcherHelper.getImageFetcher(this, channelImageWidth, channelImageHeight)

        // The fragment is only added when the activity is not already finishing and none was
        // restored after recreation; pending transactions run at once so the fragment exists before
        // data arrives.
        if (!isFinishing && savedInstanceState == null) {
            val fragment: RadioFragment
            fragment = RadioFragment.newInstance(true, R.layout.radio_fragment_list)
            supportFragmentManager.beginTransaction()
                .add(R.id.radio_channels_container, fragment)
                .commit()
            supportFragmentManager.executePendingTransactions()
        }
        channelNameView = findViewById<View>(R.id.tv_channel) as TextView
        channelLogoView = findViewById<View>(R.id.iv_channel_logo) as ImageView
        // A layout without the button gets a detached ImageView, so the later calls on it have no
        // visible effect.
        playPauseButton = findViewById<View>(R.id.iv_play_pause) as ImageView? ?: ImageView(this)
        playPauseButton?.setOnClickListener(this)
        // The button stays hidden until playChannel has given the player a URI.
        playPauseButton?.visibility = View.INVISIBLE

        if (extras != null && extras.containsKey(ARG_CONTENT_DATA_URI)) {
            contentDataUri = extras.getString(ARG_CONTENT_DATA_URI)
            init(contentDataUri)
        } else {
            init()
        }
        mediaPlayer = PlayerHelper.createRadioPlayer(this)
    }

    /**
     * Returns without change when there is no playback link or its href is null. Setting the URI
     * only loads the stream; the button then lets the user start it through onClick.
     */
    fun playChannel(media: ChannelMedia) {
        val playbackUri: Link = media.playbackUrl ?: return
        if (playbackUri.href == null) {
            Log.w(LOG_TAG, "playbackUri href was null:")
            return
        }
        mediaPlayer?.setVideoURI(Uri.parse(playbackUri.href))
        playPauseButton?.visibility = View.VISIBLE
    }

    /**
     * Follows the channel's resource link to fetch the full HAL resource and rebuilds a
     * ChannelMedia from it. Returns null when there is no resource link or no representation came
     * back.
     */
    suspend fun fetchChannelMedia(_media: ChannelMedia): ChannelMedia? {
        val link = _media.resourceLink ?: return null
        val data = HalAPI.getHal(this, link.href)
        return data.responseRR?.let { HalObjectInstantiator.getObjectFromReadableRepresentation(it) } as ChannelMedia?
    }

    @JvmOverloads
    fun init(dataUri: String?, filter: MediaQueryFilter? = null) {
        channelTask = RRAsyncHALContentTask(
            ChannelMediaRVAdapter::class.java, this,
            MediaLayoutSelector(R.layout.channel_item_radio_ref),
            GenericTransformFactory(this).getListTransformForClass(
                ChannelMedia::class.java
            ),
            0
        )
        if (channelTask != null) {
            channelTask?.setImageFetcher(imageFetcher)
            if (filter != null)
                channelTask?.setFilter(filter)
            channelTask?.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataUri)
        }
    }

    override fun initData() {
        init()
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?
    ): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        // If the result is null and this task doesn't expect null, show an
        // error and exit.
        if (!AsyncHALContentTaskBase.SKIP_NULL_CHECK_TASKS.contains(taskID) && resultingRR == null) {
            Toast.makeText(
                this,
                StringService.getText(this, R.string.error_server_no_data),
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return false
        }
        when (taskID) {
            0 -> {
                // The cast relies on the fragment added in onCreate, or the one restored after
                // recreation, being in the container.
                val fragment = supportFragmentManager.findFragmentById(R.id.radio_channels_container) as RadioFragment
                when {
                    // Later pages land in the adapter that is already attached, so only a refresh
                    // is needed. For example, the first page sets pageCount to 1, and nineteen
                    // more pages raise it to 20; the load task is then cleared so the fragment
                    // requests no more pages.
                    pageCount > 0 -> {
                        contentAdapter?.notifyDataSetChanged()
                        ++pageCount
                        if (pageCount >= 20) {
                            fragment.setLoadTask(null)
                        }
                    }
                    pageCount == 0 -> {
                        ++pageCount
                        contentAdapter = result as ChannelMediaRVAdapter?
                        fragment.setContentAdapter(contentAdapter)
                        // Handing over the running task lets the fragment ask it for further
                        // pages.
                        fragment.setLoadTask(getTaskObjectForId(taskID) as? RRAsyncHALContentTask)
                        if (queryFormLink == null) {
                            queryFormLink = resultingRR?.getLinkByRel(getString(R.string.xrtv_query_form))
                        }
                    }
                }
            }
            1 -> {
                // If the root has no query-form link, no channel list is loaded.
                resultingRR?.getLinkByRel(getString(R.string.xrtv_query_form))?.let {
                    // Asks for full channel items of radio type; results tied to this player are
                    // preferred but not required.
                    val filter = MediaQueryFilter()
                    filter.setView(MediaQueryFilter.MediaView.FULL)
                        .addProfile(MediaProfileTerm.CHANNEL)
                        .setChannelTypeTerm("radio", "must")
                        .setPlayerTerm("__this__", "should")
                    init(it.href, filter)
                }
            }
        }
        return true
    }

    override fun onItemSelected(_media: Media) {
        // Assumes the fragment only reports ChannelMedia items.
        val media = _media as ChannelMedia
        channelNameView?.text = media.name
        imageFetcher?.loadImage(media.channelLogoUri, channelLogoView)
        // List items may lack a playback URI; in that case the full resource is fetched first.
        if (media.hasPlaybackUri())
            playChannel(media)
        else {
            // The coroutine is tied to the activity lifecycle, so it is cancelled if the activity
            // is destroyed before the fetch finishes.
            lifecycle.coroutineScope.async {
                val fetched = fetchChannelMedia(media)
                if (fetched != null)
                    playChannel(fetched)
            }
        }
    }

    override fun onClick(v: View) {
        // Does nothing when there is no player. The icon shows the action the next click will
        // take.
        mediaPlayer?.run {
            if (isPlaying) {
                suspend()
                playPauseButton?.setImageResource(R.drawable.selector_btn_play)
            } else {
                openVideo()
                playPauseButton?.setImageResource(R.drawable.selector_btn_pause)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen under the name "Radio" each time the activity resumes.
        setCurrentScreenName("Radio")
    }

    override fun onDestroy() {
        // The player is released before the base class tears down and is then set to null, so a
        // later click does nothing.
        mediaPlayer?.release(true)
        mediaPlayer = null
        super.onDestroy()
    }

    companion object {
        private val LOG_TAG = RadioActivity::class.java.simpleName
        /**
         * Argument to specify the layout for the activity content.
         */
        const val ARG_CONTENT_VIEW = "content_view"
        /**
         * A string extra naming the channel-list URI to load directly, which skips the
         * service-root lookup.
         */
        const val ARG_CONTENT_DATA_URI = "content_data_uri"
    }
}
