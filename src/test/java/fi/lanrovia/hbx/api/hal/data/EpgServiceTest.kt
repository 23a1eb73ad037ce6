package fi.lanrovia.hbx.api.hal.data

import android.app.Application
import android.widget.TextView
import backend.BackendServer
import fi.lanrovia.hbx.api.client.R
import fi.lanrovia.hbx.api.hal.TestBackend
import fi.lanrovia.hbx.api.hal.datastructures.ProgramContainer
import org.joda.time.DateTime
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The data services as the application starts them: channels, categories and EPG through
 * EPGService into ChannelMediaHolder, and translations through StringService.
 */
@RunWith(RobolectricTestRunner::class)
class EpgServiceTest {

    private lateinit var context: Application
    private lateinit var server: BackendServer
    private lateinit var holder: ChannelMediaHolder

    @Before
    fun setUp() {
        context = RuntimeEnvironment.getApplication()
        server = TestBackend.start(context)
        TestBackend.signIn(context)
        holder = KoinJavaComponent.get(ChannelMediaHolder::class.java)
    }

    @After
    fun tearDown() {
        TestBackend.closeScreens()
        server.stop()
        stopKoin()
        // The loaded strings are process-wide; a new process starts without them.
        StringService.remoteStrings = JSONObject()
    }

    private fun fetchChannels() {
        EPGService.runFetchChannelData(context)
        TestBackend.runEpgService(context)
    }

    @Test
    fun channelsAndCategoriesAreFetchedWithAllFirst() {
        fetchChannels()
        assertTrue(holder.isChannelListLoaded())
        val names = holder.getChannelMediaList().map { it.name }
        assertTrue(names.containsAll(listOf("Harbour One", "Field Sports")))
        assertTrue("radio is not a TV channel", "Radio Wave" !in names)
        val categories = holder.channelCategoryList
        assertEquals(StringService.getText(context, R.string.general_all), categories[0].name)
        assertEquals(listOf("News", "Sports", "Kids", "Drama", "Comedy", "Music"), categories.drop(1).map { it.name })
        assertTrue(categories[1].channelMediaList.any { it.name == "Harbour One" })
    }

    @Test
    fun programsOfADayAndOnNowReachTheChannels() {
        fetchChannels()
        val channel = holder.getChannelMediaList().first { it.name == "Field Sports" }
        val today = DateTime.now().withTimeAtStartOfDay()
        EPGService.runFetchByChannelListAndTime(context, listOf(channel), today)
        TestBackend.runEpgService(context)
        val day = channel.getProgramsBetween(today, today.plusDays(1))
        // the channel's schedule from midnight: 3 h, 1 h and 2 h programs in turn
        assertEquals(listOf("Match Day", "Sports Desk", "Ski Jumping", "Match Day"), day.take(4).map { it.name })
        assertEquals(today.plusHours(3), day[1].mStartTime)
        assertTrue(holder.channelHasEpgForDate(channel, today))
        // a window from 01:00 also holds the program that began before it and still runs
        assertEquals(listOf("Match Day", "Sports Desk"), channel.getProgramsBetween(today.plusHours(1), today.plusHours(4)).map { it.name })

        val other = holder.getChannelMediaList().first { it.name == "Harbour One" }
        EPGService.runFetchProgramsNowData(context)
        TestBackend.runEpgService(context)
        val now = DateTime.now()
        val current = other.currentProgram!!
        assertTrue(!current.mStartTime.isAfter(now) && current.mStopTime.isAfter(now))
        assertEquals(current.mStopTime, other.nextProgram!!.mStartTime)
    }

    @Test
    fun containerKeepsItsProgramsInOrderThroughChanges() {
        fetchChannels()
        val channel = holder.getChannelMediaList().first { it.name == "Field Sports" }
        val today = DateTime.now().withTimeAtStartOfDay()
        for (day in -1..1) EPGService.runFetchByChannelListAndTime(context, listOf(channel), today.plusDays(day))
        TestBackend.runEpgService(context)
        val programs = channel.getPrograms()
        val now = programs.indexOf(channel.currentProgram)
        // the programs up to the current one, then the next: programs removed before the current
        // one still leave the next one found
        val container = ProgramContainer(channel.channelId)
        val pending = container.bulkAdditions
        programs.take(now + 1).forEach { container.addContent(it) }
        container.commitBulkAdditions()
        assertEquals(programs[now], container.currentProgram)
        container.addContent(programs[now + 1])
        container.commitBulkAdditions()
        assertTrue("committed programs leave the pending list", pending.isEmpty())
        container.remove(programs[0])
        container.remove(programs[1])
        assertEquals(programs[now + 1], container.getNextProgram())
        // a program replaced by one of another start time is listed and found by the new time only
        assertTrue(container.updateContent(programs[2].mStartTime, programs[now + 2]))
        assertEquals(programs.subList(3, now + 3), container.programsList)
        assertFalse(container.hasProgramWithStartTime(programs[2].mStartTime))
    }

    @Test
    fun translationsAreLoadedForTheLanguage() {
        StringService.loadFromPreference(context, "fi")
        Robolectric.buildService(StringService::class.java, shadowOf(context).nextStartedService).create().startCommand(0, 1)
        TestBackend.idleUntil { StringService.remoteStrings != null }
        val view = TextView(context)
        StringService.setText(context, R.string.general_all, view)
        assertEquals("Kaikki", view.text.toString())
        assertEquals("Ostetut", StringService.getText(context, R.string.general_purchased))
    }
}
