/*
 * Runs a media search screen. A query arrives from a search intent or from doSearchQuery and is
 * stored, and initData fetches the service's media root. When that fetch reports back, the root's
 * query link and the stored query are handed to a SearchPagerAdapter on the view pager. If the
 * root fails to load, the activity shows a network error and closes. Item callbacks from the
 * result pages open detail screens or recording lists, or start playback.
 */
package fi.lanrovia.hbx.api.client.ui.search

import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.SearchPagerAdapter
import fi.lanrovia.hbx.api.client.ui.RecordingsListActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.vod.MediaGridFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

/**
 * The activity itself is handed to the pager adapter to receive the result pages' item callbacks.
 */
class SearchActivity : DataAccessActivity(), MediaSearchQueryHandler, ProgramCallbacksHandler.ProgramCallbacks, MediaGridFragment.Callbacks {
    private var viewPager: ViewPager? = null
    /**
     * Holds the last query and is reused by every fetch; it stays empty until a query arrives.
     */
    private var mQuery: String = ""
    /**
     * Each new query restarts the whole flow from the media root fetch, which ends with a new
     * adapter.
     */
    override fun doSearchQuery(query: String) {
        mQuery = query
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        // The pager has no adapter until the root fetch succeeds and carries a query link;
        // onCreate must run before that result, which relies on viewPager.
        viewPager = findViewById<View>(fi.lanrovia.breedbandhelmond.R.id.pager) as ViewPager
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Search")
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Lets a search intent delivered to an already running instance run a new search.
        handleIntent(intent)
    }

    /**
     * Intents with any other action are passed only to the base class.
     */
    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
        if (Intent.ACTION_SEARCH == intent.action) {
            // getStringExtra returns null when the extra is missing; an empty query is used
            // then.
            mQuery = intent.getStringExtra("query") ?: ""
            initData()
        }
    }

    override fun initData() {
        sendSearchEvent(mQuery)
        // The task id routes the result back to onAsyncHALContentTaskDone below; the service URL
        // and the media path go to the task as two separate arguments.
        val task = AsyncHALContentTask(this, R.id.async_task_media_base)
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                HttpClientHelper.getServiceUrl(this),
                getString(R.string.hal_media)
        )
    }

    override fun onAsyncHALContentTaskDone(taskID: Int, result: ReadableRepresentationAdapter?, resultingRR: ReadableRepresentation?): Boolean {
        super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        // If media and/or program information was not loaded, we will display error and exit the activity
        if (resultingRR == null && taskID == R.id.async_task_media_base) {
            Toast.makeText(this, StringService.getText(this, R.string.error_no_network_connection), Toast.LENGTH_SHORT)
                    .show()
            finish()
            return false
        }
        // Only the media root task is handled here. A root without a query link, or a link without
        // an href, leaves the pager unchanged and shows no error.
        when (taskID) {
            R.id.async_task_media_base -> if (resultingRR != null) {
                val queryLink = resultingRR.getLinkByRel(getString(R.string.xrtv_query))
                if (queryLink != null) {
                    val queryHref = queryLink.href
                    if (queryHref != null) {
                        // Each successful root fetch sets a new adapter built from the current
                        // mQuery, with the activity passed as both callback arguments.
                        viewPager!!.adapter = SearchPagerAdapter(
                                supportFragmentManager, this,
                                queryHref,
                                mQuery,
                                this, this)
                    }
                }
            }
        }
        return false
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)
        SearchUtil.SetupSearch(this, menu)
        return super.onCreateOptionsMenu(menu)
    }

    // Extract properties and launch activity
    override fun onItemDetailsSelected(v: View, mediaItem: Media) {
        val detailIntent: Intent
        val extraKey: String
        var extraValue: String? = null
        // Recordings open the recording detail screen keyed by their resource href, with the title
        // as "content_title". Any other item is cast to ProgramMedia, so only those two types may
        // be passed. It opens the program detail screen with its start time in milliseconds as
        // "program_index", its resource href, and its channel id as "stream_id".
        if (mediaItem is RecordingProgramMedia) {
            detailIntent = Intent(this, RecordingDetailActivity::class.java)
            detailIntent.putExtra(RecordingDetailFragment.ARG_ITEM_URI, mediaItem.resourceHref)
            extraKey = "content_title"
            extraValue = mediaItem.title
        } else {
            detailIntent = Intent(this, ProgramDetailActivity::class.java)
            detailIntent.putExtra("program_index", (mediaItem as ProgramMedia).mStartTime.millis)
            detailIntent.putExtra("media_resource", mediaItem.resourceHref)
            extraKey = "stream_id"
            extraValue = mediaItem.channelId
        }
        detailIntent.putExtra(extraKey, extraValue)
        // Both detail screens are started with the same request code.
        startActivityForResult(detailIntent, PROGRAM_DETAIL_REQUEST_ID)
    }

    override fun onItemDetailsSelected(mediaItem: Media) {
        mediaItem.name
    }

    override fun onOpenBucket(mediaBucket: MediaBucket) {
        mediaBucket.name
        val detailIntent = Intent(this, RecordingsListActivity::class.java)
        // The bucket must have a media link, since its href is read without a null check.
        detailIntent.putExtra(RecordingsListActivity.Companion.ARG_CONTENT_DATA_URI, mediaBucket.mediaLink!!.href)
        startActivity(detailIntent)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val handled: Boolean
        // The home/up button simply closes the activity.
        if (item.itemId == android.R.id.home) {
            finish()
            handled = true
        } else {
            handled = super.onOptionsItemSelected(item)
        }
        return handled
    }

    override fun onItemPlay(mediaItem: Media) {
        // Only recordings can be played from the search results; other media types are ignored
        // without feedback.
        if (mediaItem !is RecordingProgramMedia) {
            return
        }
        playbackStarter.createPlaybackIntent(mediaItem, R.id.async_task_create_playback_session)
    }

    companion object {
        private val logTag = SearchActivity::class.java.simpleName
        /**
         * Request code used when starting either detail screen from onItemDetailsSelected.
         */
        const val PROGRAM_DETAIL_REQUEST_ID = 1
    }
}
