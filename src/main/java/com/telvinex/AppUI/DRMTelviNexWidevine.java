/*
 * Shares the Playready class's media-crypto library setup for a player and/or a downloader. Its
 * license manager differs in two ways: DRM_TYPE is 2, and the license URL is read from a stored
 * preference. Each getLicenseManager call builds a new manager with a four-entry preference map.
 * One shared instance is exposed through DRM_INSTANCE.
 */
package com.telvinex.AppUI;

import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;
import com.telvinex.AppPlayerCommonFeatures.CommonFunc;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;

import java.util.HashMap;

public class DRMTelviNexWidevine extends DRMBase {
    public static final String TAG = "@@@DRMTelviNexWidevine";
    public static final DRMTelviNexWidevine DRM_INSTANCE = new DRMTelviNexWidevine();
    public static final String PREFERENCE_KEY_LA_URL = "PREF_VO_WV_LA_URL";

    public static boolean isNeededSetupDRMForDownloader() {
        return true;
    }

    @Override
    public String getType() {
        return DRMTelviNexWidevine.class.getCanonicalName();
    }

    @Override
    public String getReadableType() {
        return "TelviNex Widevine";
    }

    /**
     * Identical to the Playready setup: each non-null target only gets voDRMMediaCrypto with the
     * voGetMediaCryptoDRMAPI entry name.
     */
    @Override
    public void setupDRM(Context context, VOCommonPlayer player, CDownloaderBase downloader) {
        if (player != null) {
            player.setDRMLibrary("voDRMMediaCrypto", "voGetMediaCryptoDRMAPI");
        }
        if (downloader != null) {
            downloader.setDRMLibrary("voDRMMediaCrypto", "voGetMediaCryptoDRMAPI");
        }
    }

    @Override
    public VOOSMPDrmLicenseManager getLicenseManager() {
        HashMap<String, Object> map = new HashMap<>();
        // 2 here against 1 in the Playready class; the only other difference in the map is LA_URL.
        map.put("DRM_TYPE", 2);
        String url = CommonFunc.getStringPreferenceValue(PREFERENCE_KEY_LA_URL);
        // An empty stored URL becomes null. A null preference also ends up null, since
        // "".equals(null) is false and url itself is put.
        if ("".equals(url)) {
            map.put("LA_URL", null);
        } else {
            map.put("LA_URL", url);
        }
        map.put("CUSTOM_DATA", null);
        map.put("LICENSE_RETRIEVER", null);
        VOOSMPDrmLicenseManager manger = VOOSMPLicenseManager.newLicenseManager();
        manger.addPreference(map);
        voLog.d(TAG, "getLicenseManager " + manger);
        return manger;

    }
}
