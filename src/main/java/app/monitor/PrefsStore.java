package app.monitor;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder for the SharedPreferences file named after the package; reached through
 * getInstance so every caller shares one instance.
 */
public class PrefsStore {
    public static volatile PrefsStore instance;

    public SharedPreferences prefs;

    public static PrefsStore getInstance(Context context) {
        // Double-checked locking; the volatile field keeps a half-built instance from being seen
        // by another thread.
        if (instance == null) {
            synchronized (PrefsStore.class) {
                if (instance == null) {
                    instance = new PrefsStore(context);
                }
            }
        }
        return instance;
    }

    public PrefsStore(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName() + ".myverspective.vdc", Context.MODE_PRIVATE);
    }

    public void setSendingInProgress(boolean isInProgress) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("sending_in_progress", isInProgress);
        // apply() writes asynchronously, so a crash right after may lose the flag.
        editor.apply();
    }
}
