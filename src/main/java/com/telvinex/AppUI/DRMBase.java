package com.telvinex.AppUI;

import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;

/**
 * Every time a new DRM is added, it must be registered in {@link DRMFactory}.
 * All settings, including its setup {@link #setupDRM(Context, VOCommonPlayer, CDownloaderBase)} and options {@link #setupOptions(Object, boolean)},
 * should be saved in this class.
 * This class provides default implementation.
 */
public abstract class DRMBase {

    public static final String TAG = "@@@DRMBase";

    /**
     * Select current DRM as the new DRM.
     */
    public void select() {
        voLog.v(TAG, "DRM selected " + getReadableType());
        // The stored value is the type string, not this instance, so lookups go through the
        // registered list and an unregistered type makes later getDRM() calls throw.
        DRMFactory.getInstance().setCurrentDRMType(getType());
    }

    /**
     * Get a readable DRM type.
     *
     * @return type name
     */
    public abstract String getReadableType();

    /**
     * Get DRM type, it's basically a class name.
     * This should be unique among the registered DRMs.
     *
     * @return type name
     */
    public abstract String getType();

    /**
     * Create DRM player for coexist case.
     *
     * @param context Application context
     * @return An instance of VOCommonPlayer, or null if not required.
     */
    public VOCommonPlayer createDRMPlayer(Context context) {
        // A null result means no separate player is needed, so callers keep using their own
        // player.
        return null;
    }

    /**
     * Initialize DRM player including initializing DRM engine if required.
     *
     * @param context Application context
     * @return specific id to identify the DRM need, null by default.
     */
    public String initDRM(Context context) {
        return null;
    }

    /**
     * Can be assigned to VOCommonPlayer or not.
     *
     * @return {@code true} by default.
     */
    public boolean isCommonPlayer() {
        // DRMs that cannot be assigned to VOCommonPlayer override this to return false.
        return true;
    }

    /**
     * Implements VO common DRM or not.
     *
     * @return true if is VO common DRM.
     */
    public boolean isCommonDRM() {
        return true;
    }

    /**
     * Set up current DRM to a specified player.
     *
     * @param context       Application context.
     * @param player        Specified player to be set with current DRM.
     * @param downloaderBase If used downloader, must associate the downloader to this player. Otherwise can be null
     */
    public abstract void setupDRM(Context context, VOCommonPlayer player, CDownloaderBase downloaderBase);

    /**
     * This is only used for VO common DRM
     *
     * @param player For player specified options, e.g. VOCommonPlayer.setStartProgress(). Ignored for downloader, set null to avoid error.
     * @param isCoexist If DRM is coexist.
     * @return The settings of the common DRM to current player, null by default.
     */
    public Object setupOptions(Object player, boolean isCoexist) {
        // Returns null by default; DRMs that do not set common options need not override this.
        return null;
    }

    /**
     * Get the general license manager which is created as one of the settings. Allows to acquire or release offline DRM licenses.
     *
     * @return The common license manager for TelviNex DRM, null by default.
     */
    public VOOSMPDrmLicenseManager getLicenseManager() {
        // Returns null when offline license handling is not supported.
        return null;
    }

    /**
     * Stop the current license fetch. Does nothing by default.
     */
    public void stopDRM() {

    }

    /**
     * Destroy the current DRM player. Does nothing by default.
     */
    public void destroyDRM() {
    }

}
