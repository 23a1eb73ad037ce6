package com.telvinex.AppPlayerCommonFeatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;

import com.lannebex.vdc.MonitorAgent;
import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.VOVMXLibrary.VOVMXAdapter;

import fi.lanrovia.hbx.api.hal.TestBackend;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Analytics export: with the player option on, UIPlayer hands its player to APPAnalyticsVoExport,
 * whose VOVMXAdapter feeds the monitoring agent, behind the adapter's licence check.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AnalyticsExportTest {
    private Application app;
    private UIPlayer ui;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // a new process: the adapter initialises the agent with this test's application
        VOVMXAdapter.isInited = false;
        // every device has a sticky battery state; the agent reads it when playback starts
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
    }

    @After
    public void tearDown() {
        if (ui != null) {
            ui.destroyPlayer();
        }
        VOCommonPlayerImpl.markLicensedForTest(false);
    }

    /** A UIPlayer whose behaviour configuration has the analytics export option switched on. */
    private UIPlayer playerWithAnalyticsExport(String url) {
        AppBehaviorManager behavior = new AppBehaviorManagerImpl(app);
        behavior.loadCfgFile();
        behavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANALYTICS_EXPORT_ID.getValue()).setSelect(1);
        UIPlayer player = new UIPlayer(app);
        player.setBehavior(behavior);
        player.createPlayer();
        player.setPlayerURL(url);
        return player;
    }

    private String livePlaylist() throws IOException {
        File file = new File(app.getCacheDir(), "live.m3u8");
        try (FileWriter out = new FileWriter(file)) {
            out.write("#EXTM3U\n#EXT-X-TARGETDURATION:6\n#EXTINF:6.0,\nsegment0.ts\n#EXTINF:6.0,\nsegment1.ts\n");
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
    }
}
