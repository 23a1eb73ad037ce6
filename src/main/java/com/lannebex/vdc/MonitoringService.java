/*
 * Runs the periodic monitoring tick as a broadcast receiver woken by an exact wall-clock alarm.
 * Each onReceive first re-arms the alarm from the heartbeat_interval setting. Then, for each flag
 * set in the agent's settings, it handles the heartbeat and open streams, samples CPU load and
 * idle time from /proc, reads memory, and reports network traffic, logging the figures and
 * dispatching them as events. The CPU counters from the previous tick live in static fields, and
 * the previous traffic snapshot lives in the helper's scheduler field, so each tick reports the
 * change since the last one. A non-positive interval cancels the alarm and ends the cycle.
 */
package com.lannebex.vdc;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.EventDispatcher;
import app.monitor.EventLogger;
import app.monitor.Heartbeat;
import app.monitor.Scheduler;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;

public class MonitoringService extends BroadcastReceiver {
    public static final String TAG = MonitoringService.class.getSimpleName();

    /**
     * Hold the idle and total clock ticks from the previous /proc/stat read. They start at 0, so
     * the first tick measures the idle share since boot.
     */
    private static long lastCpuIdle;
    private static long lastCpuTotal;

    @Override
    public void onReceive(Context context, Intent intent) {
        final MonitorAgent agent = MonitorAgent.getInstance();
        ConfigStore config = agent.settings;

        // Re-arming comes first, so the next tick is already scheduled even if later work throws.
        // An interval of 0 or less stops monitoring instead, though the rest of this tick still
        // runs.
        scheduleAlarm(context, config.getLong("heartbeat_interval"));

        if (config.getBoolean("heartbeat_active")) {
            // Exactly one of three actions runs: stopping the default stream (handle -1), stopping
            // the stream under handle 0, or, when neither exists, sending a heartbeat directly.
            if (agent.hasDefaultStream()) {
                agent.stopStream(-1);
            } else if (agent.streamsByHandle.containsKey(0) && agent.streamsByHandle.get(0) != null) {
                agent.stopStream(0);
            } else {
                agent.monitorHelper.sendHeartbeat(context, true);
            }

            // Every handle other than 0 is then passed to stopStream as well.
            if (!agent.streamsByHandle.isEmpty()) {
                for (Integer key : agent.streamsByHandle.keySet()) {
                    if (key != 0) {
                        agent.stopStream(key);
                    }
                }
            }
        }
        if (config.getBoolean("cpu_active")) {
            Heartbeat helper = MonitorAgent.getInstance().monitorHelper;

            double[] loadAverage = {0.0, 0.0, 0.0};
            RandomAccessFile loadReader = null;
            try {
                loadReader = new RandomAccessFile("/proc/loadavg", "r");
                // The first line of /proc/loadavg holds the load averages as its first three
                // space-separated fields. Any read or parse failure leaves all three at 0.0.
                String[] parts = loadReader.readLine().split(" ");
                loadAverage[0] = Double.parseDouble(parts[0]);
                loadAverage[1] = Double.parseDouble(parts[1]);
                loadAverage[2] = Double.parseDouble(parts[2]);
            } catch (Exception e) {
                Log.e("MonitorUtils", "Can't get CPU load average (1/5/10 min)", e);
            } finally {
                if (loadReader != null) {
                    try {
                        loadReader.close();
                    } catch (Exception e) {
                        Log.e("MonitorUtils", "failed to close file ", e);
                    }
                }
            }
            // Load averages are sent in hundredths and truncated, so 0.52 becomes 52.
            long load1 = (long) (loadAverage[0] * 100.0);
            long load5 = (long) (loadAverage[1] * 100.0);
            long load10 = (long) (loadAverage[2] * 100.0);

            long idle = 0;
            long total = 0;
            RandomAccessFile statReader = null;
            try {
                statReader = new RandomAccessFile("/proc/stat", "r");
                // Aggregate "cpu" line: name, user, nice, system, idle, ...
                String[] fields = statReader.readLine().split("\\s+");
                // Splitting on runs of whitespace copes with the double space after "cpu".
                // fields[4] is the idle counter, and the loop sums up to the first eight counters
                // after the name.
                idle = Long.parseLong(fields[4]);
                for (int i = 1; i < Math.min(fields.length, 9); i++) {
                    total += Long.parseLong(fields[i]);
                }
            } catch (IOException e) {
                Log.e("MonitorUtils", "Can't get CPU idle", e);
            } finally {
                if (statReader != null) {
                    try {
                        statReader.close();
                    } catch (Exception e) {
                        Log.e("MonitorUtils", "failed to close file ", e);
                    }
                }
            }
            // The idle share since the previous sample is kept in hundredths of a percent to match
            // the hundredths scale of the load figures, and divided back before logging.
            long idleDelta = idle - lastCpuIdle;
            long totalDelta = total - lastCpuTotal;
            // For example, a previous idle of 1000 and total of 5000, now 1300 and 5600, gives 300
            // * 10000 / 600 = 5000, logged as idle=50. A non-positive total delta gives 0.
            long idlePercent = totalDelta > 0 ? idleDelta * 10000 / totalDelta : 0;
            // The baseline moves only when /proc/stat was read, so a failed read does not reset it
            // to 0.
            if (total > 0) {
                lastCpuIdle = idle;
                lastCpuTotal = total;
            }

            EventLogger.logStatistics(context, helper.config, "Cpu load", new String[]{
                    "load_avg(1m)=" + loadAverage[0],
                    "load_avg(5m)=" + loadAverage[1],
                    "load_avg(10m)=" + loadAverage[2],
                    "idle=" + (idlePercent / 100)});
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, helper.config, 80,
                    new long[]{load1, load5, load10, idlePercent}, helper.getSessionData()));
        }
        if (config.getBoolean("memory_active")) {
            Heartbeat helper = MonitorAgent.getInstance().monitorHelper;

            ActivityManager.MemoryInfo usedInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(usedInfo);
            // Both figures are in KiB: a totalMem of 4194304000 and availMem of 1048576000 give
            // used=3072000 and free=1024000. The two MemoryInfo reads are separate, so free may
            // come from a slightly later sample than used.
            long used = (usedInfo.totalMem - usedInfo.availMem) / 1024;
            ActivityManager.MemoryInfo freeInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(freeInfo);
            long free = freeInfo.availMem / 1024;

            EventLogger.logStatistics(context, helper.config, "Memory usage",
                    new String[]{"used=" + used, "free=" + free});
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, helper.config, 116,
                    new long[]{used, free}, helper.getSessionData()));
        }
        if (config.getBoolean("network_active")) {
            Heartbeat helper = MonitorAgent.getInstance().monitorHelper;
            // The first tick with network monitoring on only stores a baseline snapshot and sends
            // nothing. Later ticks send deltas against that baseline and then replace it.
            if (helper.scheduler != null) {
                Scheduler current = MonitorUtils.getTrafficSnapshot();
                Scheduler previous = helper.scheduler;

                long txPacketsDelta = current.totalTxPackets - previous.totalTxPackets;
                // The total counters already include the mobile traffic, so only their deltas count.
                long txPackets = txPacketsDelta;
                long totalTxBytes = current.totalTxBytes - previous.totalTxBytes;
                long txBytes = totalTxBytes;
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, helper.config, 194,
                        new long[]{txPackets, txBytes, 0L}, helper.getSessionData()));

                long rxPackets = current.totalRxPackets - previous.totalRxPackets;
                long rxBytes = current.totalRxBytes - previous.totalRxBytes;
                // Snapshots store dropped counts as 0, so this delta is always 0.
                long rxDropped = current.totalRxDropped - previous.totalRxDropped;
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, helper.config, 190,
                        new long[]{rxPackets, rxBytes, 0L, rxDropped}, helper.getSessionData()));

                EventLogger.logStatistics(context, helper.config, "Network statistics", new String[]{
                        "packets(tx)=" + txPackets,
                        "bytes(tx)=" + txBytes,
                        "packets(rx)=" + rxPackets,
                        "bytes(rx)=" + rxBytes});
                // Replacing the baseline after sending makes the next tick report only the traffic
                // since this one.
                helper.scheduler = current;
            } else {
                helper.scheduler = MonitorUtils.getTrafficSnapshot();
            }
        }
    }

    /**
     * updateInterval is added to the wall-clock time in milliseconds. RTC alarms do not wake the
     * device, so a tick can run late while it sleeps. FLAG_CANCEL_CURRENT with the same request
     * code and intent replaces any pending alarm, keeping at most one tick scheduled.
     */
    public static void scheduleAlarm(Context context, long updateInterval) {
        if (0 < updateInterval) {
            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent requestIntent = new Intent(context, MonitoringService.class);
            final PendingIntent pi = PendingIntent.getBroadcast(
                    context, 654138898, requestIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            final Calendar calendar = Calendar.getInstance();
            final long triggerAt = calendar.getTimeInMillis() + updateInterval;

            alarmMgr.setExact(AlarmManager.RTC, triggerAt, pi);
        } else {
            Log.w(TAG, "Wrong update interval " + updateInterval
                    + ". Service will be stopped");
            stopMonitoring(context);
        }
    }

    /**
     * Builds a PendingIntent equal to the one scheduleAlarm registers, with the same target and
     * request code, which is what lets AlarmManager.cancel find and drop the pending alarm.
     */
    public static void stopMonitoring(Context context) {
        final Intent requestIntent = new Intent(context, MonitoringService.class);
        final PendingIntent pi = PendingIntent.getBroadcast(
                context, 654138898, requestIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(pi);

        context.stopService(requestIntent);
    }
}
