package fi.lanrovia.hbx.api.client.databinding

import android.app.Application
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import backend.BackendServer
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Layouts inflated and bound through DataBindingUtil and the app's DataBinderMapperImpl.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DataBindingTest {

    private lateinit var context: Application
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        HalReader.initHal("HBX-TOKEN")
        server = TestBackend.start(context)
        TestBackend.signIn(context)
    }

    @After
    fun tearDown() {
        server.stop()
    }

    private fun vod(name: String): VodMedia = BucketListTransform(context).apply(TestBackend.query(context,
        MediaQueryFilter().setProfile(MediaProfileTerm.VIDEO_ON_DEMAND).setView(MediaQueryFilter.MediaView.FULL).setLimit(100)))
        .filterIsInstance<VodMedia>().first { it.name == name }

    private fun inflate(layout: Int): androidx.databinding.ViewDataBinding =
        DataBindingUtil.inflate(LayoutInflater.from(context), layout, FrameLayout(context), false)

    @Test
    fun vodMetadataRowShowsTheFetchedVodOnceTheMainLooperIdles() {
        val binding = inflate(R.layout.vod_metadata_row) as VodMetadataRowBindingImpl
        binding.vodMedia = vod("The Long Winter")
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("Drama", binding.mboundView6.text.toString())
        assertEquals("2019", binding.mboundView4.text.toString())
        assertEquals(View.VISIBLE, binding.mboundView5.visibility)
        // no director in the data: its row is hidden
        assertEquals(View.GONE, binding.mboundView1.visibility)
        assertTrue(DataBindingUtil.findBinding<VodMetadataRowBinding>(binding.mboundView6) === binding)
    }

    @Test
    fun vodDetailHidesTheLanguageRowsWithoutLanguagesAndListsTheProvider() {
        val binding = inflate(R.layout.fragment_vod_detail) as FragmentVodDetailBinding
        val vod = vod("The Long Winter")
        binding.vodMedia = vod
        binding.executePendingBindings()

        assertTrue(vod.providerString!!.isNotEmpty())
        assertEquals(vod.providerString, binding.tvProvider.text.toString())
        assertEquals(View.GONE, binding.tvAudioLanguages.visibility)
        assertEquals(View.GONE, binding.audioLanguagesTitle.visibility)
    }

    @Test
    fun aRecordingRowBoundBeforeItsProgramShowsNoAiredTime() {
        val binding = inflate(R.layout.recording_program_item) as RecordingProgramItemBinding
        binding.context = context
        binding.executePendingBindings()

        assertEquals("", binding.programPosterAired.text.toString())
    }

    @Test
    @Config(qualifiers = "land")
    fun landscapeVodDetailIsBoundByItsOwnClass() {
        assertTrue(inflate(R.layout.fragment_vod_detail) is FragmentVodDetailBindingLandImpl)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aRootTaggedForAnotherLayoutIsRefused() {
        val view = LayoutInflater.from(context).inflate(R.layout.program, FrameLayout(context), false)
        view.tag = "layout/program_bucket_item_0"
        ProgramBinding.bind(view)
    }
}
