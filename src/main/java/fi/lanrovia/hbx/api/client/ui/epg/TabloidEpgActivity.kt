/*
 * Shows a program guide as a swipeable pager in which each page holds a fixed number of channel
 * columns, with a horizontal channel logo list and a tab strip kept in step with the page.
 * onCreate picks the layout and columns per page and builds the image fetcher and logo list. Then
 * onPostCreate, or a successful login result, runs initData, which starts the channel fetch and
 * creates the pager adapter. The shown date lives in epgDate: the action bar title opens a date
 * picker, and a picked date is pushed to the adapter and to each created page. Program taps open a
 * detail screen whose result starts playback, and channel-set changes arrive only between onResume
 * and onPause.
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
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.EpgCollectionPagerAdapter
import fi.lanrovia.hbx.api.client.datasource.ProgramArrayAdapter
import fi.lanrovia.hbx.api.client.datasource.getChannelList
import fi.lanrovia.hbx.api.client.ui.DatePickerActivityDialog
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.widgets.CategoryFilterFragment
import fi.lanrovia.hbx.api.client.util.DateFormatHelper
import fi.lanrovia.hbx.api.client.util.HorizontalSpacer
import fi.lanrovia.hbx.api.client.util.ImageFetcherHelper
import fi.lanrovia.hbx.api.client.util.SpaceDecoration
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.adapters.ChannelMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.RRRecyclerViewAdapter
import fi.lanrovia.hbx.api.hal.data.adapters.viewholders.MediaLayoutSelector
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.ui.DataAccessActivity
import fi.lanrovia.view.ChannelSlidingTabLayout
import fi.lanrovia.view.SlidingTabLayout
import org.joda.time.DateTime
import org.koin.android.ext.android.getKoin
import org.koin.core.qualifier.named

/**
 * Acts as the listener for program taps, channel-set changes, logo-list taps and pager scrolling;
 * the logo, pager and channel-set listeners are wired in onCreate, onSetupEpgContentDone and
 * onResume.
 */
open class TabloidEpgActivity : DataAccessActivity(), ProgramArrayAdapter.ProgramClickListener, ChannelMediaHolder.ChannelSetChangedListener, RRRecyclerViewAdapter.OnItemClickListener, ViewPager.OnPageChangeListener {
    /**
     * Null until the first onSetupEpgContentDone or onChannelsUpdated; the null check in
     * onSetupEpgContentDone decides whether to build it or only re-page it.
     */
    private var epgPagerAdapter : EpgCollectionPagerAdapter? = null
    /**
     * Date shown in the title and by every page; it starts as the current time in onCreate and
     * changes only after the picker returns a date the adapter accepts.
     */
    private lateinit var epgDate : DateTime
    private lateinit var mChannelImageFetcher : ImageFetcher
    private  var channelImageWidth : Int = 0
    private  var channelImageHeight : Int = 0
    /**
     * Channels per pager page: 1 in on-now mode, otherwise the tabloid_columns resource. It
     * converts between page and channel indices by multiplication and division, so it must be
     * non-zero before pages or logos can be tapped.
     */
    private  var tabloidsPerPage : Int =  0
    /**
     * Set from the ARG_ON_NOW extra in onCreate; it also picks the layout and forces one channel
     * per page.
     */
    private var onNowMode : Boolean = false
    private lateinit var mChannelListView : RecyclerView
    /**
     * Its selected position follows the first channel of the current page.
     */
    private lateinit var mChannelAdapter: ChannelMediaRVAdapter
    private var tabLayout: SlidingTabLayout? = null


    /**
     * Walks only the page views the ViewPager currently holds as children and gives each page's
     * program adapter the new date; pages not yet created are not touched, and a page whose list
     * has no adapter yet is skipped.
     */
    private fun refreshPageDates(){
        for (i in 0 until findViewById<ViewPager>(R.id.pager).childCount){
            val child = findViewById<ViewPager>(R.id.pager).getChildAt(i)
            val epgTabloidContainer = child.findViewById<RecyclerView>(R.id.epgTabloidContainer)
            val adapter = epgTabloidContainer.adapter
            if(adapter != null){
                val programArrayAdapter = (adapter as ProgramArrayAdapter)
                programArrayAdapter.setNewDate(epgDate)
                programArrayAdapter.notifyDataSetChanged()
            }
        }
    }
    /**
     * Gets the channels for the current mMode, resets the logo selection to the first channel and
     * hands the channels to the logo adapter.
     */
    private fun loadChannels() {
        val channels = channelMediaHolder.getChannelList(this, mMode)
        mChannelAdapter.setSelectedPosition(0)
        mChannelAdapter.add(channels)
    }
    /**
     * Puts the formatted date and a dropdown marker into the custom title view, which opens the
     * picker when tapped. If the pager adapter accepts the date by returning true, the created
     * pages are refreshed too. Before the adapter exists, the ?. call yields null and nothing is
     * refreshed.
     */
    private fun updateTitle(){

        val date = DateFormatHelper.getDateString(this, epgDate) + " ▾"
        supportActionBar?.setDisplayShowTitleEnabled(false)
        supportActionBar?.customView?.let {
            (it.findViewById<View>(R.id.action_bar_title) as TextView).text = date
        }
        if(epgPagerAdapter?.setDate(epgDate) == true){
            refreshPageDates()
        }
    }
    /**
     * Channel-list mode passed to getChannelList, the pager adapter and the category filter; 0
     * here, and subclasses can override it.
     */
    open val mMode : Int
        get() = 0

    /**
     * Hides the spinner at once when channels are already held, starts the channel fetch, then
     * sets up or re-pages the pager.
     */
    override fun initData() {
        updateTitle()

        if(!channelMediaHolder.channelMediaList.isEmpty()){
            setShowWaitSpinner(false)
        }
        EPGService.runFetchChannelData(this)
        onSetupEpgContentDone()

    }
    /**
     * Moves one page, as arrow-key focus navigation would.
     */
    fun nextPage(){
        findViewById<ViewPager>(R.id.pager).arrowScroll(View.FOCUS_RIGHT)
    }
    fun prevPage(){
        findViewById<ViewPager>(R.id.pager).arrowScroll(View.FOCUS_LEFT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A completed login loads the data that onPostCreate skipped while logged out.
        if(requestCode == DataAccessActivity.REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK){
            initData()
            return
        }


        // Reads the same keys that onProgramClick puts on the detail intent.
        val indexKey = "program_index"
        if(requestCode == PROGRAM_DETAIL_REQUEST_ID && resultCode == Activity.RESULT_OK){
            if(data != null && data.hasExtra(indexKey)) {
                try {
                    // This data launches the Media Player from here to do playback

                    val channelId = data.getStringExtra("stream_id")
                    val programIndex = DateTime(data.getStringExtra(indexKey))
                    val program = channelMediaHolder.getChannelById(channelId)?.getProgram(programIndex)
                    // Dereferences program so that a missing channel or program throws
                    // NullPointerException here; the catch below turns it into a warning and no
                    // playback starts.
                    program!!.name
                    if(program is RecordingProgramMedia){
                        playbackStarter.createPlaybackIntent(program, ASYNC_TASK_CREATE_RECORDING_SESSION)
                    }else {
                        playbackStarter.createPlaybackIntent(program, ASYNC_TASK_CREATE_RECORDING_SESSION)
                    }
                }catch (e: NullPointerException){
                    Log.w(TAG, "Unable to find program")
                }
            }else if(data != null){
                val channelId = data.getStringExtra("stream_id")
                val channel = channelMediaHolder.getChannelById(channelId)
                channel?.let { playbackStarter.createPlaybackIntent(it) }
            }

        }else if (requestCode == DATE_PICKER_REQUEST_ID &&  resultCode == Activity.RESULT_OK) {            // get date_time from result
            // A value of 0, the default when the extra is absent, is ignored.
            val timeAsLong = data?.getLongExtra("date_time", 0)
            if (timeAsLong != 0L) {
                val datetime = DateTime(timeAsLong)
                // epgDate changes only when the adapter accepts the date, so a rejected date
                // leaves the title and pages unchanged.
                if(epgPagerAdapter?.setDate(datetime) == true) {
                    epgDate = datetime

                    updateTitle()
                    refreshPageDates()
                }
            }

        }
    }

    override fun onBucketItemClick(view: View, mediaBucket: MediaBucket, position: Int) {

    }

    /**
     * Rebuilds the logo list, replaces the pager adapter with one built from the current settings,
     * and rebinds the tab strip to the pager.
     */
    override fun onChannelsUpdated() {
        loadChannels()
            epgPagerAdapter  = EpgCollectionPagerAdapter(supportFragmentManager, this, mChannelImageFetcher, tabloidsPerPage, epgDate, mMode, onNowMode)
            findViewById<ViewPager>(R.id.pager).adapter = epgPagerAdapter
            tabLayout?.setViewPager(findViewById<ViewPager>(R.id.pager))

    }

    /**
     * Recomputes channels per page for the new configuration and re-pages so the first visible
     * channel stays in view.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        tabloidsPerPage = if(onNowMode){
            1
        }else {
            resources.getInteger(R.integer.tabloid_columns)
        }
        onSetupEpgContentDone()
    }

    /**
     * Order matters: the content view must exist before findViewById, and the image fetcher before
     * the tab strip and logo adapter that take it.
     */
    override fun onCreate(savedInstanceState : Bundle?) {
        super.onCreate(savedInstanceState)
        setShowWaitSpinner(true)
        channelMediaHolder.isChannelListLoaded()

        // The on-now layout shows one channel per page; otherwise the column count comes from
        // resources.
        val layoutResID = if(intent.getBooleanExtra(ARG_ON_NOW, false)) {
            onNowMode = true
            tabloidsPerPage = 1
            R.layout.activity_tabloid_epg_on_now
        } else {
            tabloidsPerPage = resources.getInteger(R.integer.tabloid_columns)
            R.layout.activity_tabloid_epg
        }

        setContentView(layoutResID)

        // Must be set before any updateTitle call, which initData and onCreateOptionsMenu make.
        epgDate = DateTime()

        channelImageWidth = resources.getDimensionPixelSize(R.dimen.channel_image_width)
        channelImageHeight = resources.getDimensionPixelSize(R.dimen.channel_image_height)
        // One fetcher serves the tab strip, the logo list and later the pager adapter, with
        // uniform image sizing.
        mChannelImageFetcher = ImageFetcherHelper.getImageFetcher(this, channelImageWidth, channelImageHeight)
        mChannelImageFetcher.setUniform(true)

        supportActionBar?.apply {
            setDisplayShowCustomEnabled(true)

            val titleView = layoutInflater.inflate(R.layout.actionbar_title, null)
            (titleView.findViewById<View>(R.id.action_bar_title) as TextView).setOnClickListener { view ->
                if(view.id == R.id.action_bar_title){
                    openDatePickerDialog()
                }
            }
            customView = titleView
        }

        // Custom SlidingTabLayout
        tabLayout = findViewById<SlidingTabLayout>(R.id.pager_sliding_tabs)
        tabLayout?.apply {
            setCustomTabView(R.layout.channel_item_logo_wide_static, R.id.channel_text_view)
            // The theme-aware getColor overload exists only from API 23; older devices use the
            // deprecated one.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                setSelectedIndicatorColors(resources.getColor(R.color.skin_primary_color, theme))
            }else {
                @Suppress("DEPRECATION")
                setSelectedIndicatorColors(resources.getColor(R.color.skin_primary_color))
            }

            // Only the channel variant of the tab layout shows logos, loaded through the same
            // fetcher.
            if (this is ChannelSlidingTabLayout)
                setCustomImageView(fi.lanrovia.breedbandhelmond.R.id.logo, mChannelImageFetcher)
        }

        mChannelListView = findViewById<RecyclerView>(R.id.rv_media_channels)

        val layoutManager = LinearLayoutManager(this)
        // Orientation comes from a resource so layouts can choose it.
        layoutManager.orientation = resources.getInteger(R.integer.layout_horizontal)
        layoutManager.recycleChildrenOnDetach
        mChannelListView.layoutManager = layoutManager
        mChannelListView.setHasFixedSize(true)

        mChannelAdapter = ChannelMediaRVAdapter(this)
        mChannelAdapter.initAdapter(MediaLayoutSelector(R.layout.channel_item_logo_wide_static), mChannelImageFetcher)

        mChannelAdapter.setOnClickListener(this)

        // Adds a leading pad from horizontal_list_padding_left and a margin from list_item_margin.
        mChannelListView.addItemDecoration(HorizontalSpacer(resources.getDimensionPixelSize(R.dimen.horizontal_list_padding_left)))
        mChannelListView.addItemDecoration(SpaceDecoration(resources.getDimensionPixelSize(R.dimen.list_item_margin)))
        mChannelListView.adapter = mChannelAdapter

        // Fills the logo list with any channels already held; onChannelsUpdated refills it later.
        loadChannels()
    }


    /**
     * The action bar exists by now, so the title is drawn here as well.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        updateTitle()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Closes the Koin scope for EPG program objects; getOrCreateScope creates it first if
        // nothing opened it.
        val scope = getKoin().getOrCreateScope("tabloid_activity", named("EPG_PROGRAM"))
        scope.close()
        super.onDestroy()
    }

    /**
     * Maps a tapped logo to its page by integer division, e.g. channel 7 at 3 per page is page 2.
     */
    override fun onMediaItemClick(view: View, media: Media, position: Int) {
        val pager = findViewById<ViewPager>(R.id.pager)
        pager.setCurrentItem(position / tabloidsPerPage, true)
    }

    override fun onNavigationDrawerItemSelected(position: Int) {
        super.onNavigationDrawerItemSelected(position)
        updateTitle()
    }

    /**
     * When the navigation menu is disabled, Home closes the guide with RESULT_CANCELED; otherwise
     * the base class handles it.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                if(!resources.getBoolean(R.bool.enable_menu)) {
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    true
                }else {
                    super.onOptionsItemSelected(item)
                }

            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Keeps the logo list on the first channel of the page being scrolled: page 2 at 3 per page
     * selects and scrolls to channel 6. It runs on every scroll callback, not only when a page
     * settles.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val selectionPosition = position * tabloidsPerPage
        mChannelAdapter.setSelectedPosition(selectionPosition)
        mChannelListView.smoothScrollToPosition(selectionPosition)
    }

    override fun onPageSelected(position: Int) {

    }

    /**
     * Paired with onResume so channel-set updates reach this activity only while it is resumed.
     */
    override fun onPause() {
        super.onPause()
        channelMediaHolder.unregisterChannelSetChangedListener(this)
    }

    /**
     * Logged-out users get no data here; onActivityResult loads it after a successful login.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        if (isLoggedIn) {
            initData()
        }

        // The filter fragment is added only when the layout has the container and the resource
        // flag enables filters; an IllegalStateException from the transaction is logged instead of
        // thrown.
        try {
            val categoriesLayout = findViewById<FrameLayout>(R.id.channel_categories_container)
            if(categoriesLayout != null) {
                if (resources.getBoolean(R.bool.uses_channel_category_filters) && (findViewById<FrameLayout>(R.id.channel_categories_container) != null)) {
                    val categoryFilterFragment = CategoryFilterFragment.newInstance(false, R.layout.generic_fragment_list, false, mMode)
                    supportFragmentManager.beginTransaction().replace(
                        categoriesLayout.getId(),
                        categoryFilterFragment
                    )
                        .commit()
                    categoriesLayout.visibility = View.VISIBLE
                } else {
                    categoriesLayout.visibility = View.GONE
                }
            }
        }catch(ex: IllegalStateException){
            Log.w(TAG, "unable to set categories fragment", ex)
        }

    }

    /**
     * Passes the program start time in milliseconds and the channel id, which onActivityResult
     * reads back as program_index and stream_id. The new screen scales up from the tapped view.
     */
    override fun onProgramClick(view: View, program: ProgramMedia, channelId: String) {
        val intent = Intent(applicationContext, ProgramDetailActivity::class.java)

        intent.putExtra("program_index", program.mStartTime.millis)
        intent.putExtra("stream_id", channelId)
        val options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
        startActivityForResult(intent, PROGRAM_DETAIL_REQUEST_ID, options.toBundle())

    }

    override fun onResume() {
        super.onResume()
        setCurrentScreenName("Program Guide")
        channelMediaHolder.registerChannelSetChangedListener(this)
    }

    override fun onSectionAttached(number: String) {
        updateTitle()
    }
    /**
     * The first call creates the pager adapter, binds the tabs and page listener, and jumps to the
     * channel named by ARG_SHOW_CHANNEL. Later calls only apply the new tabloidsPerPage while
     * keeping the first shown channel in view.
     */
    fun onSetupEpgContentDone(){

        if (epgPagerAdapter != null) {

            val pager = findViewById<ViewPager>(R.id.pager)
            val currentPage = pager.currentItem
            val oldTabloidsPerPage = epgPagerAdapter!!.tabloidsPerPage
            // Channel index of the current page's first column under the old page size.
            val index = currentPage * oldTabloidsPerPage


            epgPagerAdapter!!.tabloidsPerPage = tabloidsPerPage


            // For example, page 4 at 2 per page is channel 8, which at 3 per page lands on page
            // floor(8 / 3) = 2.
            findViewById<ViewPager>(R.id.pager).setCurrentItem(Math.floor(1.0 * index / tabloidsPerPage).toInt(), false)
        }else {

            epgPagerAdapter = EpgCollectionPagerAdapter(supportFragmentManager, this, mChannelImageFetcher, tabloidsPerPage, epgDate, mMode, onNowMode)
            findViewById<ViewPager>(R.id.pager).adapter = epgPagerAdapter
            findViewById<ViewPager>(R.id.pager).addOnPageChangeListener(this)
            // Bind the tabs to the ViewPager
            tabLayout?.setViewPager(findViewById<ViewPager>(R.id.pager))

            // Jump to the page of the channel passed in the intent extras, if any
            var startIndex = 0
            val _intent = intent
            if(_intent != null){
                val extras = _intent.extras
                if(extras != null){
                    val keyName: String? = extras.getString(ARG_SHOW_CHANNEL)
                    if(keyName != null) {
                        // The extra holds a channel id, and the adapter returns the page that
                        // shows that channel.
                        startIndex = epgPagerAdapter?.getPageOf(channelMediaHolder.getChannelById(keyName)) ?: -1
                        findViewById<ViewPager>(R.id.pager).currentItem = startIndex
                    }

                }
            }
        }


    }
    /**
     * The picker gets the current date and returns the chosen one as date_time, which
     * onActivityResult handles.
     */
    fun openDatePickerDialog() {
        val datePickerIntent = Intent(
            this,
            DatePickerActivityDialog::class.java
        )
        // pass "current" date to the picker dialog
        datePickerIntent.putExtra("date_time", epgDate.millis)
        startActivityForResult(datePickerIntent, DATE_PICKER_REQUEST_ID)
    }

    override fun restoreActionBar() {
        updateTitle()
    }

    /**
     * The request codes differ so that onActivityResult can tell detail results from picker
     * results; ASYNC_TASK_CREATE_RECORDING_SESSION is passed to createPlaybackIntent.
     */
    companion object {
        const val PROGRAM_DETAIL_REQUEST_ID = 1
        const val DATE_PICKER_REQUEST_ID = 2
        const val ASYNC_TASK_CREATE_RECORDING_SESSION = 3
        private val TAG = TabloidEpgActivity::class.java.simpleName
        const val ARG_ON_NOW = "on_now_mode"
        const val ARG_SHOW_CHANNEL = "show_channel"
    }
}
