/*
 * Points a player and/or a downloader at the shared voDRMMediaCrypto library. It also builds a
 * fresh license manager whose preference map carries DRM_TYPE 1 and null license URL, custom data
 * and retriever. One shared instance is exposed through DRM_INSTANCE.
 */
package com.telvinex.AppUI;

import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;

import java.util.HashMap;

public class DRMTelviNexPlayready extends DRMBase {
    public static final String TAG = "@@@DRMTelviNexPlayready";
    public static final DRMTelviNexPlayready DRM_INSTANCE = new DRMTelviNexPlayready();

    public static boolean isNeededSetupDRMForDownloader() {
        return true;
    }

    @Override
    public String getType() {
        return DRMTelviNexPlayready.class.getCanonicalName();
    }

    @Override
    public String getReadableType() {
        return "TelviNex Playready";
    }

    /**
     * Only the library and its entry name are set; no configuration, file path or verification
     * info, unlike the Lannebex setup.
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
        // All four keys are put explicitly, three with null values, so the map always has exactly
        // four entries.
        HashMap<String, Object> map = new HashMap<>();
        map.put("DRM_TYPE", 1);
        map.put("LA_URL", null);
        map.put("CUSTOM_DATA", null);
        map.put("LICENSE_RETRIEVER", null);
        // A new manager is built on every call; nothing is cached.
        VOOSMPDrmLicenseManager manger = VOOSMPLicenseManager.newLicenseManager();
        manger.addPreference(map);
        voLog.d(TAG, "getLicenseManager " + manger);
        return manger;
    }
}
