package fi.lanrovia.hbx.api.client.ui

import android.app.Dialog
import android.app.SearchManager
import android.content.ContextWrapper
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.ui.details.MovieDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.ProgramMediaDetailFragment
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailActivity
import fi.lanrovia.hbx.api.client.ui.details.RecordingDetailFragment
import fi.lanrovia.hbx.api.client.ui.search.SearchActivity
import fi.lanrovia.hbx.api.client.ui.vod.MediaGridFragment
import fi.lanrovia.hbx.api.client.ui.vod.MediaGroupGridFragment
import fi.lanrovia.hbx.api.client.ui.vod.MovieActivity
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.adapters.VodMediaRVAdapter
import fi.lanrovia.hbx.api.hal.data.filter.Logic
import fi.lanrovia.hbx.api.hal.data.filter.MediaCategoryLevelTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.data.filter.SearchTerm
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The phone VOD grids, the detail screens with purchase, and search, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class VodDetailsSearchTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = TestBackend.start(app)
        TestBackend.signIn(app)
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        server.stop()
        stopKoin()
    }

    @Test
    fun movieGridIsFilteredByTheCategoriesAndProvidersOfTheBackend() {
        val movies = TestBackend.open(MovieActivity::class.java).get()
        val grid = gridOf(movies)
        // Grouped by series: The Long Winter, Laugh Lines, Deep Water, Tidewater, Kitchen Wars.
        idleUntil { grid.adapter?.itemCount == 5 }

        val categories = movies.findViewById<RecyclerView>(R.id.mss_filter_categories)
        idleUntil { categories.adapter?.itemCount == 4 }
        assertEquals(View.VISIBLE, categories.visibility)
        click(categories, 2) // All, Purchased, Drama, Comedy
        idleUntil { grid.adapter?.itemCount == 3 }
        assertEquals(listOf("The Long Winter", "Deep Water", "Tidewater"), names(grid))

        val providers = movies.findViewById<RecyclerView>(R.id.hlv_media_providers)
        idleUntil { providers.adapter?.itemCount == 2 }
        click(providers, 1) // Late Night Cinema
        idleUntil { grid.adapter?.itemCount == 1 }
        assertEquals(listOf("Deep Water"), names(grid))
    }

    @Test
    fun anAdultsOnlyProviderAsksForTheLockCodeAndOpensOnlyOncePaid() {
        val intent = Intent(app, MovieActivity::class.java)
            .putExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY, Bundle().apply { putString("selectedProviders", "2") })
        val refused = TestBackend.open(MovieActivity::class.java, intent)
        lockCodeDialog(refused.get()).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { refused.get().isFinishing }
        assertEquals("Not authorised", ShadowToast.getTextOfLatestToast())
        // the system destroys the finished screen
        refused.close()

        server.markPaid("pv-2")
        val movies = TestBackend.open(MovieActivity::class.java, intent).get()
        lockCodeDialog(movies).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val grid = movies.mMediaGridFragment!!
        idleUntil { grid.getTaskObjectForId(MediaGridFragment.FETCH_LOCK_REQUIRED_CODE)?.status == AsyncTask.Status.FINISHED }
        assertEquals(200, grid.getTaskObjectForId(MediaGridFragment.FETCH_LOCK_REQUIRED_CODE)!!.lastResponseCode)
        idleUntil { names(grid.requireView().findViewById(R.id.gridView)) == listOf("Deep Water") }
        assertTrue(!movies.isFinishing)
    }

    @Test
    fun scrollingTheGridLoadsTheNextPage() {
        val series = TestBackend.open(SeriesActivity::class.java).get()
        val filter = MediaQueryFilter(HttpClientHelper.getMediaQueryLink(app)).setProfile(MediaProfileTerm.VIDEO_ON_DEMAND).setLimit(3)
        val fragment = MediaGridFragment.newInstance(R.layout.fragment_movie_grid, filter.queryLink.href, filter, MediaCategoryLevelTerm.GENRE.term)
        series.supportFragmentManager.beginTransaction().replace(R.id.movie_grid_container, fragment).commitNow()
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.gridView)
        idleUntil { grid.adapter != null }
        val adapter = grid.adapter

        // Scrolling a short grid towards the end of each page of 3 loads the next into the same list.
        idleUntil { layOut(grid, 100); grid.scrollBy(0, 1000); adapter!!.itemCount == 8 }
        assertTrue(grid.adapter === adapter)
    }

    @Test
    fun seriesOpenAsTheirSeasonsEpisodes() {
        val series = TestBackend.open(SeriesActivity::class.java).get()
        val grid = gridOf(series)
        idleUntil { grid.adapter?.itemCount == 5 }

        click(grid, names(grid).indexOf("Tidewater"))
        val season = series.supportFragmentManager.findFragmentById(R.id.movie_grid_container) as MediaGroupGridFragment
        idleUntil { season.adapter?.itemCount == 3 }
        assertEquals(listOf("Tidewater 1", "Tidewater 2", "Tidewater 3"), names(season.recyclerView))
        assertEquals(1, series.supportFragmentManager.backStackEntryCount)
    }

    @Test
    fun movieDetailsShowTheMetadataRatingAndProduct() {
        val page = movieDetails("vd-1")

        assertEquals("The Long Winter", page.findViewById<TextView>(R.id.media_title).text.toString())
        assertEquals("2019", page.findViewById<TextView>(R.id.media_year).text.toString())
        assertEquals("Drama", page.findViewById<TextView>(R.id.media_genre).text.toString())
        assertEquals("12", page.findViewById<TextView>(R.id.media_rating).text.toString())
        assertEquals("A. Lind, B. Koski", page.findViewById<TextView>(R.id.media_actors_value).text.toString())
        assertEquals(View.GONE, page.findViewById<View>(R.id.media_director).visibility)
        assertEquals(4.0f, page.findViewById<RatingBar>(R.id.ratingBar).rating)
        assertTrue(page.findViewById<TextView>(R.id.media_price_value).text.contains("3,99 EUR"))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.button_buy).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.button_watch).visibility)
    }

    @Test
    fun programDetailsShowTheTimesAndDescription() {
        val holder = get(ChannelMediaHolder::class.java)
        EPGService.runFetchChannelData(app)
        TestBackend.runEpgService(app)
        val channel = holder.getChannelMediaList().first { it.name == "Field Sports" }
        val today = DateTime.now().withTimeAtStartOfDay()
        EPGService.runFetchByChannelListAndTime(app, listOf(channel), today)
        TestBackend.runEpgService(app)
        val program = channel.getProgramsBetween(today, today.plusDays(1))[1]

        val intent = Intent(app, ProgramDetailActivity::class.java)
            .putExtra("program_index", program.mStartTime.millis)
            .putExtra("stream_id", program.channelId)
            .putExtra("media_resource", program.resourceHref)
        val screen = TestBackend.open(ProgramDetailActivity::class.java, intent)
        val details = screen.get()
        idleUntil { details.findViewById<TextView>(R.id.media_title)?.text?.isNotEmpty() == true }

        assertEquals("Sports Desk", details.findViewById<TextView>(R.id.media_title).text.toString())
        assertEquals("Results and talk.", details.findViewById<TextView>(R.id.media_description).text.toString())
        assertEquals(View.GONE, details.findViewById<View>(R.id.media_actors).visibility)
        assertTrue(details.findViewById<TextView>(R.id.program_start).text.isNotEmpty())

        // Recreated (as on rotation), the screen shows the program once.
        screen.recreate()
        assertEquals(1, screen.get().supportFragmentManager.fragments.filterIsInstance<ProgramMediaDetailFragment>().size)
        idleUntil { screen.get().findViewById<TextView>(R.id.media_title)?.text?.isNotEmpty() == true }
    }

    @Test
    fun recordingDetailsShowTheRecordingAndItsPlayback() {
        val query = MediaQueryFilter().addTerm(MediaProfileTerm.RECORDING).toString()
        val recording = HalReader(app, HalReader.XRTV_REALM).postHal(HttpClientHelper.getMediaQueryUrl(app), query)!!
            .getResourcesByRel("xrtv:media-item").first { it.getValue("name") == "Match Day" }

        val intent = Intent(app, RecordingDetailActivity::class.java)
            .putExtra(RecordingDetailFragment.ARG_ITEM_URI, recording.resourceLink.href)
            .putExtra("content_title", "Match Day")
        val details = TestBackend.open(RecordingDetailActivity::class.java, intent).get()
        val description = details.findViewById<TextView>(R.id.media_description)
        idleUntil { description.text.toString() == "Live football." }

        assertEquals("Match Day", details.findViewById<TextView>(R.id.media_title).text.toString())
        assertEquals(View.VISIBLE, details.findViewById<View>(R.id.button_recording_watch).visibility)
    }

    @Test
    fun pinPurchaseIsRefusedUnpaidAndMakesTheMoviePlayableOncePaid() {
        val movie = movieDetails("vd-1")
        val dialog = purchaseDialog(movie)
        dialog.window!!.decorView.find(EditText::class.java)!!.setText("1234")

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Payment required" }
        assertTrue(dialog.isShowing)
        // Every answer reloads the item (task 1); it is still for sale.
        idleUntil { movie.getTaskObjectForId(1)?.status == AsyncTask.Status.FINISHED }
        assertEquals(View.VISIBLE, page(movie).findViewById<View>(R.id.button_buy).visibility)

        server.markPaid("vd-1")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { !dialog.isShowing }
        idleUntil { page(movie).findViewById<View>(R.id.button_watch).visibility == View.VISIBLE }
        assertEquals(View.GONE, page(movie).findViewById<View>(R.id.button_buy).visibility)
    }

    @Test
    fun anEmptyVoucherIsRefusedBeforeAnyPostAndAVoucherIsPosted() {
        val movie = movieDetails("vd-1")
        purchaseDialog(movie).getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        idleUntil { ShadowDialog.getLatestDialog().isShowing }
        val voucher = ShadowDialog.getLatestDialog() as AlertDialog

        voucher.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(StringService.getText(movie, R.string.error_invalid_voucher_code), ShadowToast.getTextOfLatestToast())
        assertNull(movie.getTaskObjectForId(R.id.async_task_purchase_form_submit))

        voucher.window!!.decorView.find(EditText::class.java)!!.setText("GIFT-1")
        voucher.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "Payment required" }
        assertTrue(voucher.isShowing)
    }

    @Test
    fun searchShowsTheMatchesOfEachTab() {
        val controller = search("tidewater")
        val tabs = controller.get().findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf(R.string.general_movies, R.string.general_recordings, R.string.general_programs).map { StringService.getText(app, it) },
            (0 until tabs.adapter!!.count).map { tabs.adapter!!.getPageTitle(it).toString() })
        val grid = tab(tabs, 0).requireView().findViewById<RecyclerView>(R.id.gridView)
        idleUntil { grid.adapter != null }
        assertEquals(listOf("Tidewater 1", "Tidewater 2", "Tidewater 3"), names(grid))

        // A new query makes new tabs: "Match Day" was recorded two days ago and is on every day.
        val first = tabs.adapter
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "match"))
        idleUntil { tabs.adapter !== first }
        for (position in 1..2) {
            val list = tab(tabs, position).requireView().findViewById<RecyclerView>(R.id.recordings_recycler_view)
            idleUntil { (list.adapter?.itemCount ?: 0) > 0 }
        }
    }

    @Test
    fun aRecreatedSearchKeepsTheQueryOfItsTabs() {
        val controller = search("tidewater")
        (0..1).forEach { tab(controller.get().findViewById(R.id.pager), it) }
        controller.recreate()
        val tabs = controller.get().findViewById<ViewPager>(R.id.pager)
        idleUntil { tabs.adapter != null }
        val grid = tab(tabs, 0).requireView().findViewById<RecyclerView>(R.id.gridView)
        idleUntil { grid.adapter != null }
        assertEquals(listOf("Tidewater 1", "Tidewater 2", "Tidewater 3"), names(grid))
        // No recording matches: the recordings tab lists none, and the screen stays
        val recordings = tab(tabs, 1).requireView().findViewById<RecyclerView>(R.id.recordings_recycler_view)
        idleUntil { recordings.adapter != null }
        assertEquals(0, recordings.adapter!!.itemCount)
    }

    @Test
    fun aSeriesSearchListRecreatedKeepsItsFilter() {
        val filter = MediaQueryFilter().setProfile(MediaProfileTerm.VIDEO_ON_DEMAND).addTerm(SearchTerm.of("tidewater"), Logic.SHOULD)
        val host = TestBackend.open(FragmentActivity::class.java)
        host.get().supportFragmentManager.beginTransaction().add(android.R.id.content,
            MediaGroupGridFragment.newInstance(R.layout.fragment_series_listing, HttpClientHelper.getMediaQueryUrl(app), filter)).commitNow()
        // Rotated, the system rebuilds the list from its arguments
        host.recreate()
        val list = host.get().supportFragmentManager.fragments.single() as MediaGroupGridFragment
        idleUntil { list.adapter != null }
        assertEquals(listOf("Tidewater 1", "Tidewater 2", "Tidewater 3"), names(list.recyclerView))
    }

    @Test
    fun aSearchWithoutMatchesShowsTheEmptyState() {
        val tabs = search("nothingmatches").get().findViewById<ViewPager>(R.id.pager)
        val vod = tab(tabs, 0).requireView()
        idleUntil { vod.findViewById<RecyclerView>(R.id.gridView).adapter != null }
        assertEquals(View.VISIBLE, vod.findViewById<View>(android.R.id.empty).visibility)
    }

    private fun search(query: String): ActivityController<SearchActivity> {
        val intent = Intent(app, SearchActivity::class.java).setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query)
        val controller = TestBackend.open(SearchActivity::class.java, intent)
        idleUntil { controller.get().findViewById<ViewPager>(R.id.pager).adapter != null }
        return controller
    }

    /** The fragment of a result tab, added to the pager. */
    private fun tab(tabs: ViewPager, position: Int): Fragment {
        val fragment = tabs.adapter!!.instantiateItem(tabs, position) as Fragment
        tabs.adapter!!.finishUpdate(tabs)
        return fragment
    }

    private fun movieDetails(id: String): MovieDetailActivity {
        val intent = Intent(app, MovieDetailActivity::class.java).putExtra("media_item_link", "${server.baseUrl()}/hbx/api/xrtv/media/$id")
        val movie = TestBackend.open(MovieDetailActivity::class.java, intent).get()
        idleUntil { movie.findViewById<TextView>(R.id.media_year)?.text?.isNotEmpty() == true }
        return movie
    }

    /** The grid of a VOD screen, which comes once the screen has loaded the media base. */
    private fun gridOf(screen: FragmentActivity): RecyclerView {
        idleUntil { screen.findViewById<RecyclerView>(R.id.gridView) != null }
        return screen.findViewById(R.id.gridView)
    }

    /** The lock code dialog a conditional provider shows on the screen, with a code typed in. */
    private fun lockCodeDialog(screen: FragmentActivity): AlertDialog {
        val ofScreen = { d: Dialog -> d.isShowing && generateSequence(d.context) { (it as? ContextWrapper)?.baseContext }.any { it === screen } }
        idleUntil { ShadowDialog.getShownDialogs().any(ofScreen) }
        val dialog = ShadowDialog.getShownDialogs().last(ofScreen) as AlertDialog
        dialog.window!!.decorView.find(EditText::class.java)!!.setText("1234")
        return dialog
    }

    /** The detail page on show: the pager resumes only the current one. */
    private fun page(movie: FragmentActivity): View = movie.supportFragmentManager.fragments.last { it.isResumed }.requireView()

    /** The buy button fetches the purchase form and opens the PIN dialog with it. */
    private fun purchaseDialog(movie: FragmentActivity): AlertDialog {
        movie.findViewById<View>(R.id.button_buy).performClick()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun names(list: RecyclerView): List<String> {
        val adapter = list.adapter as? VodMediaRVAdapter ?: return emptyList()
        return (0 until adapter.itemCount).map { (adapter.getItem(it) as? MediaBucket)?.name ?: (adapter.getItem(it) as Media).name }
    }

    private fun layOut(list: RecyclerView, height: Int = 1920) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
    }

    private fun click(list: RecyclerView, position: Int) {
        layOut(list)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    private fun <T : View> View.find(type: Class<T>): T? {
        if (type.isInstance(this)) return type.cast(this)
        if (this is ViewGroup) for (i in 0 until childCount) getChildAt(i).find(type)?.let { return it }
        return null
    }

    /** Runs the main looper with its clock moving on, while the tasks' background work and the stand-in answer. */
    private fun idleUntil(condition: () -> Boolean) = TestBackend.idleUntil(step = Duration.ofMillis(20), condition = condition)
}
