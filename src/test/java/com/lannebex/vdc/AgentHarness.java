package com.lannebex.vdc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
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
import app.monitor.Heartbeat2;
import app.monitor.NetworkUtils;
import app.monitor.PrefsStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import monitorserver.MonitoringServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Starts the agent the way the player SDK's VOVMXAdapter does (init, login with the adapter's
 * attributes) against the monitoring-server stand-in, and runs the services the agent starts, as
 * Robolectric only records them.
 */
final class AgentHarness {
    final Application app = RuntimeEnvironment.getApplication();
    final MonitorAgent agent = MonitorAgent.getInstance();
    final MonitoringServer server;

    AgentHarness() throws Exception {
        resetAgent();
        server = new MonitoringServer(0);
        // every device has a sticky battery state; the agent reads it when playback starts
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
        battery.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100);
        app.sendStickyBroadcast(battery);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
    }

    /** The agent is a process singleton: give it the fresh state a new process would have. */
    void resetAgent() {
        agent.context = null;
        agent.settings = new ConfigStore();
        agent.loginManager = new MonitorLogin(agent);
        agent.registration = new DeviceBinder(agent);
        agent.profile = new Profile(null, agent.settings);
        agent.monitorHelper = new Heartbeat2(null, agent.settings);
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
    }

    /** The attributes VOVMXAdapter.VOVMXConfiguration.getAttributes() gives by default. */
    Map<Monitor.LoginAttribute, Object> adapterAttributes() {
        Map<Monitor.LoginAttribute, Object> attributes = new HashMap<>();
        attributes.put(Monitor.LoginAttribute.APP_ID, "DefaultAppID");
        attributes.put(Monitor.LoginAttribute.GD_OPERATOR_CODE, "12345");
        attributes.put(Monitor.LoginAttribute.MIRIMON_URL, server.url());
        attributes.put(Monitor.LoginAttribute.SUBSCRIBER_ID, "DefaultSubsID");
        attributes.put(Monitor.LoginAttribute.USER_ID, "DefaultUser");
        attributes.put(Monitor.LoginAttribute.USER_TYPE, null);
        return attributes;
    }

    /** VOVMXAdapter's constructor and enableVOVMXAdapter, past its licence check. */
    void initAndLogin() {
        agent.init(app);
        if (agent.login(adapterAttributes()) != Monitor.Status.OK) {
            throw new AssertionError("login refused");
        }
        waitFor(() -> agent.getLoginManager().isLoggedIn());
    }

    /** Runs each service the agent started, in order, until none is left. */
    void runServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                Object service = Robolectric.buildService((Class) cls, intent).create().get();
                cls.getMethod("onHandleIntent", Intent.class).invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs services and main-thread tasks until the condition holds (10 s at most). */
    void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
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
            codes.add(((SendEvent) e).h);
        }
        return codes;
    }

    void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    void close() {
        server.stop();
    }
}
