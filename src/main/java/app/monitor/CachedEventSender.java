package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lannebex.vdc.DebugNetworkService;
import com.lannebex.vdc.EventNetworkService;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.ProfileNetworkService;

/**
 * Hands the agent's uploads to its network services: stored events (EventNetworkService), debug
 * log lines (DebugNetworkService) and hashed strings (ProfileNetworkService).
 */
public final class CachedEventSender {

    /** A service can be started once MonitorAgent.init has given the agent a context. */
    public static boolean canStartService() {
        return MonitorAgent.getInstance().context != null;
    }

    /** A request can go out when a service can be started and a network is connected. */
    public static boolean canSend() {
        if (!canStartService()) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) MonitorAgent.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Starts the upload of the stored events when a network is connected, unless an upload is
     * already running (the service clears the flag when it ends).
     */
    public static void sendCachedEvents(Context context) {
        PrefsStore prefsStore = PrefsStore.getInstance(context);
        if (prefsStore.prefs.getBoolean("sending_in_progress", false) || !canSend()) {
            return;
        }
        prefsStore.setSendingInProgress(true);
        Intent intent = new Intent(context, EventNetworkService.class);
        intent.putExtra(EventNetworkService.EVENT_TYPE, EventNetworkService.FLAG_SEND_EVENTS);
        context.startService(intent);
    }

    /** Sends one debug log line of the device iuid to the debug server (or the monitor's log). */
    public static void send(Context context, String iuid, String message, ConfigStore config, Long timestamp) {
        Intent intent = new Intent(context, DebugNetworkService.class);
        intent.putExtra(DebugNetworkService.EVENT_TYPE, DebugNetworkService.FLAG_DEBUG_TO_SERVER);
        intent.putExtra(DebugNetworkService.EVENT_PARAM_1, iuid);
        intent.putExtra(DebugNetworkService.EVENT_PARAM_2, message);
        intent.putExtra(DebugNetworkService.EVENT_PARAM_3, config.getValue("debug_server"));
        intent.putExtra(DebugNetworkService.EVENT_PARAM_4, config.getValue("monitor_server"));
        intent.putExtra(DebugNetworkService.EVENT_PARAM_5, config.getInteger("delay_communication").intValue());
        intent.putExtra(DebugNetworkService.EVENT_PARAM_6, timestamp == null ? 0L : timestamp.longValue());
        context.startService(intent);
    }

    /** Sends the string behind an FNV hash the events carry, so the server can resolve it. */
    public static void send(Context context, int type, long fnv, String content) {
        if (!canStartService()) {
            return;
        }
        Intent intent = new Intent(context, ProfileNetworkService.class);
        intent.putExtra("event_type", 11);
        intent.putExtra("event_param_1", type);
        intent.putExtra("event_param_2", fnv);
        intent.putExtra("event_param_3", content);
        context.startService(intent);
    }

    /** HTTPS connections use the platform's TLS settings; nothing is changed on them. */
    public static void prepareHttpsConnection() {
    }

    public static void completeHttpsConnectionSetup() {
    }
}
