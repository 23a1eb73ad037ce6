/*
 * Reads the battery charge as a percentage and reports changes to a listener through a receiver
 * for the sticky battery-changed broadcast. getBatteryLevelChanges records the current level, then
 * registers a receiver that calls the listener only when the percentage differs from the stored
 * one, optionally unregistering itself after the first change. The stored level and the receiver
 * are instance state, and unregisterListener resets them.
 */
package com.lannebex.vdc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryUtils {

    public static final String TAG = BatteryUtils.class.getSimpleName();


    public static BatteryUtils instance = null;

    public BroadcastReceiver receiver;
    public int batteryLevel = -1;

    public static BatteryUtils getInstance() {

        if (instance == null) {
            instance = new BatteryUtils();
        }
        return instance;
    }

    public static int getCurrentBatteryLevel(Context ctx) {
        // Registering a null receiver for a sticky broadcast registers nothing and just returns
        // the last battery intent.
        Intent intent = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return  getBatteryLevelInPercent(intent);
    }

    public static int getBatteryLevelInPercent( Intent batteryStatus){
        int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Integer percentage: level 45 on scale 50 gives 45 * 100 / 50 = 90.
        return (level * 100 / scale);
    }

    public void unregisterListener(Context ctx) {
        if(ctx != null && receiver != null) {
            try {
                ctx.unregisterReceiver(receiver);
            }catch(Exception e){
                Log.e(TAG, "Unregister error. Battery Receiver not registered");
            }
        }
        // -1 marks no known level, so the next reading always counts as a change.
        batteryLevel = -1;
    }

    public void getBatteryLevelChanges(final Context ctx,final OnChangeBatteryLevelListener listener,final boolean unregisterAfterChange){
        // Seeding the level first means the sticky intent delivered right after registration does
        // not fire the listener unless the level has moved.
        batteryLevel = getCurrentBatteryLevel(ctx);

        receiver = new BroadcastReceiver() {

            public void onReceive(Context context, Intent intent) {
                int level = getBatteryLevelInPercent(intent);

                if(batteryLevel!=level) {

                    batteryLevel = level;
                    listener.onLevelChanged(level);

                    if(unregisterAfterChange && context!=null){
                        unregisterListener(context);
                    }
                }
            }
        };

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        ctx.registerReceiver(receiver, ifilter);
    }

    public interface OnChangeBatteryLevelListener{
        void onLevelChanged(int level);
    }
}
