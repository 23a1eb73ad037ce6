/*
 * Static helpers that turn device and app facts into the numeric or string forms the monitoring
 * code sends. Dotted strings such as IPv4 addresses and versions are packed into one long at a
 * byte per part, language codes into character-code longs, and text into a 32-bit FNV-1a hash.
 * Other helpers read live device state: traffic counters, last known location, the first usable
 * MAC and IPv4 address, the Android ID and the package version. Several of them fall back to a
 * fixed default or null when the platform call fails. The class keeps no mutable state, so the
 * methods can be called in any order.
 */
package com.lannebex.vdc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.TrafficStats;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.EventLogger;
import app.monitor.Scheduler;

import java.io.UnsupportedEncodingException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class MonitorUtils {

    private static final String TAG = "MonitorUtils";

    /**
     * Chooses where parseVersion puts the third dotted part: APPLICATION shifts it into bits 8 to
     * 15, and CONFIGURATION leaves it in the low byte.
     */
    public enum VersionLevel {
        CONFIGURATION,
        APPLICATION
    }

    public static long ipToLong(String ipAddress) {
        long result = 0;
        if (TextUtils.isEmpty(ipAddress)) {
            return 0;
        }

        // split drops trailing empty strings, so "1.2.3." yields three parts and is rejected
        // below.
        String[] stringArray = ipAddress.split("\\.");
        if (4 != stringArray.length) {
            return 0;
        }

        try {
            // If any part fails to parse, the exception is thrown before the assignment, so result
            // stays 0.
            result = packFourBytes(new long[]{
                    Long.parseLong(stringArray[0]),
                    Long.parseLong(stringArray[1]),
                    Long.parseLong(stringArray[2]),
                    Long.parseLong(stringArray[3]),
            });
        } catch (NumberFormatException e) {
            Log.e(TAG, "Error while converting ip address to int", e);
        }

        return result;
    }

    /**
     * Math.round rounds halves upward, so 1500 gives 2, 1499 gives 1 and -1500 gives -1.
     */
    public static long millisToSeconds(long milliSeconds) {
        return Math.round((double) milliSeconds / 1000);
    }

    /**
     * Returns two codes. Index 0 packs the first two characters, low byte first, and index 1 packs
     * the first three, or is 0 for a two-letter input. "en" gives [101 | 110<<8 = 28261, 0], and
     * "eng" gives [28261, 28261 | 103<<16 = 6778469]. Characters past the third are ignored.
     */
    public static long[] packLanguageCode(String audioLanguage) {
        long[] result = new long[2];

        if (!TextUtils.isEmpty(audioLanguage) && audioLanguage.length() >= 2) {
            if (audioLanguage.length() == 2) {
                result[0] = (Character.codePointAt(audioLanguage, 0)) |
                        (Character.codePointAt(audioLanguage, 1) << 8);
                result[1] = 0;
            } else {
                result[0] = (Character.codePointAt(audioLanguage, 0)) |
                        (Character.codePointAt(audioLanguage, 1) << 8);
                result[1] = (Character.codePointAt(audioLanguage, 0) |
                        (Character.codePointAt(audioLanguage, 1) << 8)) |
                        (Character.codePointAt(audioLanguage, 2) << 16);
            }
        } else {
            EventLogger.logWrongParams(EventLogger.callerMethodName(),
                    "audioLanguage:" + audioLanguage);
            result[0] = (Character.codePointAt("un", 0)) |
                    (Character.codePointAt("un", 1) << 8);
            result[1] = (Character.codePointAt("und", 0)) |
                    (Character.codePointAt("und", 1) << 8) |
                    (Character.codePointAt("und", 2) << 16);
        }

        return result;
    }

    /**
     * Computes 32-bit FNV-1a over UTF-16 char values rather than UTF-8 bytes. Both masks keep the
     * hash within 32 bits, so the result lies in 0..0xFFFFFFFF; for "a" it is 0xE40C292C. Null
     * text throws NullPointerException at length().
     */
    public static long fnvHash(String text) {
        long salt = 2166136261L;
        int len = text.length();
        long hash = salt;

        for (int i = 0; i < len; ++i) {
            hash ^= text.charAt(i);
            // Masking before the multiply keeps the product inside a long, since a 32-bit value
            // times this 25-bit prime cannot exceed 64 bits.
            hash &= 0xFFFFFFFFL;
            hash *= 16777619L; // FNV-1a prime
            hash &= 0xFFFFFFFFL;
        }
        return Math.abs(hash);
    }

    /**
     * Shifts up to the first four values into bytes from the top down, with values[0] in bits 24
     * to 31. Extra elements are ignored, and null or empty input gives 0. Values are not masked to
     * 8 bits, so each one is ORed in whole.
     */
    public static long packFourBytes(long[] values) {
        long int32 = 0;
        if (values != null && values.length > 0) {
            int32 = values[0] << 24;
            if (2 <= values.length) {
                int32 |= values[1] << 16;
            }
            if (3 <= values.length) {
                int32 |= values[2] << 8;
            }
            if (4 <= values.length) {
                int32 |= values[3];
            }
        }

        return int32;
    }

    /**
     * Returns 0 for null, empty or non-numeric input, and logs only the parse failure.
     */
    public static long parseLongOrZero(String digits) {
        long digitsLong = 0;
        if (!TextUtils.isEmpty(digits)) {
            try {
                digitsLong = Long.parseLong(digits);
            } catch (NumberFormatException ne) {
                Log.e(TAG, "Error while converting ip address to int", ne);
            }
        }
        return digitsLong;
    }

    /**
     * Packs dotted version parts a byte each from the top: major<<24 | minor<<16, then the third
     * part and an optional fourth. "3.12.5" as APPLICATION gives 50331648 | 786432 | 1280 =
     * 51119360; as CONFIGURATION the 5 stays in the low byte, giving 51118085. A part that fails
     * to parse is logged and left out, while the others still count. type must not be null once
     * there are three or more parts.
     */
    public static long parseVersion(String version, VersionLevel type) {
        long pack = 0;
        if (!TextUtils.isEmpty(version)) {
            String[] versionArray = version.split("\\.");

            if (versionArray.length > 0) {
                try {
                    pack = Long.parseLong(versionArray[0]) << 24;
                } catch (NumberFormatException e) {
                    Log.e(TAG, "Can't get version major", e);
                }
                if (2 <= versionArray.length) {
                    try {
                        pack |= Long.parseLong(versionArray[1]) << 16;
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Can't get version minor", e);
                    }
                }
                if (3 <= versionArray.length) {
                    try {
                        long buildNumber = Long.parseLong(versionArray[2]);
                        if (type.equals(VersionLevel.APPLICATION)) {
                            pack |= (buildNumber << 8);
                        } else {
                            pack |= buildNumber;
                        }
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Can't get version build_number", e);
                    }
                }
                // The fourth part also goes into the low byte, so for CONFIGURATION it is ORed
                // together with the third part.
                if (4 <= versionArray.length) {
                    try {
                        pack |= Long.parseLong(versionArray[3]);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "Can't get version patch", e);
                    }
                }
            }
        }
        return pack;
    }

    /**
     * Negative values and values above 0xFFFFFFFE both become 0xFFFFFFFE (4294967294), so -1 maps
     * to the top of the range rather than to 0.
     */
    public static long clampCounter(long value) {
        if (value < 0 || value > 0xfffffffeL) {
            value = 0xfffffffeL;
        }

        return value;
    }

    /**
     * Dropped-packet counts are always 0 here because TrafficStats does not expose them.
     */
    public static Scheduler getTrafficSnapshot() {
        // Each field holds a counter since device boot as TrafficStats reports it, or its
        // UNSUPPORTED value of -1. Callers get per-interval figures by subtracting two snapshots.
        Scheduler snapshot = new Scheduler();

        snapshot.totalTxPackets = TrafficStats.getTotalTxPackets();
        snapshot.totalTxBytes = TrafficStats.getTotalTxBytes();
        snapshot.totalRxPackets = TrafficStats.getTotalRxPackets();
        snapshot.totalRxDropped = 0;
        snapshot.totalRxBytes = TrafficStats.getTotalRxBytes();

        snapshot.mobileTxPackets = TrafficStats.getMobileTxPackets();
        snapshot.mobileTxBytes = TrafficStats.getMobileTxBytes();
        snapshot.mobileRxPackets = TrafficStats.getMobileRxPackets();
        snapshot.mobileRxDropped = 0;
        snapshot.mobileRxBytes = TrafficStats.getMobileRxBytes();

        return snapshot;
    }

    /**
     * Returns null when the provider is disabled or has no fix. It also returns null on
     * SecurityException when location permission is missing, and on IllegalArgumentException for
     * an unknown provider name.
     */
    public static Location getLastKnownLocation(LocationManager lm, String provider) {
        Location location = null;
        try {
            if (lm.isProviderEnabled(provider)) {
                location = lm.getLastKnownLocation(provider);
            }
        } catch (SecurityException se) {
            Log.e(TAG, "Cannot access Provider " + provider, se);
        } catch (IllegalArgumentException ie) {
            Log.e(TAG, "Cannot access Provider " + provider, ie);
        }

        return location;
    }

    /**
     * URLEncoder writes form encoding, turning spaces into '+' and leaving - _ . * as they are;
     * the replacements turn those into percent escapes, so "a b-c" becomes "a%20b%2Dc". Replacing
     * '+' afterwards is correct because a literal '+' in the input was already encoded as %2B.
     * Null or empty input is returned unchanged.
     */
    public static String urlEncode(String s) throws UnsupportedEncodingException {
        if (!TextUtils.isEmpty(s)) {
            s = URLEncoder.encode(s, "UTF-8");
            s = s.replaceAll("\\+", "%20");
            s = s.replaceAll("-", "%2D");
            s = s.replaceAll("_", "%5F");
            s = s.replaceAll("\\.", "%2E");
            s = s.replaceAll("\\*", "%2A");
        }
        return s;
    }


    /**
     * Consults only the first interface that is up, is not loopback and is not named "dummy0". Its
     * hardware address is written as upper-case hex pairs joined by colons. If that interface has
     * no hardware address, the default string is returned without trying later interfaces. The
     * default also stands when no interface qualifies or enumeration fails.
     */
    public static String getMacAddress(Context context) {
        String macAddress = "00:00:00:00:00:00";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                if (!networkInterface.isUp() || networkInterface.getName().equalsIgnoreCase("dummy0") || networkInterface.isLoopback()) {
                    continue;
                }

                String name = networkInterface.getName();
                byte[] mac = networkInterface.getHardwareAddress();
                if (mac == null) {

                    return macAddress;
                }
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                // Drops the trailing colon left by the last pair.
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                macAddress = buf.toString();
                // Only the first matching interface is used
                break;
            }
        } catch (SocketException e) {
            Log.e(TAG, "Can't get MAC address", e);
        }

        return macAddress;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID string for this device, which the platform may report
     * as null.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    public static String getIpAddress() {
        String ip = "0.0.0.0";
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
                 en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddress = intf.getInetAddresses(); enumIpAddress.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "IP Address detection error", e);
        }
        return ip;
    }

    /**
     * Joins versionName and versionCode with a dot, so "1.4" and code 12 give "1.4.12". Returns
     * "0" when the package cannot be found.
     */
    public static String getAppVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            return info.versionName + "." + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Can't detect parent app version", e);
        }
        return "0";
    }

    /**
     * Returns only versionName, or the empty default if reading the package info throws.
     */
    public static String getAppVersionName(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;

        } catch (Exception e) {
            Log.e(TAG, "getAppVersion() Error get app version", e);
        }

        return version;
    }

    public static String getAgentVersion() {
        // The build number from BuildConfig becomes the fourth dotted part, after a fixed
        // three-part prefix.
        return "2.7.0." + BuildConfig.JENKINS_BUILD_VERSION;
    }

    /** The agent version packed like parseVersion does; 0 when it has no number. */
    public static long getParentAgentVersionIfExistsOr0() {
        // Parsed as APPLICATION with four parts, the result is 2<<24 | 7<<16 = 34013184 with the
        // build number ORed into the low byte. A non-numeric build part is logged and leaves just
        // 34013184.
        return parseVersion(getAgentVersion(), VersionLevel.APPLICATION);
    }

    /** A media duration in milliseconds as h:mm:ss, for example 5025000 gives "1:23:45". */
    public static String formatRunTime(long milliSeconds) {
        // Hours are not wrapped at 24, so 90000000 ms gives "25:00:00"; milliseconds are
        // truncated, not rounded.
        long s = milliSeconds / 1000;
        return String.format(java.util.Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    public static String getBuildVersion() {
        return BuildConfig.JENKINS_BUILD_VERSION;
    }

}
