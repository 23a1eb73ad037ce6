package fi.lanrovia.hbx.api.client.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.OrderTerm
import fi.lanrovia.hbx.api.hal.data.filter.RecordSubscriptionTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramCallbacksHandler
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

/**
 * Recordings (MENU_RECORDINGS): the user's recordings, or the list behind the link given in
 * [ARG_CONTENT_DATA_URI] (a bucket or a component's "more"), in a [RecordingsListFragment].
 */
class RecordingsListActivity : DataAccessActivity(), ProgramCallbacksHandler.ProgramCallbacks {
    private var listFragment: RecordingsListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recordings_list)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isLoggedIn()) {
            initData()
        }
    }

    /**
     * Adds the list on the first call; later calls load it again.
     */
    override fun initData() {
        listFragment?.let {
            it.clearData()
            it.init()
            return
        }
        val dataUri = intent.getStringExtra(ARG_CONTENT_DATA_URI)
        val fragment = if (dataUri != null) {
            RecordingsListFragment.newInstance(dataUri, null, false, R.layout.recordings_fragment_list, false, true)
        } else {
            RecordingsListFragment.newInstance(HttpClientHelper.getMediaQueryUrl(this),
                    MediaQueryFilter()
                            .setView(MediaQueryFilter.MediaView.FULL)
                            .addProfile(MediaProfileTerm.RECORDING)
                            .addTerm(RecordSubscriptionTerm.FAVORITE)
                            .addTerm(OrderTerm.LATEST),
                    false, R.layout.recordings_fragment_list, false, true)
        }
        supportFragmentManager.beginTransaction().replace(R.id.recordings_list_container, fragment).commitAllowingStateLoss()
        listFragment = fragment
    }

    override fun onItemDetailsSelected(v: View, mediaItem: Media) {
        val intent = if (mediaItem is RecordingProgramMedia) {
            Intent(this, RecordingDetailActivity::class.java)
                    .putExtra(RecordingDetailFragment.ARG_ITEM_URI, mediaItem.resourceHref)
                    .putExtra(RecordingDetailFragment.ARG_ITEM_TITLE, mediaItem.title)
        } else {
            Intent(this, ProgramDetailActivity::class.java)
                    .putExtra("stream_id", (mediaItem as ProgramMedia).getChannelId())
                    .putExtra("program_index", mediaItem.mStartTime.millis)
                    .putExtra("media_resource", mediaItem.resourceHref)
        }
        startActivityForResult(intent, RECORDING_DETAIL_REQUEST_ID)
    }

    override fun onItemPlay(mediaItem: Media) {
        if (mediaItem is RecordingProgramMedia) {
            playbackStarter.createPlaybackIntent(mediaItem, R.id.async_task_create_playback_session)
        }
    }

    override fun onOpenBucket(mediaBucket: MediaBucket) {
        val settings = Bundle()
        settings.putString("activity_name", mediaBucket.name)
        startActivity(Intent(this, RecordingsListActivity::class.java)
                .putExtra(ARG_CONTENT_DATA_URI, mediaBucket.mediaLink?.href)
                .putExtra("activity_settings_array", settings))
    }

    /**
     * Login (1000) loads the list; a detail screen answering 2000 changed the recordings, so the
     * list is loaded again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK)
                || (requestCode == RECORDING_DETAIL_REQUEST_ID && resultCode == 2000)) {
            initData()
        }
    }

    companion object {
        const val ARG_CONTENT_DATA_URI = "content_data_uri"
        private const val RECORDING_DETAIL_REQUEST_ID = 4
    }
}
