/*
 * Home screen that loads the service's media document and then initialises whichever content
 * fragment it created. onCreate picks a finishing layout when casting is enabled but no cast
 * context exists; otherwise it uses the main layout with a component widget fragment when
 * components exist, or a list menu fragment when they don't. initData starts an
 * AsyncHALContentTask with id 0, both after creation when logged in and after a successful login
 * result. When that task reports success, the "now" programme data fetch starts and the created
 * fragment is initialised. Swipe refresh starts disabled, and its listener only redraws the widget
 * fragment through the custom action bar.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.View

import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.theoryinpractise.halbuilder.api.ReadableRepresentation

import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.widgets.ComponentFragment
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.SearchUtil
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.tasks.AsyncHALContentTask
import fi.lanrovia.hbx.api.hal.tasks.ReadableRepresentationAdapter
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment

class HomeActivity : DataAccessActivity() {

    /**
     * At most one of these two fields is set, and neither is set on the finishing layout, where
     * the init calls in onAsyncHALContentTaskDone do nothing.
     */
    private var listFragment: Fragment? = null
    private var mWidgetContainerFragment: Fragment? = null
    /**
     * Each initData call replaces this reference with a new task.
     */
    private var contentTask: AsyncHALContentTask? = null

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)

        // Without a login nothing loads here; onActivityResult starts the load once login returns
        // OK.
        if (isLoggedIn())
            initData()
    }

    override fun handleIntent(intent: Intent) {
        // Clears the title before the base class processes the intent.
        setTitle("")
        super.handleIntent(intent)
    }

    override fun initData() {
        // Id 0 is the value onAsyncHALContentTaskDone checks before reacting.
        contentTask = AsyncHALContentTask(this, 0).apply {
            execute(
                HttpClientHelper.getServiceUrl(this@HomeActivity),
                getString(R.string.hal_media)
            )
        }
    }

    companion object {
        private val TAG: String = HomeActivity::class.java.simpleName

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window features must be requested before content is set, so this has to come before
        // super.onCreate and setContentView.
        if (resources.getBoolean(R.bool.uses_fadein_actionbar))
            supportRequestWindowFeature(AppCompatDelegate.FEATURE_SUPPORT_ACTION_BAR_OVERLAY)

        super.onCreate(savedInstanceState)

        if (resources.getBoolean(R.bool.enable_cast) && getMCastContext() == null) {
            setContentView(R.layout.activity_main_finishing)
        } else {
            setShowWaitSpinner(true)
            setContentView(R.layout.activity_main)
            val components = getMComponents()
            if (components != null) {
                val widgetFragment = ComponentFragment.newInstance(components)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_widget_container, widgetFragment)
                    .commitAllowingStateLoss()
                mWidgetContainerFragment = widgetFragment
            } else {
                val fragment = HListMenuFragment.newInstance()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commitAllowingStateLoss()
                listFragment = fragment
            }
            // Applies the committed replace at once, so the fragment is attached before the action
            // bar and refresh setup below look up views.
            supportFragmentManager.executePendingTransactions()
        }

        val customActionBar = getCustomActionBar()
        if (customActionBar != null) {
            // Each scroll and refresh hook is wired only if the inflated layout contains that
            // view.
            if (findViewById<View>(R.id.observableScrollView) != null) {
                val scrollView = findViewById<View>(R.id.observableScrollView)
                customActionBar.setUpScrollFade(scrollView, R.id.observableScrollView)
            }

            if (findViewById<View>(R.id.refresh_layout) != null) {
                val refreshLayout = findViewById<View>(R.id.refresh_layout)
                customActionBar.setUpSwipeRefresh(refreshLayout, R.id.refresh_layout)
            }
        }

        // The safe cast gives null when the view is missing or is not a SwipeRefreshLayout, and
        // the block below is then skipped.
        setSwipeRefreshLayout(findViewById<View>(R.id.refresh_layout) as? SwipeRefreshLayout)

        getSwipeRefreshLayout()?.apply {
            // Nothing in this class enables it again.
            this.isEnabled = false
            this.setOnRefreshListener {
                Log.i(TAG, "Refreshing")
                // With the list menu fragment this field is null, so a refresh does nothing.
                this@HomeActivity.mWidgetContainerFragment?.let {
                    val actionBar = getCustomActionBar()
                    if (actionBar != null)
                        actionBar.refreshView(it)
                }

            }
        }
    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Home")
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.search_menu, menu)
        // Inflates the search menu before the base class, so SearchUtil can set up the search item
        // in this menu.
        SearchUtil.SetupSearch(this, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A sign-in returning OK reloads the data.
        if (requestCode == DataAccessActivity.REQUEST_CODE_LOGIN && resultCode == RESULT_OK)
            initData()
    }

    override fun onAsyncHALContentTaskDone(
        taskID: Int,
        result: ReadableRepresentationAdapter?,
        resultingRR: ReadableRepresentation?
    ): Boolean {
        // The base class decides success, and its value is returned unchanged.
        val retval = super.onAsyncHALContentTaskDone(taskID, result, resultingRR)

        // Results from tasks other than the id 0 load in initData are left to the base class.
        if (taskID == 0) {
            if (retval) {
                EPGService.runFetchProgramsNowData(this)

                when (val fragment = this@HomeActivity.listFragment) {
                    is DataAccessFragment -> fragment.init()
                    else -> {}
                }

                when (val fragment = this@HomeActivity.mWidgetContainerFragment) {
                    is ComponentFragment -> fragment.init()
                    else -> {}
                }
            }
        }
        return retval
    }
}
