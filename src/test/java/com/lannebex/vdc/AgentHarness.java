package com.lannebex.vdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import app.monitor.ConfigStore;
import app.monitor.DeviceBinder;
import app.monitor.EventDatabase;
import app.monitor.Foreground;
import app.monitor.Heartbeat;
import app.monitor.NetworkUtils;
import app.monitor.PrefsStore;

import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.VOVMXLibrary.VOVMXAdapter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import monitorserver.MonitoringServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the agent the way the player SDK's VOVMXAdapter does: the adapter UIPlayer creates for
 * the player's analytics export (its constructor inits the agent), configured with the
 * monitoring-server stand-in's address, enabled on the SDK player stand-in (licence check, then
 * login); the player's analytics packets reach the agent through the adapter. Robolectric only
 * records the services the agent starts and the alarms it sets: the harness runs them.
 */
public final class AgentHarness {
    public final Application app = RuntimeEnvironment.getApplication();
    final MonitorAgent agent = MonitorAgent.getInstance();
    public final MonitoringServer server;
    VOCommonPlayerImpl player;
    VOVMXAdapter adapter;

    public AgentHarness() throws Exception {
        resetAgent();
        server = new MonitoringServer(0);
        // every device has a sticky battery state; the agent reads it when playback starts
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
    }

    /** The agent and the adapter are process singletons: give them the fresh state a new process would have. */
    void resetAgent() {
        agent.context = null;
        agent.settings = new ConfigStore();
        agent.loginManager = new MonitorLogin(agent);
        agent.registration = new DeviceBinder(agent);
        agent.profile = new Profile(null, agent.settings);
        agent.monitorHelper = new Heartbeat(null, agent.settings);
        agent.streamHandles.clear();
        agent.streamsByHandle.clear();
        agent.defaultStream = null;
        MonitorAgent.bindDeviceStatus = 0;
        EventDatabase.instance = null;
        PrefsStore.instance = null;
        Foreground.instance = null;
        BatteryUtils.instance = null;
        HeadsetUtils.instance = null;
        VolumeUtils.instance = null;
        RequestQueue.getInstance().requests.clear();
        ConnectivityChangeReceiver.retryScheduled = false;
        ConnectivityChangeReceiver.canSendEvents = true;
        NetworkUtils.transactionCounter = 0;
        VOVMXAdapter.isInited = false;
        VOVMXAdapter.isEnabled = false;
    }

    /**
     * The analytics export's start: its settings (here the adapter's defaults, with this server),
     * the adapter as UIPlayer creates it, and enableVOVMXAdapter on a player that passes the
     * licence check because this test marks the stand-in licensed.
     */
    void startThroughAdapter() {
        VOVMXAdapter.configuration.withAppID("DefaultAppID").withGDOperatorCode("12345").withMirimonUrl(server.url())
                .withSubscriberID("DefaultSubsID").withUserID("DefaultUser").withUserType(null);
        adapter = new VOVMXAdapter(app);
        VOCommonPlayerImpl.markLicensedForTest(true);
        player = new VOCommonPlayerImpl();
        player.init(VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER, null);
        adapter.enableVOVMXAdapter(player);
        if (!VOVMXAdapter.isEnabled) {
            throw new AssertionError("adapter not enabled");
        }
        waitFor(() -> agent.getLoginManager().isLoggedIn());
        // the login thread goes on to start the monitoring services and store their first events:
        // let it finish before an upload runs (rows stored during an upload wait for the next one)
        AtomicBoolean started = new AtomicBoolean();
        agent.loginManager.handler.post(() -> started.set(true));
        idleUntil(started::get);
    }

    /**
     * Opens an HLS stream of one 2 s segment at 1280x720 on the player (live unless it ends) and
     * starts it; returns when the adapter has handled the first "playing" packet.
     */
    String play(boolean live) throws IOException {
        write("media.m3u8", "#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:2.0,\nsegment0.ts\n" + (live ? "" : "#EXT-X-ENDLIST\n"));
        String uri = write("master.m3u8", "#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=2000000,RESOLUTION=1280x720\nmedia.m3u8\n");
        player.open(uri, VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC, VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, null);
        idleUntil(() -> player.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED);
        player.start();
        idleUntil(() -> adapter.mAnalyticsExportListener.playingCnt > 0);
        return uri;
    }

    private String write(String name, String text) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileWriter out = new FileWriter(file)) {
            out.write(text);
        }
        return file.toURI().toString();
    }

    /** Every analytics packet the player has announced has been handled by the adapter. */
    boolean packetsHandled() {
        for (Object runner : adapter.mAnalyticsExportListener.runners) {
            if (!((Future<?>) runner).isDone()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs each service the agent started, in order, until none is left; each must be in the
     * manifest. Services of other parts of the app are not the agent's: they are left unrun.
     */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (!intent.getComponent().getClassName().startsWith("com.lannebex.vdc.")) {
                continue;
            }
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                app.getPackageManager().getServiceInfo(intent.getComponent(), 0);
                Object service = Robolectric.buildService((Class) cls, intent).create().get();
                cls.getMethod("onHandleIntent", Intent.class).invoke(service, intent);
            } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The receivers the agent's alarms are set for. */
    List<String> alarmTargets() {
        List<String> targets = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            targets.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return targets;
    }

    /** The system firing the alarm set for that receiver, which the manifest must declare. */
    public void fireAlarm(Class<? extends BroadcastReceiver> receiver) throws Exception {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(receiver.getName())) {
                app.getPackageManager().getReceiverInfo(new ComponentName(app, receiver), 0);
                receiver.newInstance().onReceive(app, intent);
                return;
            }
        }
        throw new AssertionError("no alarm for " + receiver.getName());
    }

    /** Runs services and main-thread tasks until the condition holds (10 s at most). */
    public void waitFor(BooleanSupplier condition) {
        waitFor(condition, true);
    }

    /** Runs main-thread tasks, no service, until the condition holds: nothing is uploaded meanwhile. */
    void idleUntil(BooleanSupplier condition) {
        waitFor(condition, false);
    }

    private void waitFor(BooleanSupplier condition, boolean services) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (services) {
                runServices();
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; sent " + server.eventCodes() + ", stored " + storedCodes());
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Event codes stored in the agent's database, not yet acknowledged by the server. */
    List<Long> storedCodes() {
        List<Long> codes = new ArrayList<>();
        for (Object e : EventDatabase.get().loadEvents(app, agent.settings)) {
            codes.add(((SendEvent) e).eventId);
        }
        return codes;
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Stops the adapter's packet thread and progress timer and the player; the licence mark goes. */
    public void close() throws InterruptedException {
        if (adapter != null) {
            adapter.pool.shutdown();
            adapter.pool.awaitTermination(5, TimeUnit.SECONDS);
            Timer progress = adapter.mAnalyticsExportListener.m_heartbeatTimer;
            if (progress != null) {
                progress.cancel();
            }
            player.destroy();
        }
        VOCommonPlayerImpl.markLicensedForTest(false);
        server.stop();
    }
}
