package fi.lanrovia.hbx.api.client.ui.details

import android.os.Bundle
import fi.lanrovia.hbx.api.client.R

class RecordingDetailActivity : MediaDetailActivity(), MediaDetailFragment.MediaDetailControlsCallbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item_detail)

        // Show the Up button in the action bar.
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // savedInstanceState is non-null when there is fragment state
        // saved from previous configurations of this activity
        // (e.g. when rotating the screen from portrait to landscape).
        // In this case, the fragment will automatically be re-added
        // to its container so we don't need to manually add it.
        if (savedInstanceState == null) {

            // Create the detail fragment and add it to the activity using a fragment transaction.
            val arguments = Bundle()
            // The item URI is copied into the fragment arguments and also kept as mediaResource
            // for the activity.
            if (intent.hasExtra(RecordingDetailFragment.ARG_ITEM_URI)) {
                var content_uri : String = with(intent) {
                    getStringExtra(RecordingDetailFragment.ARG_ITEM_URI)
                }
                mediaResource = content_uri
                arguments.putString(RecordingDetailFragment.ARG_ITEM_URI,
                    intent.getStringExtra(RecordingDetailFragment.ARG_ITEM_URI))
            }
            // A missing title is left out of the arguments, not passed as null.
            if (intent.hasExtra("content_title")) {
                arguments.putString("content_title",
                    intent.getStringExtra("content_title"))
            }

            val fragment = RecordingDetailFragment()
            fragment.arguments = arguments
            supportFragmentManager.beginTransaction()
                .add(R.id.item_detail_container, fragment)
                .commitAllowingStateLoss()
            // Runs the add at once so the fragment exists before onCreate returns.
            supportFragmentManager.executePendingTransactions()
        }
    }

    override fun initData() {
        // Nothing to do here.
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Recording Details")
    }

    companion object {
        private val TAG = RecordingDetailActivity::class.java.simpleName
    }
}
