/*
 * Main component screen: shows a ComponentFragment built from the inherited component list and
 * starts an AsyncHALContentTask for the media content. Loading starts in onPostCreate only when
 * logged in, again after a successful sign-in result, and on every new intent. A new intent first
 * re-handles the intent and rebuilds the fragment. initData also asks the current
 * ComponentFragment to fetch its own initial data.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity

class ComponentActivity : DataAccessActivity() {

    /**
     * Holds the last ComponentFragment placed by showComponents, so initData can ask it to load.
     */
    private var currentFragment: Fragment? = null

    /**
     * The task loading content data from remote server
     */
    private var contentTask: AsyncHALContentTask? = null


    private fun showComponents() {
        // Without a component list nothing is shown; an empty list keeps whatever fragment is
        // already in the container.
        val components = mComponents ?: return

        if (!components.isEmpty()) {
            val fragment = ComponentFragment.newInstance(components)
            // commitAllowingStateLoss lets the swap go through even if it is called after the
            // activity state has been saved.
            supportFragmentManager.beginTransaction().replace(R.id.fragment_widget_container, fragment).commitAllowingStateLoss()
            currentFragment = fragment
        }

        // Runs the replace at once, so the new fragment is attached before initData calls init on
        // it.
        supportFragmentManager.executePendingTransactions()
    }

    override fun handleIntent(intent: Intent) {
        super.handleIntent(intent)
    }


    /** Fetch the data in background  */
    override fun initData() {
        // A new task is created on each call and replaces the reference to any earlier one.
        contentTask = AsyncHALContentTask(this, CONTENT_TASK_ID)

        contentTask?.execute(HttpClientHelper.getServiceUrl(this), getString(R.string.hal_media))

        //fetch initial data to component fragment
        (currentFragment as? ComponentFragment)?.init()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {

            // A sign-in with RESULT_OK reloads the content.
            DataAccessActivity.REQUEST_CODE_LOGIN ->
                if (resultCode == RESULT_OK) {
                    this.initData()
                }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The overlay feature must be requested before super.onCreate and setContentView, since
        // window features cannot be added once content is set.
        val useFadein = resources.getBoolean(R.bool.uses_fadein_actionbar)
        if (useFadein) {
            supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)
        }
        super.onCreate(savedInstanceState)

        // With casting enabled but no cast context, a finishing layout is shown instead of the
        // components.
        if (!resources.getBoolean(R.bool.enable_cast) || mCastContext != null) {
            setShowWaitSpinner(true)
            setContentView(R.layout.activity_main)

            showComponents()

        } else
            setContentView(R.layout.activity_main_finishing)


        val customActionBar = this.getCustomActionBar()
        // Scroll fade is set up only when the layout contains the observable scroll view.
        if (customActionBar != null && findViewById<View>(R.id.observableScrollView) != null) {
            val scrollView = findViewById<View>(R.id.observableScrollView)
            customActionBar.setUpScrollFade(scrollView, R.id.observableScrollView)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.search_menu, menu)

        SearchUtil.SetupSearch(this, menu)

        return super.onCreateOptionsMenu(menu)
    }


    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        this.handleIntent(intent)

        this.showComponents()

        this.initData()
    }




    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        if (isLoggedIn)
            initData()
    }



    public override fun onResume() {
        super.onResume()

        setCurrentScreenName("Component")
    }



    companion object {

        private val TAG = ComponentActivity::class.java.simpleName

        /** Identification of the [AsyncHALContentTask] to fetch the contents of the main page  */
        private const val CONTENT_TASK_ID = 0

    }


}
