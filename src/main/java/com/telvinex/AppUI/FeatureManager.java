/*
 * Singleton feature manager that installs one of two DRM native libraries into a player and/or a
 * downloader. The library is picked through mDRMLibrarySelected, which defaults to Lannebex and is
 * changed with setDRMLibraryType. setupDRM does nothing when the static load failed. Verification
 * info is read from the default SharedPreferences of mContext, which must be set through the
 * constructor or getInstance before setupDRM runs.
 */
package com.telvinex.AppUI;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;
import com.telvinex.AppPlayerCommonFeatures.CommonFunc;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;

/**
 * It repeats the Lannebex native-library loading, so its own m_bDRMExist flag can be checked
 * without loading DRMLannebex.
 */
public class FeatureManager extends FeatureManagerBase {
    public static final String TAG = "@@@FeatureManager";

    public static boolean m_bDRMExist = true;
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

    public FeatureManager(Context context) {
        super(context);
    }

    /**
     * First lets the base swap the context of any existing instance. It creates a FeatureManager
     * only while sInstance is null. A later call with another context therefore reuses the first
     * object with the new context. If sInstance already holds some other FeatureManagerBase, that
     * object is returned.
     */
    public static FeatureManagerBase getInstance(Context context) {
        FeatureManagerBase.getInstance(context);
        if (sInstance == null) {
            sInstance = new FeatureManager(context);
        }
        return sInstance;
    }

    /**
     * Runs from the base constructor, before this class's instance field initializers. For
     * example, mDRMLibrarySelected is still null here.
     */
    @Override
    public void withExtraInfo() {
        super.withExtraInfo();
    }

    /**
     * for Lannebex
     */
    private VOOSMPVerificationInfo getServerInfo() {
        // These keys are the same strings as the DRMLannebex preference keys, but they are read
        // directly from the default SharedPreferences of mContext. Returns null if either value is
        // empty.
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
        String sIP = pref.getString("Lannebex_VCAS_Server_IP", null);
        String sPort = pref.getString("Lannebex_VCAS_Server_Port", null);
        if (sIP == null || sIP.length() <= 0 || sPort == null || sPort.length() <= 0) {
            return null;
        } else {
            VOOSMPVerificationInfo info = new VOOSMPVerificationInfo();
            info.setDataFlag(1);
            info.setVerificationString(sIP + ":" + sPort);
            return info;
        }
    }

    public static boolean isNeededSetupDRMForDownloader() {
        return true;
    }

    /**
     * Immutable pairing of a native library name, its API entry name and whether it needs server
     * info.
     */
    public static class DRMLibrary {

        public enum SERVER_FORM {
            SERVER_FORM_NEEDED,
            SERVER_FORM_NONE
        }

        public DRMLibrary(String drmLibName, String drmApiName, SERVER_FORM serverForm) {
            mDRMLibName = drmLibName;
            mDRMApiName = drmApiName;
            mDRMServerForm = serverForm;
        }

        public final String mDRMLibName;
        public final String mDRMApiName;
        public final SERVER_FORM mDRMServerForm;
    }

    /**
     * Lannebex needs server verification info, while TelviNex AES128 does not
     * (SERVER_FORM_NONE).
     */
    public static final DRMLibrary DRMLannebex = new DRMLibrary((m_bUseOldVersion)?"voDRM_Lannebex_AES128_S42":"voDRM_Lannebex_AES128_S43",
            "voGetLannebexDRMAPI", DRMLibrary.SERVER_FORM.SERVER_FORM_NEEDED);

    /**
     * Uses the generic voGetDRMAPI entry name instead of the Lannebex one.
     */
    public static final DRMLibrary DRMTelviNexAES128 = new DRMLibrary("voDRM_TelviNex_AES128",
            "voGetDRMAPI", DRMLibrary.SERVER_FORM.SERVER_FORM_NONE);

    /**
     * Lannebex is selected by default. setDRMLibraryType switches which library setupDRM
     * installs.
     */
    public DRMLibrary mDRMLibrarySelected = DRMLannebex;

    public DRMLibrary getDRMLibraryType() {
        return mDRMLibrarySelected;
    }

    /**
     * Must not be null, because setupDRM reads the fields of the selected library directly.
     */
    public void setDRMLibraryType(DRMLibrary drmLibraryType) {
        mDRMLibrarySelected = drmLibraryType;
    }

    /**
     * Overwrites m_sConfigJSON on every call. For each non-null target it adds that configuration
     * and sets the selected library. It attaches verification info whenever both preferences are
     * non-empty, whichever library is selected.
     */
    @Override
    public void setupDRM(VOCommonPlayer player, CDownloaderBase downLoader) {
        DRMLibrary drmLibraryType = getDRMLibraryType();
        String drmLibName = drmLibraryType.mDRMLibName;
        String drmApiName = drmLibraryType.mDRMApiName;
        String filePath = CommonFunc.getUserPath(mContext);
        VOOSMPVerificationInfo info = getServerInfo();
        m_sConfigJSON = "{\"UUIDPrefix\":\"\"}";
        // Logs e.g. "Setup DRM voDRM_TelviNex_AES128 (verification info : no) (for player) " when
        // only a player is given and no server preferences exist.
        voLog.d(TAG, "Setup DRM " + drmLibName + " "
                + "(verification info : " + ((info != null) ? info.getVerificationString() + ")" : "no)")
                + ((player != null) ? " (for player) " : "") + ((downLoader != null) ? " (for downloader)" : ""));

        if (m_bDRMExist) {
            if (player != null) {
                player.addConfiguration(m_sConfigJSON);
                player.setDRMLibrary(drmLibName, drmApiName);
                player.setDRMFilePath(filePath);
                if (info != null) {
                    player.setDRMVerificationInfo(info);
                }
                voLog.i(TAG, "Player, UUID is: " + player.getDRMUniqueIdentifier());
            }

            if (downLoader != null) {
                downLoader.addConfiguration(m_sConfigJSON);
                downLoader.setDRMLibrary(drmLibName, drmApiName);
                if (info != null) {
                    downLoader.setDRMVerificationInfo(info);
                }
                voLog.i(TAG, "Downloader Manager, UUID is: " + downLoader.getDRMUniqueIdentifier());
            }
        }
    }
}
