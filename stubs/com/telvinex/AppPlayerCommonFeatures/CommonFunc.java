package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;
import android.content.SharedPreferences;

import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the player SDK sample's helper functions (not available): files under the app's
 * own directory, assets, the shared preferences the app hands in, and number parsing for the
 * behaviour configuration. The ad-flow manager, downloader and UIPlayer it hands out are set by
 * no part of this app, so it hands out none.
 */
public class CommonFunc {
    public static final String TAG = "@@@CommonFunc";
    private static SharedPreferences sPreferences;

    public static void setApplicationSharedPreference(SharedPreferences preferences) {
        sPreferences = preferences;
    }

    /** The stored value, or "" when nothing is stored or no preferences were handed in. */
    public static String getStringPreferenceValue(String key) {
        return sPreferences == null ? "" : sPreferences.getString(key, "");
    }

    public static void saveStringPreferenceValue(String key, String value) {
        if (sPreferences != null) {
            sPreferences.edit().putString(key, value).apply();
        }
    }

    public static String getUserPath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static String getUserNativeLibPath(Context context) {
        return context.getApplicationInfo().nativeLibraryDir;
    }

    /** Copies an asset into the user path; a missing asset is logged and copies nothing. */
    public static boolean copyfile(Context context, String assetName, String fileName) {
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(new File(getUserPath(context), fileName))) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            voLog.w(TAG, "Asset " + assetName + " not copied: " + e);
            return false;
        }
    }

    /** The asset's bytes, or null when there is no such asset. */
    public static byte[] readAsset(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readAll(in);
        } catch (IOException e) {
            voLog.w(TAG, "Asset " + assetName + " not read: " + e);
            return null;
        }
    }

    /** The file's text, or null when it can't be read; a relative path is taken from the user path. */
    public static String readFile(Context context, String path, boolean relativeToUserPath) {
        File file = relativeToUserPath ? new File(getUserPath(context), path) : new File(path);
        try (InputStream in = new FileInputStream(file)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Decimal or 0x-prefixed hexadecimal; a fraction is cut off. */
    public static long parseNumber(String text) {
        String s = text.trim();
        boolean negative = s.startsWith("-");
        if (negative) {
            s = s.substring(1);
        }
        long value = (s.startsWith("0x") || s.startsWith("0X")) ? Long.parseLong(s.substring(2), 16)
                : (long) Double.parseDouble(s);
        return negative ? -value : value;
    }

    /** "data flag" 1 with the given server string. */
    public static VOOSMPVerificationInfo creatVerificationInfo(String verificationString) {
        VOOSMPVerificationInfo info = new VOOSMPVerificationInfo();
        info.setDataFlag(1);
        info.setVerificationString(verificationString);
        return info;
    }

    public static CAdFlowManager getCAdFlowManager() {
        return null;
    }

    public static CDownloaderBase getCDownloader() {
        return null;
    }

    public static UIPlayer getUIPlayer() {
        return null;
    }
}
