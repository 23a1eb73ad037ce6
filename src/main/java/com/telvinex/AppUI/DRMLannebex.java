/*
 * Tries at class load to load the ViewRightVideoMarkClient native library, and records in
 * m_bDRMExist whether that worked. setupDRM then configures a player and/or a downloader with a
 * Lannebex DRM channel, but only when the load succeeded. Server verification info comes from two
 * stored preferences, the IP and the port. It is attached only when both are non-empty. One shared
 * instance is exposed through DRM_INSTANCE.
 */
package com.telvinex.AppUI;

import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;
import com.telvinex.AppPlayerCommonFeatures.CommonFunc;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;

public class DRMLannebex extends DRMBase {
    public static final String TAG = "@@@DRMLannebex";
    public static final DRMLannebex DRM_INSTANCE = new DRMLannebex();
    public static final String PREFERENCE_KEY_VCAS_IP = "Lannebex_VCAS_Server_IP";
    public static final String PREFERENCE_KEY_VCAS_PORT = "Lannebex_VCAS_Server_Port";
    /**
     * Starts true and is cleared only by the static block below when the load throws; setupDRM
     * reads it before touching either target.
     */
    public static boolean m_bDRMExist = true;
    /**
     * A final false constant, so every branch that tests it picks ViewRightVideoMarkClient and the
     * S43 channel name.
     */
    public static final boolean m_bUseOldVersion = false;

    static {
        voLog.i("DRM", "Before load " + ((m_bUseOldVersion)?"ViewRightWebClient":"ViewRightVideoMarkClient"));
        try {
            if (m_bUseOldVersion) {
                System.loadLibrary("ViewRightWebClient");
            } else {
                System.loadLibrary("ViewRightVideoMarkClient");
            }
        } catch (Exception e) {
            m_bDRMExist = false;
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            m_bDRMExist = false;
            e.printStackTrace();
        }
        voLog.i("DRM", "After load " + ((m_bUseOldVersion)?"ViewRightWebClient":"ViewRightVideoMarkClient"));
    }

    /**
     * Returns null if either preference is null or empty. Otherwise it returns info with data flag
     * 1 and the string "ip:port", e.g. "server" and "7000" give "server:7000".
     */
    public static VOOSMPVerificationInfo getServerInfo() {
        String sIP = CommonFunc.getStringPreferenceValue(PREFERENCE_KEY_VCAS_IP);
        String sPort = CommonFunc.getStringPreferenceValue(PREFERENCE_KEY_VCAS_PORT);
        if (sIP == null || sIP.length() <= 0 || sPort == null || sPort.length() <= 0) {
            voLog.e(TAG, "Some field is null or empty (ip : " + sIP + ") (port : " + sPort + ")");
            return null;
        }

        VOOSMPVerificationInfo info = new VOOSMPVerificationInfo();
        info.setDataFlag(1);
        info.setVerificationString(sIP + ":" + sPort);

        return info;
    }

    public static boolean isNeededSetupDRMForDownloader() {
        return true;
    }

    @Override
    public String getType() {
        return DRMLannebex.class.getCanonicalName();
    }

    @Override
    public String getReadableType() {
        return "Lannebex";
    }

    /**
     * Each non-null target gets the same sequence: add the JSON configuration, select the channel
     * with the voGetLannebexDRMAPI entry name, set the user-path directory, then set verification
     * info if getServerInfo returned any.
     */
    @Override
    public void setupDRM(Context context, VOCommonPlayer player, CDownloaderBase downloader) {
        String channelName = (m_bUseOldVersion) ? "voDRM_Lannebex_AES128_S42" : "voDRM_Lannebex_AES128_S43";
        String filePath = CommonFunc.getUserPath(context);
        VOOSMPVerificationInfo info = DRMLannebex.getServerInfo();

        if (m_bDRMExist) {
            if (player != null) {
                //make Unique ID
                String configJson = "{\"UUIDPrefix\":\"\"}";
                player.addConfiguration(configJson);
                player.setDRMLibrary(channelName, "voGetLannebexDRMAPI");
                player.setDRMFilePath(filePath);
                if (info != null) {
                    player.setDRMVerificationInfo(info);
                }
                // The identifier is read after the library and path are set and is only logged.
                voLog.i(TAG, "Player, UUID is: " + player.getDRMUniqueIdentifier());
            }

            if (downloader != null) {
                //make Unique ID
                String configJson = "{\"UUIDPrefix\":\"\"}";
                downloader.addConfiguration(configJson);
                downloader.setDRMLibrary(channelName, "voGetLannebexDRMAPI");
                downloader.setDRMFilePath(filePath);
                if (info != null) {
                    downloader.setDRMVerificationInfo(info);
                }
                voLog.i(TAG, "Downloader Manager, UUID is: " + downloader.getDRMUniqueIdentifier());
            }
        }
    }
}
