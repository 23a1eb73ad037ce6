/*
 * Hosts the on-now channel grid in fragment_container, starts fetching the data for programs now
 * airing when the initData hook runs, and sets the analytics screen name on each resume.
 */
package fi.lanrovia.hbx.api.client.ui.epg

import android.os.Bundle

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class OnNowActivity : DataAccessActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_tv_list)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val fragment = ComponentOnNow()
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commitAllowingStateLoss()
        // Runs the replace at once, so the fragment exists before onCreate returns.
        supportFragmentManager.executePendingTransactions()
    }

    override fun initData() {
        EPGService.runFetchProgramsNowData(this)
    }

    override fun onSupportNavigateUp(): Boolean {
        val result = super.onSupportNavigateUp()
        // Up navigation always ends this screen with RESULT_CANCELED, but it still returns the
        // superclass's result.
        setResult(RESULT_CANCELED)
        finish()
        return result
    }

    override fun onResume() {
        super.onResume()
        // Analytics.
        this.setCurrentScreenName("Program Guide")
    }
}
