/*
 * Drives a navigation drawer whose entries come from a remote list loaded by getMenu, falling back
 * to the built-in main menu when the fetch yields no adapter. The host activity must implement
 * NavigationDrawerCallbacks and be a DataAccessActivity, both checked in onAttach. setUp must then
 * be called with the DrawerLayout to wire the shadow, the toggle and the first-run opening. The
 * adapter is kept in listAdapter and attached to drawerList whenever both exist, so it may arrive
 * before or after onCreateView. Item clicks close the drawer and forward the position to the
 * callbacks. Options-menu handling checks the settings action, then defers to the toggle.
 */
package fi.lanrovia.hbx.api.client.ui

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.AsyncTask
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.preference.PreferenceManager
import com.google.android.displaybitmaps.util.ImageFetcher
import com.google.common.base.Strings
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.MenuItemArrayAdapter
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.tasks.RRAsyncTask
import fi.lanrovia.hbx.api.hal.transform.GenericListTransform
import fi.lanrovia.hbx.api.hal.transform.Transform
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.hbx.api.hal.ui.DataAccessFragment
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import fi.lanrovia.hbx.api.provider.MainMenu

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
open class NavigationDrawerFragment : DataAccessFragment() {

    /**
     * Set in onAttach and cleared in onDetach, so the click handler checks it for null before
     * forwarding a selection.
     */
    protected var callbacks: NavigationDrawerCallbacks? = null
    /**
     * Stays null when setUp returns early, so every use checks it first.
     */
    private var mDrawerToggle: ActionBarDrawerToggle? = null
    protected var drawerLayout: DrawerLayout? = null
    protected var drawerList: ListView? = null
    protected var drawerView: View? = null
    /**
     * Loaded from preferences in onCreate and set on the first drawer opening, so the introductory
     * opening happens at most until the user has opened the drawer once.
     */
    private var drawerLearned: Boolean = false
    /**
     * True when onCreate received saved state; it suppresses the introductory opening in setUp so
     * a recreated activity does not open the drawer again.
     */
    protected var restored: Boolean = false
    /**
     * Held here so setListViewAdapter can attach it to drawerList once the list view exists.
     */
    protected var listAdapter: MenuItemArrayAdapter? = null
    /**
     * Holds the requested value even before a toggle exists; the setter pushes it to the toggle
     * only if one is already there.
     */
    private var indicatorEnabled = true
    /**
     * Assigned in onAttach; as lateinit, any access before attachment throws.
     */
    private lateinit var mDataAccessActivity: DataAccessActivity

    private var iconSize: Int = 0

    /**
     * Created in onCreate with a square size of iconSize pixels, and passed to the menu fetch
     * task.
     */
    var mImageFetcher: ImageFetcher? = null

    /**
     * Whether the navigation drawer is currently open.
     */
    val isDrawerOpen: Boolean
        get() = drawerLayout != null && drawerLayout!!.isDrawerOpen(drawerView!!)

    /**
     * @return true if the activity left drawer indicator is enabled, false otherwise.
     */
    var drawerIndicatorEnabled: Boolean
        get() = indicatorEnabled
        set(isEnabled) {
            // Applies the value to an existing toggle, then records it either way.
            if (mDrawerToggle != null)
                mDrawerToggle!!.setDrawerIndicatorEnabled(isEnabled)
            indicatorEnabled = isEnabled
        }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // The global actions appear only while the drawer is open; this runs again whenever the
        // toggle callbacks invalidate the options menu.
        if (drawerLayout != null && isDrawerOpen) {
            inflater.inflate(R.menu.global, menu)
            val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(true)
            }
        }
        super.onCreateOptionsMenu(menu, inflater)
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentId   The android:id of this fragment in its activity's layout.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    fun setUp(fragmentId: Int, drawerLayout: DrawerLayout?,
              toolbar: Toolbar?) {

        // With the menu feature disabled and a non-empty activity identifier, nothing is wired:
        // drawerView and drawerLayout stay null, so isDrawerOpen reports false and clicks skip
        // closing the drawer.
        if (!resources.getBoolean(R.bool.enable_menu) &&
            !Strings.isNullOrEmpty((requireActivity() as DataAccessActivity).identifier)) {
            return
        }

        drawerView = requireActivity().findViewById(fragmentId)
        this.drawerLayout = drawerLayout
        // Throws if null was passed, since the drawer layout is required once the early return is
        // passed.
        drawerLayout!!.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START)

        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeButtonEnabled(true)
        }

        /**
         * Without the menu feature, no drawer toggle is set up while the activity has an identifier.
         */
        if (!resources.getBoolean(R.bool.enable_menu) &&
            !Strings.isNullOrEmpty((requireActivity() as DataAccessActivity).identifier)) {
            return
        }

        // Links the toolbar's home button to the drawer and reacts to the drawer opening and
        // closing.
        mDrawerToggle = object : ActionBarDrawerToggle(activity, this.drawerLayout, toolbar,
                R.string.android_navigation_drawer_open, R.string.android_navigation_drawer_close) {
            override fun onDrawerClosed(view: View) {
                super.onDrawerClosed(view)
                // Drawer events can arrive after the fragment is removed, where requireActivity
                // would throw.
                if (!isAdded) {
                    return
                }
                // Rebuilds the options menu so onCreateOptionsMenu drops the global actions now
                // that the drawer is closed.
                requireActivity().invalidateOptionsMenu() // calls onPrepareOptionsMenu()
                if (mDataAccessActivity.customActionBar != null)
                    mDataAccessActivity.customActionBar?.resetActionbarBackground()
            }

            override fun onDrawerOpened(drawerView: View) {
                super.onDrawerOpened(drawerView)
                if (!isAdded) {
                    return
                }
                // Writes the preference once; later openings skip the write.
                if (!drawerLearned) {
                    drawerLearned = true
                    val sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
                    sp.edit().putBoolean(USER_LEARNED_DRAWER, true).apply()
                }
                requireActivity().invalidateOptionsMenu() // calls onPrepareOptionsMenu()
                mDataAccessActivity.customActionBar?.setSolidActionbar()
            }
        }


        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (resources.getBoolean(R.bool.enable_learn_drawer)) {
            // Opens the drawer only when the learn feature is enabled, the user has never opened
            // it and this is not a restored instance.
            if (!drawerLearned && !restored) {
                if (drawerView != null && this.drawerLayout != null)
                    this.drawerLayout!!.openDrawer(drawerView!!)
            }
        }

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout?.post(object : Runnable {
            // Posted so the indicator is synced after the layout has restored its open or closed
            // state.
            override fun run() {
                if (mDrawerToggle != null)
                mDrawerToggle!!.syncState()
            }
        })

        // The toggle receives drawer events only from here on.
        if (mDrawerToggle != null && this.drawerLayout != null)
            this.drawerLayout!!.addDrawerListener(mDrawerToggle!!)

    }

    /**
     * Fetches the menu on a background task from the service URL plus the hal_menu path, taking
     * the list under the xrtv_menu_node key with items left untransformed.
     */
    fun getMenu() {
        val layoutSelector = MediaLayoutSelector(R.layout.menu_item)

        val menuNode = getString(R.string.xrtv_menu_node)
        val ral = object : RRAsyncTask(
                MenuItemArrayAdapter::class.java,
                mDataAccessActivity,
                layoutSelector,
                GenericListTransform(menuNode, Transform.TRANSFORM_NOOP),
                R.id.async_task_fetch_menu)
        {
            override fun onPostExecute(result: Void?) {
                super.onPostExecute(result)
                // A null adapter switches to the built-in static menu; a non-null but empty
                // adapter leaves whatever adapter was already shown.
                val adapter = dataAdapter as MenuItemArrayAdapter?
                if (adapter == null) {
                    // Fall back to the built-in menu
                    setListViewAdapter(MenuItemArrayAdapter(
                        context,
                        MediaLayoutSelector(R.layout.menu_item),
                        MainMenu.staticMainMenu.toList(),
                        this.mImageFetcher
                    ))
                } else if (adapter.count > 0) {
                    setListViewAdapter(adapter)
                }
            }

            override fun onCancelled() {
                super.onCancelled()
            }
        }

        // Set before execution so the task carries the fragment's fetcher.
        ral.imageFetcher = mImageFetcher

        // Uses the thread pool so this fetch runs alongside other tasks instead of waiting on the
        // serial default executor.
        ral.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                HttpClientHelper.getServiceUrl(mDataAccessActivity),
                getString(R.string.hal_menu))
    }

    /**
     * Returns null for out-of-range positions; with four items, position 4 or -1 gives null.
     * Throws if no adapter has been set yet.
     */
    fun getMenuItemAt(position: Int): HbxMenuItem? {
        var temp: HbxMenuItem? = null
        if (position >= 0 && position < listAdapter!!.count) {
            temp = listAdapter!!.getItem(position)
        }
        return temp
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true)
    }

    /**
     * Both casts rethrow with a message naming the required type, so a host missing either one
     * fails on attachment.
     */
    override fun onAttach(activity: Context) {
        super.onAttach(activity)
        try {
            callbacks = activity as NavigationDrawerCallbacks
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must implement NavigationDrawerCallbacks.")
        }
        try {
            mDataAccessActivity = activity as DataAccessActivity
        } catch (e: ClassCastException) {
            throw ClassCastException("Activity must be of type DataAccessActivity")
        }

    }

    /**
     * Forwarded only while the menu feature is enabled and a toggle exists.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Forward the new configuration the drawer toggle component.
        if (resources.getBoolean(R.bool.enable_menu) && mDrawerToggle != null)
            mDrawerToggle!!.onConfigurationChanged(newConfig)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read in/set up some basic configurations.
        val sp = PreferenceManager.getDefaultSharedPreferences(requireActivity())
        drawerLearned = sp.getBoolean(USER_LEARNED_DRAWER, false)

        // Any saved state, even an empty bundle, marks this instance as restored.
        if (savedInstanceState != null) {
            restored = true
        }

        iconSize = resources.getDimensionPixelSize(R.dimen.image_menu_icon_size)
        // Registered with the host activity right after creation.
        mImageFetcher = ImageFetcherHelper.getImageFetcher(requireActivity(), iconSize, iconSize)
        (requireActivity() as DataAccessActivity).registerImageFetcher(mImageFetcher!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // This local root shadows the drawerView property, which is the fragment view found by id
        // in setUp.
        val drawerView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false)
        drawerList = drawerView.findViewById<View>(R.id.navigation_drawer_list) as ListView
        drawerList!!.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                if (drawerList != null) {
                    // Clears the checked state so no entry stays highlighted after a tap.
                    drawerList!!.setItemChecked(position, false)
                }
                if (drawerLayout != null) {
                    // setUp assigns drawerView just before drawerLayout, so a non-null layout
                    // means drawerView was set.
                    drawerLayout!!.closeDrawer(this@NavigationDrawerFragment.drawerView!!)
                }
                if (callbacks != null) {
                    callbacks!!.onNavigationDrawerItemSelected(position)
                }
            }
        }
        // Attaches an adapter that arrived before the view existed, or clears the list when there
        // is none.
        setListViewAdapter(listAdapter)

        return drawerView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        callbacks = null
    }

    /**
     * Settings opens the login preferences; other items go to the toggle, which handles the home
     * button, and only unclaimed items reach the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The global Settings action opens the server settings.
        if (item.itemId == R.id.action_settings) {
            startActivity(Intent(activity, LoginPreferenceActivity::class.java))
            return true
        }
        if (null == mDrawerToggle) {
            return super.onOptionsItemSelected(item)
        }

        return if (mDrawerToggle!!.onOptionsItemSelected(item)) {
            true
        } else super.onOptionsItemSelected(item)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Always stores 0 under this key.
        outState.putInt("selected_navigation_drawer_position", 0)
    }

    fun redrawMenu() {
        if (listAdapter != null)
            listAdapter!!.notifyDataSetChanged()
    }

    /**
     * Stores the adapter even without a list view, and passing null clears the list.
     */
    fun setListViewAdapter(dataAdapter: MenuItemArrayAdapter?) {
        if (drawerList != null)
            drawerList!!.adapter = dataAdapter
        listAdapter = dataAdapter
    }

    /**
     * Refreshes the list each time the fragment's menu visibility changes.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        this.redrawMenu()
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        fun onNavigationDrawerItemSelected(position: Int)
    }

    companion object {

        /**
         * Preference key, set when the user manually expands (learns about) the drawer.
         */
        private const val USER_LEARNED_DRAWER = "navigation_drawer_learned"

        private val TAG = NavigationDrawerFragment::class.java.simpleName
    }
}
