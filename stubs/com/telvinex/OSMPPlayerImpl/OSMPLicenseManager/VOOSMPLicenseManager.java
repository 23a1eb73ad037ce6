package com.telvinex.OSMPPlayerImpl.OSMPLicenseManager;

import android.content.Context;
import android.os.Handler;

import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;

import java.util.HashMap;

/**
 * Stand-in for the player SDK's DRM licence manager (the SDK and its DRM clients are not
 * available): it keeps the preferences it is given (DRM_TYPE, LA_URL, ...) and opens no licence
 * session, so no DRM licence is ever obtained.
 */
public class VOOSMPLicenseManager implements VOOSMPDrmLicenseManager {
    private HashMap<String, Object> mPreference = new HashMap<>();

    public static VOOSMPLicenseManager newLicenseManager() {
        return new VOOSMPLicenseManager();
    }

    public static VOOSMPLicenseManager newLicenseManager(Context context, String libraryPath) {
        return new VOOSMPLicenseManager();
    }

    @Override
    public void addPreference(HashMap<String, Object> preference) {
        mPreference.putAll(preference);
    }

    @Override
    public HashMap<String, Object> getPreference() {
        return mPreference;
    }

    /** The DRM_TYPE preference as text, "" when none was given. */
    @Override
    public String getVenderID() {
        Object type = mPreference.get("DRM_TYPE");
        return type == null ? "" : String.valueOf(type);
    }

    /** No native licence context exists. */
    @Override
    public Object getContext() {
        return 0L;
    }

    public void open() {
    }

    public void close() {
    }

    public void uninit() {
    }

    public void setOnEventListener(VOCommonPlayerListener listener, Handler handler) {
    }
}
