package com.telvinex.AppPlayerCommonFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lannebex.vdc.AgentHarness;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.MonitoringService;
import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.VOVMXLibrary.VOVMXAdapter;

import fi.lanrovia.hbx.api.hal.TestBackend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics export: with the app's player options (analytics export on), UIPlayer hands its player
 * to APPAnalyticsVoExport, whose VOVMXAdapter feeds the monitoring agent, behind the adapter's
 * licence check; the agent reports to the monitoring server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsExportTest {
    private AgentHarness h;
    private Application app;
    private UIPlayer ui;

    @Before
    public void setUp() throws Exception {
        // a new process, with the monitoring server stand-in the analytics export setting names
        h = new AgentHarness();
        app = h.app;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        preferences.edit().putString("VMX_MIRIMON_URL", h.server.url()).commit();
        // the player service hands the player its preferences
        CommonFunc.setApplicationSharedPreference(preferences);
    }

    @After
    public void tearDown() throws Exception {
        if (ui != null) {
            ui.destroyPlayer();
        }
        h.close();
    }

    /** A UIPlayer with the app's behaviour configuration, as the player service makes it. */
    private UIPlayer playerWithAnalyticsExport(String url) {
        AppBehaviorManager behavior = new AppBehaviorManagerImpl(app);
        behavior.loadCfgFile();
        UIPlayer player = new UIPlayer(app);
        player.setBehavior(behavior);
        player.createPlayer();
        player.setPlayerURL(url);
        return player;
    }

    /** A live stream of one 2.5 Mbit/s variant. */
    private String livePlaylist() throws IOException {
        write("live.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nsegment0.ts\n#EXTINF:6.0,\nsegment1.ts\n");
        return write("master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2500000,RESOLUTION=1280x720\nlive.m3u8\n");
    }

    private String write(String name, String text) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file.toURI().toString();
    }

    @Test
    public void withoutLicenceTheAdapterEnablesNothing() throws Exception {
        ui = playerWithAnalyticsExport(livePlaylist());

        ui.start();

        VOVMXAdapter adapter = ui.m_analyticsVoListener.mAdapter;
        assertTrue(ShadowLog.getLogsForTag("VOVMXAdapter").stream().anyMatch(l -> "License check failed.".equals(l.msg)));
        assertFalse(VOVMXAdapter.isEnabled);
        assertNull(adapter.mPlayer);
        assertNull(adapter.mAnalyticsExportListener.commonPlayer);
    }

    @Test
    public void behindTheLicenceCheckPlaybackBecomesAMonitoredStream() throws Exception {
        VOCommonPlayerImpl.markLicensedForTest(true);
        ui = playerWithAnalyticsExport(livePlaylist());

        ui.start();
        VOVMXAdapter adapter = ui.m_analyticsVoListener.mAdapter;
        VOVMXAdapter.voVMXAnalyticsExportListener export = adapter.mAnalyticsExportListener;
        TestBackend.idleUntil(() -> export.playingCnt > 0);

        assertTrue(VOVMXAdapter.isEnabled);
        assertEquals(1, export.playingCnt);
        // the "open" packet took a stream handle from the agent, which now monitors that stream
        assertNotEquals(Integer.MIN_VALUE, adapter.streamHandle);
        assertTrue(MonitorAgent.getInstance().streamsByHandle.containsKey(adapter.streamHandle));
        assertTrue(export.isLiveStreaming);

        // the start's buffering is reported (143); the progress reports carry the variant's
        // bitrate, which the monitoring alarm sends as their average (326, indicated video)
        h.waitFor(() -> h.server.eventCodes().contains(377) // logged in, services started
                && MonitorAgent.getInstance().getStream(adapter.streamHandle).playbackState.indicatedVideoRate.count > 0);
        h.fireAlarm(MonitoringService.class);
        h.waitFor(() -> h.server.eventCodes().contains(143) && videoBitrates().contains(2500L * 1000));

        // released right after the stop has reached the adapter, and playbacks left as soon as
        // they open (zapping), on the main thread as the player service releases its player
        assertTrue("release hangs", release(ui::stop) < 10000);
        for (int i = 0; i < 5; i++) {
            ui = playerWithAnalyticsExport(livePlaylist());
            assertTrue("release hangs", release(ui::start) < 10000);
        }
    }

    /**
     * Does the action, then releases the player on the main thread right after; the time the
     * release took (a release still waiting after 10 s is interrupted).
     */
    private long release(Runnable action) {
        action.run();
        new Handler(Looper.getMainLooper()).post(ui::destroyPlayer);
        ScheduledExecutorService watchdog = Executors.newSingleThreadScheduledExecutor();
        watchdog.scheduleAtFixedRate(Thread.currentThread()::interrupt, 10, 1, TimeUnit.SECONDS);
        long start = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        watchdog.shutdownNow();
        Thread.interrupted();
        ui = null;
        return System.currentTimeMillis() - start;
    }

    /** The indicated video bitrates (kbit/s times 1000) the 326 events carry. */
    private List<Long> videoBitrates() {
        List<Long> rates = new ArrayList<>();
        List<Integer> codes = h.server.eventCodes();
        for (int i = 0; i < codes.size(); i++) {
            if (codes.get(i) == 326) {
                rates.add(Long.parseLong(h.server.events.get(i).param("d2"), 16));
            }
        }
        return rates;
    }
}
