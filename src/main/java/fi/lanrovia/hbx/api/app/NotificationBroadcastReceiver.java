/*
 * Handles broadcast intents by comparing their action string with "notification_cancelled";
 * nothing else is read from the intent or the context.
 */
package fi.lanrovia.hbx.api.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("notification_cancelled")) {
        }

    }

}
