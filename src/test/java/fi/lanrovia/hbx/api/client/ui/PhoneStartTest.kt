package fi.lanrovia.hbx.api.client.ui

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.BackendServer
import com.google.android.displaybitmaps.util.ImageFetcher
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.datasource.MenuItemArrayAdapter
import fi.lanrovia.hbx.api.client.ui.vod.SeriesActivity
import fi.lanrovia.hbx.api.client.util.HttpClientHelper
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.TestBackend.idleUntil
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.hbx.api.provider.HbxMenuItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/**
 * The phone start against the backend stand-in: the launcher screen from the manifest, sign-in,
 * provisioning and the device check, the home screen, the drawer menu and sign-out.
 */
@RunWith(RobolectricTestRunner::class)
class PhoneStartTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    @Before
    fun setUp() {
        server = TestBackend.start(app)
        // Tokens are cached per host beyond one test; each test starts signed out.
        HalReader(app, HalReader.XRTV_REALM).removeContextToken(HalReader.XRTV_REALM)
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        server.stop()
        stopKoin()
    }

    @Test
    fun launcherAsksToSignInFirst() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0)[0].activityInfo
        assertEquals(MainActivity::class.java.name, info.name)

        val main = open(MainActivity::class.java, launcher.setClassName(info.packageName, info.name))

        val login = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        assertEquals(1000, login.requestCode)
    }

    @Test
    fun returningSignedInFromTheSignInScreenOpensTheFirstMenuItemOnce() {
        val controller = TestBackend.open(MainActivity::class.java)
        val main = controller.get()
        val login = shadowOf(main).nextStartedActivityForResult
        val signedIn = signInWith("demo1234")
        idleUntil { signedIn.isFinishing }

        // The sign-in screen covered the launcher screen, which restarts with the result.
        controller.pause().stop()
        shadowOf(main).receiveResult(login.intent, shadowOf(signedIn).resultCode, shadowOf(signedIn).resultIntent)
        controller.restart().resume()

        idleUntil { main.getTaskObjectForId(3)?.status == android.os.AsyncTask.Status.FINISHED }
        val settled = System.currentTimeMillis() + 2000
        idleUntil { System.currentTimeMillis() > settled }
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }
        assertEquals(listOf(HomeActivity::class.java.name), started.filter { it != LoginActivity::class.java.name }.toList())
    }

    @Test
    fun signInStoresTheTokenAndReturnsOk() {
        val login = signInWith("demo1234")

        idleUntil { login.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertNotNull(HalReader(app, HalReader.XRTV_REALM).authToken)
    }

    @Test
    fun wrongPasswordIsRefusedAndSaysSo() {
        val login = signInWith("wrong")

        val error = login.findViewById<TextView>(R.id.login_error)
        idleUntil { error.visibility == View.VISIBLE }
        assertEquals(StringService.getText(login, R.string.login_invalid_username_or_password), error.text.toString())
        assertFalse(login.isFinishing)
        assertNull(HalReader(app, HalReader.XRTV_REALM).authToken)
    }

    @Test
    fun signedInStartProvisionsChecksTheDeviceAndOpensTheFirstMenuItem() {
        TestBackend.signIn(app)
        val main = open(MainActivity::class.java)

        // Task 3 reads the device after the menu; a serial mismatch would sign out.
        idleUntil { main.getTaskObjectForId(3)?.status == android.os.AsyncTask.Status.FINISHED }
        val home = shadowOf(main).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals("home", home.getBundleExtra(HbxMenuItem.ARG_SETTINGS_BUNDLE_KEY)?.getString(HbxMenuItem.ARG_ACTIVITY_IDENTIFIER))
        assertTrue(main.isFinishing)
        // No sign-out: nothing else was started.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun homeRowsShowChannelsMoviesSeriesAndRecordings() {
        TestBackend.signIn(app)
        val main = open(MainActivity::class.java)
        idleUntil { shadowOf(main).peekNextStartedActivity() != null }
        val home = open(HomeActivity::class.java, shadowOf(main).nextStartedActivity)

        // The widgets of the stand-in's first menu item, by identifier, and their lists.
        val widgets = home.supportFragmentManager.findFragmentById(R.id.fragment_widget_container)!!.childFragmentManager
        val rows = mapOf("channels2" to R.id.channel_list, "movies3" to R.id.hlist_vod,
                "series5" to R.id.hlist_vod, "recordings4" to R.id.hlist_archive)
        idleUntil(app) {
            rows.all { (tag, list) ->
                (widgets.findFragmentByTag(tag)?.view?.findViewById<RecyclerView>(list)?.adapter?.itemCount ?: 0) > 0
            }
        }

        // The promo pager goes straight to its last page
        val promo = widgets.findFragmentByTag("promo1")!!.requireView().findViewById<ViewPager>(R.id.promo_content_view_pager)
        idleUntil(app) { (promo.adapter?.count ?: 0) > 3 }
        promo.setCurrentItem(promo.adapter!!.count - 1, false)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(promo.adapter!!.count - 1, promo.currentItem)

        // A new view of the widget container (as back from the back stack) keeps the same widgets.
        val container = home.supportFragmentManager.findFragmentById(R.id.fragment_widget_container)!!
        val shown = widgets.fragments.toList()
        home.supportFragmentManager.beginTransaction().detach(container).commitNow()
        home.supportFragmentManager.beginTransaction().attach(container).commitNow()
        assertEquals(shown, widgets.fragments)
    }

    @Test
    fun theListMenusMoreSeriesButtonOpensTheSeries() {
        TestBackend.signIn(app)
        val home = open(HomeActivity::class.java)
        val menu = home.supportFragmentManager.findFragmentById(R.id.fragment_container) as HListMenuFragment
        val series = menu.requireView().findViewById<RecyclerView>(R.id.hlist_series)
        idleUntil { (series.adapter?.itemCount ?: 0) > 0 }

        menu.requireView().findViewById<View>(R.id.moreSeries).performClick()

        val started = generateSequence { shadowOf(home).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(SeriesActivity::class.java.name in started)
    }

    @Test
    fun drawerListsTheMenuAndOpensTheScreenOfAnItem() {
        TestBackend.signIn(app)
        val home = open(HomeActivity::class.java)
        val list = home.findViewById<ListView>(R.id.navigation_drawer_list)
        idleUntil { (list.adapter?.count ?: 0) > 0 }

        val item = list.adapter.getItem(0) as HbxMenuItem
        assertEquals("Home", item.getName(home))
        list.performItemClick(list, 0, 0)

        assertEquals(item.linkActivity, shadowOf(home).nextStartedActivity.component?.className)

        // a row height sizes the menu's square icons in both directions
        (list.adapter as MenuItemArrayAdapter).setItemHeight(60)
        val icons = ReflectionHelpers.getField<ImageFetcher>(list.adapter, "mImageFetcher")
        assertEquals(60 to 60, icons.imageWidth to icons.imageHeight)
    }

    @Test
    fun unauthorisedAnswerSignsOutToTheSignInStart() {
        HalReader(app, HalReader.XRTV_REALM).storeContextToken(HttpClientHelper.getServiceUri(app).host, "expired", false)
        val home = open(HomeActivity::class.java)

        idleUntil { home.isFinishing }
        val start = shadowOf(home).nextStartedActivity
        assertEquals(MainActivity::class.java.name, start.component?.className)
        assertTrue(start.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(HalReader(app, HalReader.XRTV_REALM).authToken)
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent? = null): T =
        TestBackend.open(type, intent).get()

    private fun signInWith(password: String): LoginActivity {
        val login = open(LoginActivity::class.java)
        login.findViewById<EditText>(R.id.login_username).setText("demo")
        login.findViewById<EditText>(R.id.login_password).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        return login
    }
}
