package fi.lanrovia.hbx.api.client.tv

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.view.KeyEvent
import android.view.SurfaceView
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.app.GuidedStepSupportFragment
import androidx.loader.app.LoaderManager
import androidx.loader.content.Loader
import backend.BackendServer
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl
import com.theoryinpractise.halbuilder.json.JsonRepresentationFactory
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.client.tv.listener.LinkClickListener
import fi.lanrovia.hbx.api.client.tv.model.FilterContext
import fi.lanrovia.hbx.api.client.tv.model.TVLink
import fi.lanrovia.hbx.api.client.tv.view.details.DetailsActivity
import fi.lanrovia.hbx.api.client.tv.view.dialog.PinDialogFragment
import fi.lanrovia.hbx.api.client.tv.view.epg.EpgActivity
import fi.lanrovia.hbx.api.client.tv.view.grid.GridActivity
import fi.lanrovia.hbx.api.client.tv.view.main.MainFragment
import fi.lanrovia.hbx.api.client.tv.view.main.PaginatedQueryFragment
import fi.lanrovia.hbx.api.client.tv.view.main.TVActivity
import fi.lanrovia.hbx.api.client.tv.view.playback.AbstractPlaybackFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.PlaybackActivity
import fi.lanrovia.hbx.api.client.tv.view.playback.VodPlaybackFragment
import fi.lanrovia.hbx.api.client.tv.view.playback.osd.ChannelInfoBarFragment
import fi.lanrovia.hbx.api.client.tv.view.programs.ProgramsActivity
import fi.lanrovia.hbx.api.client.tv.view.search.SearchActivity
import fi.lanrovia.hbx.api.client.tv.view.step.GuidedStepActivity
import fi.lanrovia.hbx.api.client.tv.view.step.LanguageFragment
import fi.lanrovia.hbx.api.client.tv.view.step.SubtitleFragment
import fi.lanrovia.hbx.api.hal.HalObjectInstantiator
import fi.lanrovia.hbx.api.hal.HalReader
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.TestBackend.idleUntil
import fi.lanrovia.hbx.api.hal.data.ChannelMediaHolder
import fi.lanrovia.hbx.api.hal.data.EPGService
import fi.lanrovia.hbx.api.hal.data.StringService
import fi.lanrovia.hbx.api.hal.data.filter.MediaProfileTerm
import fi.lanrovia.hbx.api.hal.data.filter.MediaQueryFilter
import fi.lanrovia.hbx.api.hal.datastructures.ChannelMedia
import fi.lanrovia.hbx.api.hal.datastructures.Media
import fi.lanrovia.hbx.api.hal.datastructures.MediaBucket
import fi.lanrovia.hbx.api.hal.datastructures.MediaProvider
import fi.lanrovia.hbx.api.hal.datastructures.ProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.RecordingProgramMedia
import fi.lanrovia.hbx.api.hal.datastructures.VodMedia
import fi.lanrovia.hbx.api.hal.loader.HalResponse
import fi.lanrovia.hbx.api.hal.transform.BucketListTransform
import fi.lanrovia.hbx.api.hal.ui.LoginActivity
import fi.lanrovia.hbx.api.mediaplayer.LanroviaPlaybackController
import fi.lanrovia.hbx.mediaplayer.MediaPlayerService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The Android TV screens against the backend stand-in: the leanback launcher and its rows, grids,
 * details with their guided-step options, EPG, catch-up, search, playback and logout.
 */
@RunWith(RobolectricTestRunner::class)
class TvJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var server: BackendServer
    private var playerService: ServiceController<MediaPlayerService>? = null

    @Before
    fun setUp() {
        server = TestBackend.start(app)
        HalReader(app, HalReader.XRTV_REALM).removeContextToken(HalReader.XRTV_REALM)
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        playerService?.destroy()
        VOCommonPlayerImpl.markLicensedForTest(false)
        server.stop()
        stopKoin()
    }

    @Test
    fun leanbackLauncherIsTheTvStartWhichAsksToSignInFirst() {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.packageName)
        val info = app.packageManager.queryIntentActivities(launcher, 0)[0].activityInfo
        assertEquals(TVActivity::class.java.name, info.name)

        val tv = TestBackend.open(TVActivity::class.java, launcher.setClassName(info.packageName, info.name)).get()

        val login = shadowOf(tv).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component?.className)
        assertEquals(1000, login.requestCode)
    }

    @Test
    fun signedInStartShowsTheMenuRowsWithChannelsAndSettings() {
        signInWithChannels()
        val tv = TestBackend.open(TVActivity::class.java).get()
        val main = tv.supportFragmentManager.findFragmentById(R.id.main_frame) as MainFragment

        val purchased = StringService.getText(tv, R.string.general_purchased)
        val settings = tv.getString(R.string.menu_settings)
        idleUntil { headers(main.adapter).contains(settings) }
        assertEquals(listOf("Live TV", "Catch-up", "Movies", "Series", "Recordings", purchased, settings), headers(main.adapter))

        val live = rowAdapter(main.adapter, "Live TV")
        idleUntil { items(live).any { it is ChannelMedia } }
        // Movies and Series query with their menu entries' own settings, so they list different media
        val titles = { header: String -> items(rowAdapter(main.adapter, header)).mapNotNull { (it as? Media)?.name ?: (it as? MediaBucket)?.name } }
        idleUntil { titles("Movies").isNotEmpty() && titles("Series").isNotEmpty() }
        assertNotEquals(titles("Movies"), titles("Series"))
        val links = items(rowAdapter(main.adapter, settings)).map { (it as TVLink).type }
        assertTrue(links.containsAll(listOf(TVLink.Type.LOGOUT, TVLink.Type.SYSTEM_INFO)))

        // The device check (task 3) reads the serial provisioning gave the service: it matches, so
        // the start stays signed in. Its answer reaches the main looper when its executor turn ends.
        idleUntil { tv.getLastResponseCodeForTask(3) != -1 }
        FutureTask<Unit> {}.also { AsyncTask.SERIAL_EXECUTOR.execute(it) }.get(20, TimeUnit.SECONDS)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(200, tv.getLastResponseCodeForTask(3))
        assertFalse(tv.isFinishing)
        assertNotNull(HalReader(app, HalReader.XRTV_REALM).authToken)
    }

    @Test
    fun aServiceRootWithoutMenuLinksStartsNoMenuLoader() {
        val main = signedOutMain()
        main.onLoadFinished(loader(0), HalResponse.from(200, JsonRepresentationFactory().newRepresentation()))
        main.onLoadFinished(loader(3), HalResponse.from(200, emptyList<MediaProvider>()))
        assertNull(LoaderManager.getInstance(main).getLoader<HalResponse>(2))
    }

    @Test
    fun aFailedExplicitProviderQueryStillStartsTheMenuLoader() {
        val main = signedOutMain()
        main.onLoadFinished(loader(0), HalResponse.from(200, JsonRepresentationFactory().newRepresentation().withLink("xrtv:menu", server.baseUrl() + "/hbx/api")))
        main.onLoadFinished(loader(3), HalResponse.from(500, null))
        assertNotNull(LoaderManager.getInstance(main).getLoader<HalResponse>(2))
        LoaderManager.getInstance(main).destroyLoader(2)
    }

    @Test
    fun gridLoadsPagesAsItScrollsAndAProviderOpensItsGrid() {
        TestBackend.signIn(app)
        assertTrue(movies().isNotEmpty())

        val grid = gridOf(GridActivity.Mode.PROVIDER, FilterContext.builder().type(FilterContext.Profile.VOD).title("Providers").build())
        idleUntil { items(grid.adapter).any { it is MediaProvider } }
        val provider = items(grid.adapter).first { it is MediaProvider } as MediaProvider
        grid.onItemViewClickedListener.onItemClicked(null, provider, null, null)

        val opened = shadowOf(grid.requireActivity()).nextStartedActivity
        assertEquals(GridActivity::class.java.name, opened.component?.className)
        assertEquals(GridActivity.Mode.VOD, opened.getSerializableExtra(GridActivity.KEY_MODE))
        val context = opened.getSerializableExtra(GridActivity.KEY_FILTER_CONTEXT) as FilterContext
        assertEquals(listOf(provider.datalistTerm), context.providers.toList())
    }

    @Test
    fun aRecreatedGridLoadsItsProvidersAgainThroughOneQuery() {
        TestBackend.signIn(app)
        val screen = TestBackend.open(GridActivity::class.java, Intent(app, GridActivity::class.java).putExtra(GridActivity.KEY_MODE, GridActivity.Mode.PROVIDER))
        val grid = { screen.get().supportFragmentManager.findFragmentById(R.id.grid_fragment_container) as VerticalGridSupportFragment }
        idleUntil { items(grid().adapter).any { it is MediaProvider } }
        screen.recreate()
        idleUntil { items(grid().adapter).any { it is MediaProvider } }
        assertEquals(1, grid().childFragmentManager.fragments.count { it is PaginatedQueryFragment })
    }

    @Test
    fun aLockedProviderAsksForThePinBeforeItsGrid() {
        TestBackend.signIn(app)
        val grid = gridOf(GridActivity.Mode.PROVIDER, FilterContext.builder().type(FilterContext.Profile.VOD).title("Providers").build())
        idleUntil { items(grid.adapter).any { it is MediaProvider && it.needsConditionalAuth() } }
        val locked = items(grid.adapter).first { it is MediaProvider && it.needsConditionalAuth() } as MediaProvider
        grid.onItemViewClickedListener.onItemClicked(null, locked, null, null)
        val opened = shadowOf(grid.requireActivity()).nextStartedActivity

        val lockedGrid = TestBackend.open(GridActivity::class.java, opened).get()
        idleUntil { lockedGrid.supportFragmentManager.findFragmentById(R.id.grid_fragment_container)
                ?.parentFragmentManager?.findFragmentByTag("pin_dialog") is PinDialogFragment }
    }

    @Test
    fun vodDetailsOfferPlayOrRentAndProgramDetailsRecord() {
        TestBackend.signIn(app)
        val movie = movies().first()
        shadowOf(app).clearNextStartedActivities()
        val vodDetails = details(DetailsActivity.Mode.VOD, movie.resourceHref)
        // Play when the movie can be watched, else rent
        idleUntil { actions(vodDetails).any { it.id == 0L || it.id == 2L } }
        assertEquals(movie.hasVideo(), actions(vodDetails).any { it.id == 0L })

        val program = channelsWithPrograms().flatMap { it.getPrograms() }.first { it.mStartTime.isAfterNow }
        val programDetails = details(DetailsActivity.Mode.PROGRAM, program.resourceHref)
        idleUntil { actions(programDetails).any { it.id == 2L } }
        val record = actions(programDetails).first { it.id == 2L }
        val presenter = programDetails.adapter.getPresenter(programDetails.adapter.get(0)) as FullWidthDetailsOverviewRowPresenter
        presenter.onActionClickedListener.onActionClicked(record)

        // The stand-in offers one record target, so no guided step is needed: the record is
        // posted at once and the program data is loaded again
        assertNull(shadowOf(app).nextStartedActivity)
        idleUntil { generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == EPGService::class.java.name } }
    }

    @Test
    fun programDetailsUnsubscribeASeriesOnAProgramWithoutARecording() {
        TestBackend.signIn(app)
        val series = setOf("Coastal Life", "Old Harbour", "Match Day")
        val program = BucketListTransform(app).apply(TestBackend.query(app, MediaQueryFilter().setProfile(MediaProfileTerm.PROGRAM).setLimit(1000)))
                .filterIsInstance<ProgramMedia>().first { it.title in series && it.mStartTime.isAfterNow }
        val epgFetch = { generateSequence { shadowOf(app).nextStartedService }.any { it.component?.className == EPGService::class.java.name } }
        val subscribing = details(DetailsActivity.Mode.PROGRAM, program.resourceHref)
        idleUntil { actions(subscribing).any { it.id == 4L } }
        val presenter = subscribing.adapter.getPresenter(subscribing.adapter.get(0)) as FullWidthDetailsOverviewRowPresenter
        presenter.onActionClickedListener.onActionClicked(actions(subscribing).first { it.id == 4L })
        idleUntil(condition = epgFetch)

        // The series subscription covers the program, which has no recording of its own
        val details = details(DetailsActivity.Mode.PROGRAM, program.resourceHref)
        idleUntil { actions(details).any { it.id == 5L } }
        val unsubscribe = details.adapter.getPresenter(details.adapter.get(0)) as FullWidthDetailsOverviewRowPresenter
        unsubscribe.onActionClickedListener.onActionClicked(actions(details).first { it.id == 5L })
        idleUntil(condition = epgFetch)
        val reloaded = HalObjectInstantiator.getObjectFromReadableRepresentation(HalReader(app, HalReader.XRTV_REALM).getHal(program.resourceHref)!!) as ProgramMedia
        assertTrue(reloaded.continuousSubscriptions.isEmpty())
    }

    @Test
    fun recordingDetailsRemoveDeletesTheRecordingFromTheBackend() {
        TestBackend.signIn(app)
        val recording = firstBucket<RecordingProgramMedia>(GridActivity.Mode.RECORDING,
                FilterContext.builder().type(FilterContext.Profile.RECORDING).title("Recordings").build()).first()
        shadowOf(app).clearNextStartedActivities()
        val details = details(DetailsActivity.Mode.RECORDING, recording.resourceHref)
        idleUntil { actions(details).any { it.id == 3L } }
        val presenter = details.adapter.getPresenter(details.adapter.get(0)) as FullWidthDetailsOverviewRowPresenter
        presenter.onActionClickedListener.onActionClicked(actions(details).first { it.id == 3L })

        // The recording is kept in one place only, so the guided step is skipped and it is deleted at once
        assertNull(shadowOf(app).nextStartedActivity)
        val reader = HalReader(app, HalReader.XRTV_REALM)
        idleUntil { reader.getHal(recording.resourceHref); reader.responseCode == 404 }
    }

    @Test
    fun nowNextEpgCatchupChannelsAndSearchShowTheirContent() {
        signInWithChannels()
        val epg = TestBackend.open(EpgActivity::class.java,
                Intent(app, EpgActivity::class.java).putExtra(EpgActivity.MODE, EpgActivity.Mode.CURRENT_NEXT)).get()
        assertTrue(epg.currentNextFragment.isVisible)

        val catchup = FilterContext.builder().type(FilterContext.Profile.RECORDING).title("Catch-up")
                .channelType(FilterContext.ChannelType.CATCHUP).build()
        val programs = TestBackend.open(ProgramsActivity::class.java, Intent(app, ProgramsActivity::class.java)
                .putExtra(ProgramsActivity.KEY_FILTER_CONTEXT, catchup).putExtra(ProgramsActivity.KEY_TITLE, "Catch-up")).get()
        val channels = programs.supportFragmentManager.findFragmentById(R.id.programs_fragment_container) as VerticalGridSupportFragment
        val catchupChannels = get(ChannelMediaHolder::class.java).channelMediaListCatchup
        assertEquals(catchupChannels, items(channels.adapter))
        channels.onItemViewClickedListener.onItemClicked(Presenter.ViewHolder(View(app)), catchupChannels[0], null, null)
        val grid = shadowOf(programs).nextStartedActivity
        assertEquals(GridActivity.Mode.RECORDING, grid.getSerializableExtra(GridActivity.KEY_MODE))

        // The program guide link (program profile) opens the chosen channel's programs
        val guideContext = FilterContext.builder().type(FilterContext.Profile.PROGRAM).title("Programs").build()
        val guide = TestBackend.open(ProgramsActivity::class.java, Intent(app, ProgramsActivity::class.java)
                .putExtra(ProgramsActivity.KEY_FILTER_CONTEXT, guideContext).putExtra(ProgramsActivity.KEY_TITLE, "Programs")).get()
        val guideChannels = guide.supportFragmentManager.findFragmentById(R.id.programs_fragment_container) as VerticalGridSupportFragment
        val channel = items(guideChannels.adapter)[1] as ChannelMedia
        guideChannels.onItemViewClickedListener.onItemClicked(Presenter.ViewHolder(View(app)), channel, null, null)
        val opened = shadowOf(guide).nextStartedActivity
        assertEquals(GridActivity.Mode.PROGRAM, opened.getSerializableExtra(GridActivity.KEY_MODE))
        val programGrid = TestBackend.open(GridActivity::class.java, opened).get()
            .supportFragmentManager.findFragmentById(R.id.grid_fragment_container) as VerticalGridSupportFragment
        idleUntil { items(programGrid.adapter).any { it is MediaBucket } }
        val shown = items(programGrid.adapter).filterIsInstance<MediaBucket>().flatMap { it.topHitList }
        assertTrue(shown.isNotEmpty() && shown.all { it is ProgramMedia && it !is RecordingProgramMedia && it.channelId == channel.channelId })

        val movies = FilterContext.builder().type(FilterContext.Profile.VOD).title("Movies").build()
        val search = TestBackend.open(SearchActivity::class.java, Intent(app, SearchActivity::class.java)
                .putExtra(SearchActivity.KEY_TITLE, "Search").putExtra(SearchActivity.KEY_CONTEXTS, arrayListOf(movies))).get()
        idleUntil { search.searchFragment.resultsAdapter.size() > 0 }
        search.searchFragment.onQueryTextSubmit("a")
        idleUntil { search.searchFragment.hasResults() }
    }

    @Test
    fun channelPlaybackShowsTheInfoBarAndTunesByNumber() {
        val channels = channelsWithPrograms()
        playWithoutStream()
        val playback = TestBackend.open(PlaybackActivity::class.java, Intent(app, PlaybackActivity::class.java)
                .putExtra("video_mode", LanroviaPlaybackController.VideoMode.CHANNEL)
                .putExtra("stream_id", channels[0].channelId)).get()
        val fragment = playbackFragment(playback)
        val infoBar = fragment.childFragmentManager.findFragmentById(R.id.channel_info_bar)!!

        // Digits go to the number input; a second later the channel with that number plays
        val target = channels.last()
        for (digit in target.getChannelNumber()) {
            playback.onKeyDown(KeyEvent.KEYCODE_0 + (digit - '0'), KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (digit - '0')))
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        assertEquals(target, (fragment as fi.lanrovia.hbx.api.client.tv.view.playback.ChannelPlaybackFragment).currentChannel)
        // The info bar shows the channel tuned to
        assertTrue(infoBar.isVisible)
        // and how far its program has run, whatever length the bar had before
        (infoBar as ChannelInfoBarFragment).run { setChannel(channels.first { it.currentProgram != null }); progressBar!!.max = 100; update() }
        assertTrue(infoBar.progressBar!!.progress > 100)
    }

    @Test
    fun vodPlaybackSeeksWithTheArrowKeys() {
        TestBackend.signIn(app)
        playWithoutStream()
        val playback = TestBackend.open(PlaybackActivity::class.java, Intent(app, PlaybackActivity::class.java)
                .putExtra("video_mode", LanroviaPlaybackController.VideoMode.VOD)
                .putExtra("stream_uri", server.baseUrl() + "/hbx/pub/streams/movie.m3u8")
                .putExtra("stream_title", "Movie")).get()
        val fragment = playbackFragment(playback)

        // A right press queues a forward jump that is applied after the seek timeout
        assertTrue(playback.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)))
        shadowOf(Looper.getMainLooper()).idle()
        val seek = fragment.childFragmentManager.findFragmentById(R.id.seek_handler)!!
        assertTrue(seek.isVisible)
    }

    @Test
    fun vodPlaybackOptionsListTheStreamsTracksInAGuidedStepAndTheChoiceGoesToThePlayer() {
        VOCommonPlayerImpl.markLicensedForTest(true)
        TestBackend.signIn(app)
        // The player's service runs bound, as on a device
        val service = Robolectric.buildService(MediaPlayerService::class.java).create().also { playerService = it }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaPlayerService::class.java), service.get().onBind(null))
        val vod = HalObjectInstantiator.getObjectFromReadableRepresentation(HalReader(app, HalReader.XRTV_REALM)
                .getHal(server.baseUrl() + "/hbx/api/xrtv/media/vd-2")!!) as VodMedia
        AndroidTvPlaybackStarterDelegate(app).createPlaybackIntent(vod, R.id.async_task_create_playback_session)
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val playback = TestBackend.open(PlaybackActivity::class.java, shadowOf(app).nextStartedActivity).get()
        val fragment = playbackFragment(playback) as VodPlaybackFragment
        service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
        val surface = playback.findViewById<SurfaceView>(R.id.video_surface)
        shadowOf(surface).fakeSurfaceHolder.callbacks.toList().forEach { it.surfaceCreated(surface.holder) }
        idleUntil { service.get().audioTrackCapability.availableAudioTracks.isNotEmpty() }

        // The options row offers the choices the session's stream has: its two audio languages, one subtitle
        playback.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val links = items(fragment.actionAdapter).map { it as TVLink }
        fragment.PlaybackLinkClickListener(fragment).onClick(links.first { it.type == TVLink.Type.SELECT_AUDIO }, Presenter.ViewHolder(View(app)))
        val audio = trackStep<LanguageFragment>(playback)
        assertEquals(listOf(true, false), audio.actions.map { it.isChecked })
        audio.onGuidedActionClicked(audio.actions[1])
        assertEquals("sv", service.get().audioTrackCapability.currentAudioTrack.languageCode)
        assertFalse(fragment.playbackOptions.isSticky)

        fragment.PlaybackLinkClickListener(fragment).onClick(links.first { it.type == TVLink.Type.SELECT_SUBTITLES }, Presenter.ViewHolder(View(app)))
        val subtitles = trackStep<SubtitleFragment>(playback)
        // The list starts with the "none" choice, which is the current one
        assertEquals(listOf(true, false), subtitles.actions.map { it.isChecked })
        assertEquals(StringService.getText(app, R.string.movie_language_none), subtitles.actions[0].title)
        subtitles.onGuidedActionClicked(subtitles.actions[1])
        assertEquals("en", service.get().subtitleCapability.currentSubtitleTrack.languageCode)
    }

    @Test
    fun logoutConfirmedInTheGuidedStepSignsOutToSignIn() {
        signInWithChannels()
        val tv = TestBackend.open(TVActivity::class.java).get()
        // The start has provisioned the device (its token is stored) once the device check answers
        idleUntil { tv.getLastResponseCodeForTask(3) != -1 }
        val main = tv.supportFragmentManager.findFragmentById(R.id.main_frame) as MainFragment
        // The settings row's logout link asks through the guided step for the main fragment
        LinkClickListener(main).onClick(TVLink.builder().type(TVLink.Type.LOGOUT).build(), Presenter.ViewHolder(View(app)))

        val step = generateSequence { shadowOf(tv).nextStartedActivityForResult }
                .first { it.intent.component?.className == GuidedStepActivity::class.java.name }
        assertEquals(GuidedStepActivity.Action.LOGOUT, step.intent.getSerializableExtra("action"))
        shadowOf(app).clearNextStartedActivities()
        val confirm = TestBackend.open(GuidedStepActivity::class.java, step.intent).get()
        stepFragment(confirm).onGuidedActionClicked(stepFragment(confirm).actions[0])
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).resultCode)

        main.onActivityResult(MainFragment.REQUEST_LOGOUT, Activity.RESULT_OK, null)
        idleUntil { tv.isFinishing }
        assertNull(HalReader(app, HalReader.XRTV_REALM).authToken)
        val start = shadowOf(tv).nextStartedActivity
        assertEquals(TVActivity::class.java.name, start.component?.className)
        val restarted = TestBackend.open(TVActivity::class.java, start).get()
        assertTrue(generateSequence { shadowOf(restarted).nextStartedActivityForResult }
                .any { it.intent.component?.className == LoginActivity::class.java.name && it.requestCode == 1000 })
    }

    @Test
    fun guidedStepCancelsTheLogoutOrReturnsTheChosenOption() {
        val logout = TestBackend.open(GuidedStepActivity::class.java, Intent(app, GuidedStepActivity::class.java)
                .putExtra("action", GuidedStepActivity.Action.LOGOUT)).get()
        stepFragment(logout).onGuidedActionClicked(stepFragment(logout).actions[1])
        assertEquals(Activity.RESULT_CANCELED, shadowOf(logout).resultCode)

        val options = TestBackend.open(GuidedStepActivity::class.java, Intent(app, GuidedStepActivity::class.java)
                .putExtra("action", GuidedStepActivity.Action.OPTIONS)
                .putExtra("arguments", Bundle().apply { putStringArray("options", arrayOf("a", "b")) })).get()
        stepFragment(options).onGuidedActionClicked(stepFragment(options).actions[1])
        assertEquals(1, shadowOf(options).resultIntent.getIntExtra("selected-option", -1))
    }

    @Test
    fun menuSettingsGiveADateWindowFromTheOffsetForTheInterval() {
        val pastWeek = FilterContext.builder().settingsBundle(Bundle().apply { putString("offset", "-168"); putString("interval", "168") }).build()
        val now = System.currentTimeMillis()
        assertEquals(now - TimeUnit.HOURS.toMillis(168).toDouble(), pastWeek.afterDate.get().millis.toDouble(), 60_000.0)
        assertEquals(now.toDouble(), pastWeek.beforeDate.get().millis.toDouble(), 60_000.0)
    }

    /** The main fragment of a start that waits for sign-in, so no loader of its own runs. */
    private fun signedOutMain() = TestBackend.open(TVActivity::class.java).get()
            .supportFragmentManager.findFragmentById(R.id.main_frame) as MainFragment

    private fun loader(id: Int) = Loader<HalResponse>(app).apply { registerListener(id) { _: Loader<HalResponse>, _: HalResponse? -> } }

    private fun signInWithChannels(): List<ChannelMedia> {
        TestBackend.signIn(app)
        EPGService.runFetchChannelData(app)
        idleUntil(app) { get(ChannelMediaHolder::class.java).channelMediaList.isNotEmpty() }
        return get(ChannelMediaHolder::class.java).channelMediaListPlayableOnDevice
    }

    private fun channelsWithPrograms(): List<ChannelMedia> {
        val channels = signInWithChannels()
        EPGService.runFetchProgramsNowData(app)
        idleUntil(app) { channels.any { it.getPrograms().any { p -> p.mStartTime.isAfterNow } } }
        return channels
    }

    private fun movies(): List<VodMedia> =
            firstBucket(GridActivity.Mode.VOD, FilterContext.builder().type(FilterContext.Profile.VOD).title("Movies").build())

    /** The items of the grid's first title bucket, opened from the bucket like a click does. */
    private inline fun <reified T> firstBucket(mode: GridActivity.Mode, context: FilterContext): List<T> {
        val titles = gridOf(mode, context)
        idleUntil { items(titles.adapter).any { it is MediaBucket } }
        titles.onItemViewClickedListener.onItemClicked(null, items(titles.adapter).first { it is MediaBucket }, null, null)
        val opened = shadowOf(titles.requireActivity()).nextStartedActivity
        val bucket = TestBackend.open(GridActivity::class.java, opened).get()
        val grid = bucket.supportFragmentManager.findFragmentById(R.id.grid_fragment_container) as VerticalGridSupportFragment
        idleUntil { items(grid.adapter).any { it is T } }
        return items(grid.adapter).filterIsInstance<T>()
    }

    private fun gridOf(mode: GridActivity.Mode, context: FilterContext): VerticalGridSupportFragment {
        val activity = TestBackend.open(GridActivity::class.java, Intent(app, GridActivity::class.java)
                .putExtra(GridActivity.KEY_MODE, mode).putExtra(GridActivity.KEY_TITLE, context.title)
                .putExtra(GridActivity.KEY_FILTER_CONTEXT, context)).get()
        return activity.supportFragmentManager.findFragmentById(R.id.grid_fragment_container) as VerticalGridSupportFragment
    }

    private fun details(mode: DetailsActivity.Mode, href: String): DetailsSupportFragment {
        val activity = TestBackend.open(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
                .putExtra(DetailsActivity.MODE, mode).putExtra(DetailsActivity.MEDIA_ITEM, href)).get()
        return activity.supportFragmentManager.findFragmentById(R.id.details_container) as DetailsSupportFragment
    }

    private fun actions(details: DetailsSupportFragment): List<Action> {
        val row = details.adapter?.takeIf { it.size() > 0 }?.get(0) as? DetailsOverviewRow ?: return emptyList()
        return items(row.actionsAdapter).map { it as Action }
    }

    /** The player's service is not bound: playback runs without a stream. */
    private fun playWithoutStream() =
            shadowOf(app).declareComponentUnbindable(ComponentName(app, MediaPlayerService::class.java))

    /** The track step the options link added over the playback screen. */
    private inline fun <reified T : GuidedStepSupportFragment> trackStep(activity: FragmentActivity): T {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.fragments.filterIsInstance<T>().single()
    }

    private fun playbackFragment(activity: FragmentActivity): AbstractPlaybackFragment {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.supportFragmentManager.findFragmentById(R.id.osd_container) as AbstractPlaybackFragment
    }

    private fun stepFragment(activity: FragmentActivity) =
            activity.supportFragmentManager.fragments.first { it is GuidedStepActivity.StepFragment } as GuidedStepActivity.StepFragment

    private fun headers(adapter: ObjectAdapter): List<String> =
            items(adapter).map { (it as ListRow).headerItem.name }

    private fun rowAdapter(adapter: ObjectAdapter, header: String): ObjectAdapter =
            items(adapter).map { it as ListRow }.first { it.headerItem.name == header }.adapter

    private fun items(adapter: ObjectAdapter?): List<Any> =
            if (adapter == null) emptyList() else (0 until adapter.size()).mapNotNull { adapter.get(it) }
}
