package app.monitor;

import android.content.Context;
import android.util.Log;

import app.util.Utils;

import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.MonitoringService;
import com.lannebex.vdc.SendEvent;

/**
 * Utility methods for events handling.
 */
public final class MonitorEvents {

    public static void noop() {
        // Intentionally empty.
    }

    public static void stopMonitoringService(final Context context) {
        MonitoringService.stopMonitoring(context);
    }

    /**
     * Logs the enabled checks and schedules the monitoring service.
     *
     * @param context The context to use.
     * @param configStore The config values.
     */
    public static void startChecks(final Context context, final ConfigStore configStore) {
        if (configStore.getBoolean("heartbeat_active")) {
            EventLogger.logEvent(context, configStore, "Starting heartbeat");
        }

        if (configStore.getBoolean("cpu_active")) {
            EventLogger.logEvent(context, configStore, "Starting load average check");
        }

        if (configStore.getBoolean("memory_active")) {
            EventLogger.logEvent(context, configStore, "Starting memory usage check");
        }

        if (configStore.getBoolean("network_active")) {
            EventLogger.logEvent(context, configStore, "Starting network stats check");
        }

        // The interval is unboxed without a null check and is passed as milliseconds.
        long milliseconds = (configStore.getLong("heartbeat_interval").longValue());
        MonitoringService.scheduleAlarm(context, milliseconds);
    }

    /**
     * Enqueues an event for later use.
     *
     * @param context The context to use.
     * @param configStore The config values.
     * @param event The event to enqueue.
     */
    public static void enqueueEvent(final Context context, final ConfigStore configStore,
            final SendEvent event) {

        // With the monitor server inactive, the event is only logged and dropped; it is never
        // queued.
        if (!configStore.getBoolean("monitor_server_active")) {
            EventLogger.logEvent(context, configStore, Utils.newBuilderWithString("Event '")
                    .append(event.name).append("' not added to queue: monitor server is not active")
                    .toString());
            return;
        }

        try {
            // limit_value is passed along with each insert. An IllegalStateException here means
            // the library was not initialised; it is logged, and the sync below still runs.
            EventDatabase.get().insertEvent(event, configStore.getInteger("limit_value")
                    .intValue());
        } catch (IllegalStateException e) {
            Log.e("l", "Call MonitorAgent.init() method before use library", e);
        }

        // A sync is requested only while logged in; otherwise the event waits in the database.
        if (MonitorAgent.getInstance().getLoginManager().isLoggedIn()) {
            CachedEventSender.sendCachedEvents(context);
        }
    }
}
