/*
 * Groups device identity and hashing helpers. getSerial chooses a device id, asking the Lannebex
 * service class by reflection first and then falling back to build properties or a UUID stored in
 * default shared preferences. setCUID reaches the same service class by reflection. Encrypt
 * computes a message digest that toHex renders as lowercase hex. getDeviceName and getMacAddress
 * read build and Wi-Fi data, with fallbacks for missing values.
 */
package fi.lanrovia.hbx.mediaplayer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import fi.lanrovia.hbx.mediaplayer.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Security {
    public static final String TAG = Security.class.getSimpleName();
    public static final String UUID_KEY = "uuid_key";

    /**
     * Resolution order: the Lannebex player id when enabled and a MAC address is reported, then
     * Build.FINGERPRINT when the serial is empty, a persisted random UUID for placeholder serials,
     * and otherwise Build.SERIAL.
     */
    public static String getSerial(Context context) {

        // Stays null unless a branch below assigns it; any path that leaves it null ends in
        // Build.SERIAL.
        String deviceSerial = null;
        boolean usesLannebex = context.getResources().getBoolean(R.bool.uses_lannebex);
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();
        // Both the null check below and the Lannebex flag must pass before reflection is tried.
        String macAddress = info.getMacAddress();

        // Without a MAC address the reflective lookup is skipped even when Lannebex is enabled.
        if (macAddress != null && usesLannebex) {
            // use same device id than lannebex uses
            try {
                Class<?> clazz = Class.forName("fi.lanrovia.hbx.mediaplayer.TelviNexMediaPlayerService");
                // execute method and store returned object
                Method method = clazz.getMethod("getPlayerUUID", Context.class);
                // The Class object is passed as the receiver, which Method.invoke ignores only for
                // a static method.
                deviceSerial = (String) method.invoke(clazz, context);
                // A null id from the service still returns at once with Build.SERIAL, while
                // reflection failures fall through to the build checks below.
                return deviceSerial != null ? deviceSerial : Build.SERIAL;

            } catch (ClassNotFoundException ex) {
                Log.e(TAG, ex.getMessage());
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        if (Build.SERIAL == null || Build.SERIAL.length() == 0) {
            Log.w(TAG, "Serial is empty, Probably running on a emulator");
            deviceSerial = Build.FINGERPRINT;
        } else if (Build.SERIAL == null || Build.SERIAL.compareTo("0123456789ABCDEF") == 0 || Build.SERIAL.compareTo("unknown") == 0) {
            SharedPreferences sharedPrefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
            // A stored id wins; otherwise a fresh random UUID is the default, and a new one is
            // generated on every call even when unused.
            deviceSerial = sharedPrefs.getString(UUID_KEY, UUID.randomUUID().toString());
            // Persist the generated id so the same one is returned next time
            if (!sharedPrefs.contains(UUID_KEY)) {
                sharedPrefs.edit().putString(UUID_KEY, deviceSerial).apply();
            }
        }

        // A real, non-placeholder serial reaches here with nothing assigned and is returned as is.
        if (deviceSerial == null) {
            deviceSerial = Build.SERIAL;
        }
        return deviceSerial;
    }


    /**
     * Computes a digest of the string's default-charset bytes; a null or empty algorithm selects
     * MD5, and an unknown name prints a message and returns null.
     */
    public static String Encrypt(String sourceStr, String algo) {

        // toHex is an instance method, so a throwaway instance is needed to call it.
        Security hax = new Security();

        byte[] sourceBytes = sourceStr.getBytes();
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance((algo == null || algo.equals("")) ? "MD5" : algo);
            md5.update(sourceBytes);
            byte[] bytes = md5.digest();

            // An MD5 digest is 16 bytes, so the result is 32 hex characters.
            return hax.toHex(bytes);
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Invalid algorithm.\n" + e.getMessage());
            return null;
        }
    }

    public final String toHex(byte[] b) {

        String result = "";
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff removes sign extension: byte -1 becomes 255, giving "ff" rather
            // than "ffffffff".
            String s = Integer.toHexString(b[i] & 0xff);
            // Single-digit values are zero-padded, so byte 10 gives "0a" and every byte yields
            // exactly two characters.
            if (s.length() == 1)
                result += "0";
            result += s;
        }

        return result;
    }

    /**
     * Null or empty input gives an empty string; otherwise only the first character is uppercased
     * and the rest is kept, so "samsung" gives "Samsung".
     */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix check is case-sensitive: manufacturer "Google" with model "Pixel" gives
        // "Google Pixel", while model "Google Pixel" gives just the model.
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    public static String getMacAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager.getConnectionInfo();

        String macAdress = info.getMacAddress();

        // When no address is reported, a fixed placeholder address string is returned instead of
        // null.
        return macAdress != null ? macAdress : "00:00:00:00:00:00";
    }


    /**
     * Passes the id to the Lannebex player's static setPlayerCUID when Lannebex is enabled;
     * does nothing otherwise, and reflection failures are only printed.
     */
    public static void setCUID(Context context, String cuid) {
        boolean usesLannebex = context.getResources().getBoolean(R.bool.uses_lannebex);

        if (usesLannebex) {
            try {
                Class<?> clazz = Class.forName("fi.lanrovia.hbx.mediaplayer.TelviNexMediaPlayerService");
                // execute method and store returned object
                Method method = clazz.getMethod("setPlayerCUID", Context.class, String.class);
                // As in getSerial, the Class object stands in as the receiver, which only works
                // for a static method.
                method.invoke(clazz, context, cuid);

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
