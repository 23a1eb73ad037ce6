package com.lannebex.vdc;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.monitor.ConfigStore;

import java.util.Calendar;

public class LocationService extends BroadcastReceiver {

    public static final String TAG = LocationService.class.getSimpleName();

    /**
     * Schedules a single exact RTC alarm; onReceive reschedules, which gives a repeating chain. An
     * interval of zero or less cancels the chain.
     */
    static public void scheduleUpdate(Context context, long interval) {
        if (0 < interval) {
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent alarmIntent = new Intent(context, LocationService.class);
            // FLAG_CANCEL_CURRENT with the same request code as cancelUpdates means only one
            // pending alarm exists at a time; the request code must match in both places.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 654138899, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            Calendar calendar = Calendar.getInstance();
            // Wall-clock time, so changing the device clock shifts the next trigger.
            long triggerAtMillis = calendar.getTimeInMillis() + interval;

            alarmManager.setExact(AlarmManager.RTC, triggerAtMillis, pendingIntent);
        } else {
            Log.w(TAG, "Wrong update interval " + interval + ". Service will be stopped");
            cancelUpdates(context);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // The next alarm is scheduled before logging, so a failure in logLocation does not stop
        // the chain.
        ConfigStore config = MonitorAgent.getInstance().settings;
        long updateInterval = config.getLong("location_interval");
        scheduleUpdate(context, updateInterval);

        if (config.getBoolean("location_active")) {
            MonitorAgent.getInstance().logLocation(context);
        }
    }

    static public void cancelUpdates(Context context) {

        Intent intent = new Intent(context, LocationService.class);
        // Builds an identical PendingIntent so that AlarmManager.cancel matches the scheduled one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 654138899, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
        context.stopService(intent);
    }
}
