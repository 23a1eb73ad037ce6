/*
 * Builds a per-install UUID once per process and caches it in a static field. The value is saved
 * in SharedPreferences so later runs reuse it. The constructor does all the work, and the getters
 * only read the cache.
 */
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class VOOSUniqID {

    public static final String PREFS_FILE = "voosmp_data.xml";
    public static final String PREFS_DEVICE_ID = "review_policy";

    /**
     * Shared by every instance; it is set once under the class lock and not replaced afterwards.
     */
    public static UUID uuid;

    public VOOSUniqID(Context context) {
        // Double-checked: the outer test skips locking once the value is set, and the inner test
        // stops a second thread that passed the outer test from deriving the value again.
        if (uuid == null) {
            synchronized (VOOSUniqID.class) {
                if (uuid == null) {
                    // Mode 0 is Context.MODE_PRIVATE.
                    final SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, 0);
                    final String id = prefs.getString(PREFS_DEVICE_ID, null);
                    // A saved string is parsed back; UUID.fromString throws
                    // IllegalArgumentException if the text is not in UUID form.
                    if (id != null) {
                        // use saved uuid
                        uuid = UUID.fromString(id);

                    } else {

                        final String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        final String NoRomAndroidId = "9774d56d682e549c";

                        // use android id as uuid seed
                        try {
                            // Seeds are tried in order: ANDROID_ID, unless it is null or equals
                            // the constant above; then the telephony device id; then a random
                            // UUID. The result is written out, so the next run takes the saved
                            // branch.
                            if (androidId != null && !NoRomAndroidId.equals(androidId)) {
                                // nameUUIDFromBytes gives a name-based UUID, so the same id always
                                // maps to the same value.
                                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                            } else {
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")) : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // Reached only if the "utf8" charset name is rejected; a random UUID
                            // is used instead.
                            uuid = UUID.randomUUID();
                        }
                        // Write the value out to the prefs file;
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
                    }
                }
            }
        }
    }

    public UUID getDeviceUUID() {
        return uuid;
    }

    public String getDeviceUUIDString() {
        return uuid.toString();
    }
}
