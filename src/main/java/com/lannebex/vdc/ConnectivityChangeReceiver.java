/*
 * Sends cached events once per reconnection, after a settle delay. When the network comes up, the
 * first broadcast sets an alarm that rebroadcasts to this same receiver after
 * delay_playback_settle milliseconds; that second call, if still online, sends cached events for a
 * logged-in user and then blocks further sends. Going offline re-enables sending and cancels any
 * pending alarm.
 */
package com.lannebex.vdc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import app.monitor.CachedEventSender;

import java.util.Calendar;

/**
 * This receiver receives android network connectivity changes
 * If new connection in internet available, send cached events.
 * If a connection is lost, cancel the pending send.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    public static final String TAG = ConnectivityChangeReceiver.class.getSimpleName();

    /**
     * These static flags are shared by every receiver instance in the process: retryScheduled
     * means the settle alarm is pending, and canSendEvents stays false after a send until the
     * network drops.
     */
    public static boolean retryScheduled = false;
    public static boolean canSendEvents = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "CONNECTIVITY_CHANGE");

        if (isOnline(context)) {

            if (canSendEvents) {
                if (!retryScheduled) {
                    long delayPlayback = MonitorAgent.getInstance().settings.getLong("delay_playback_settle");

                    Intent retry = new Intent(context, ConnectivityChangeReceiver.class);
                    // cancelPendingSend uses the same request code, so both address one
                    // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one.
                    PendingIntent sender = PendingIntent.getBroadcast(context, 941012596, retry, PendingIntent.FLAG_CANCEL_CURRENT);

                    // Get the AlarmManager service
                    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

                    // RTC alarms fire on wall-clock time and do not wake a sleeping device.
                    am.setExact(AlarmManager.RTC, Calendar.getInstance().getTimeInMillis() + delayPlayback, sender);

                    retryScheduled = true;
                } else {
                    // Reached when the settle alarm's broadcast arrives while the device is still
                    // online.
                    Log.i(TAG, "CONNECTIVITY_CHANGE start send cached events");
                    if(MonitorAgent.getInstance().getLoginManager().isLoggedIn())
                        CachedEventSender.sendCachedEvents(context);

                    ConnectivityChangeReceiver.cancelPendingSend(context);

                    canSendEvents = false;
                    retryScheduled = false;
                }
            }
        } else {
            canSendEvents = true;
            cancelPendingSend(context);
        }

    }

    public static void cancelPendingSend(Context context) {
        Intent intent = new Intent(context, ConnectivityChangeReceiver.class);
        PendingIntent sender = PendingIntent.getBroadcast(context, 941012596, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        am.cancel(sender);
        context.stopService(intent);
    }

    private boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        // A network that is still connecting already counts as online.
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }
}
