package com.telvinex.AppUI;

import android.text.TextUtils;

import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class maintains the all DRM providers.
 * When adding a new DRM provider(basically a DRM provider always provides a DRM implementation class),
 * we need to add it in the DRM settings({@link DRMSettings}) using the "addDRM()" method.
 * "saveDRMTypeInfo()" records the DRM type used by a player.
 */
public class DRMFactory {

    public static final String TAG = "@@@DRMFactory";

    /**
     * maintains a player without creating a strong reference to it
     */
    public final class DRMPlayerTypeInfo {
        public final WeakReference mPlayerWeakRef;
        public final String mDrmType;

        /**
         * keep a weak reference to the player together with its DRM type
         * @param player
         * @param drmType
         */
        public DRMPlayerTypeInfo(Object player, String drmType) {
            mPlayerWeakRef = new WeakReference<>(player);
            mDrmType = drmType;
        }
    }

    /**
     * Set lazily by getInstance(); the double-checked read is not volatile.
     */
    public static DRMFactory sFactory;
    public static final Object sFactoryLock = new Object();

    /**
     * Static and shared by every factory instance; filled once by the static block below.
     */
    public static ArrayList sDRMList = new ArrayList<>();
    /**
     * Entries whose player has been collected are pruned only in isDifferentDRM(), not in
     * saveDRMTypeInfo().
     */
    public static ArrayList sDRMPlayerTypeInfoList = new ArrayList<>();

    // Registers the DRMs once the static lists above exist
    static {
        // Runs on first use of the class, before getInstance() returns. Moving this above the list
        // fields would make addDRM() touch null lists.
        DRMSettings.init();
    }

    public String sCurrentDRMType;

    public DRMFactory() {
        // Every new factory starts with no DRM selected, so getDRM() returns DRMNone until
        // select() is called.
        sCurrentDRMType = DRMNone.DRM_INSTANCE.getType();
    }

    public static DRMFactory getInstance() {
        if(sFactory == null) {
            synchronized (sFactoryLock) {
                if(sFactory == null)
                    sFactory = new DRMFactory();
            }

        }
        return sFactory;
    }

    /**
     * Add a DRM provider to DRM list
     *
     * @param drmProvider
     */
    public synchronized void addDRM(DRMBase drmProvider) {
        sDRMList.add(drmProvider);
    }

    /**
     * @return The current DRM type selected in the current DRM list
     */
    public synchronized String getCurrentDRMType() {
        return sCurrentDRMType;
    }

    /**
     * set the current DRM type as current DRM provider type
     * @param drmType
     */
    public synchronized void setCurrentDRMType(String drmType) {
        sCurrentDRMType = drmType;
    }

    /**
     * Get the DRM interface for current selected DRM Type(sCurrentDRMType)
     *
     * @return Current selected DRM
     */
    public synchronized DRMBase getDRM() {
        return getDRM(getCurrentDRMType());
    }

    /**
     * Get the DRM instance type from the DRM list according
     * to the input string 'drmtype'
     * @param drmType
     * @return the DRMBase object for this drm type
     */
    private synchronized DRMBase getDRM(String drmType) {
        DRMBase drm = null;

        // A null type and the DRMNone type both map to DRMNone, which is never in the registered
        // list.
        if (drmType == null || TextUtils.equals(drmType, DRMNone.DRM_INSTANCE.getType()))
            return DRMNone.DRM_INSTANCE;

        // The first match wins, so duplicate type strings shadow later registrations.
        for (DRMBase thisDrm : (ArrayList<DRMBase>)sDRMList) {
            if (TextUtils.equals(thisDrm.getType(), drmType)) {
                drm = thisDrm;
                break;
            }
        }

        // An unregistered, non-null type fails fast rather than falling back to DRMNone.
        if (drm == null)
            throw new IllegalArgumentException("Unknown DRM type " + drmType + " Please check if registered in the DRM factory");

        return drm;
    }

    /**
     * @return a copy of the list of registered DRMs
     */
    public synchronized List getDRMList() {
        // The copy lets callers iterate without holding the factory lock.
        return new ArrayList<>(sDRMList);
    }

    /**
     * This is designed for coexist case
     *
     * @return if the specified DRM type is different from the
     * previous used(saved) DRM type
     */
    public synchronized boolean isDifferentDRM(Object player, String drmType) {
        // A null player returns false, the same as "unchanged", so callers will not switch DRM.
        if (player == null) {
            voLog.e(TAG, "Should not be null");
            return false;
        }

        Iterator<DRMPlayerTypeInfo> iterator = sDRMPlayerTypeInfoList.iterator();
        while (iterator.hasNext()) {
            DRMPlayerTypeInfo info = iterator.next();
            Object referent = info.mPlayerWeakRef.get();
            if (referent == null)
                iterator.remove();
            else {
                // Identity comparison is used so that an equals() override on the player cannot
                // match another player.
                if (referent == player)
                    return !TextUtils.equals(info.mDrmType, drmType);
            }
        }

        // A player that was never saved also counts as unchanged.
        voLog.e(TAG, "Unable to find type for current player. Missed to save info?");
        return false;
    }

    /**
     * This is designed for coexist case
     *
     * @param player The player whose DRM type is saved
     */
    public synchronized void saveDRMTypeInfo(Object player, String drmType) {
        Iterator<DRMPlayerTypeInfo> iterator = sDRMPlayerTypeInfoList.iterator();
        while(iterator.hasNext()) {
            DRMPlayerTypeInfo info = iterator.next();
            Object referent = info.mPlayerWeakRef.get();
            // Removes any earlier entry for the same player, so each live player has at most one
            // saved type.
            if (referent == player)
                iterator.remove();
        }
        sDRMPlayerTypeInfoList.add(new DRMPlayerTypeInfo(player, drmType));
        voLog.v(TAG, "Save player " + player + " with drm type " + drmType);
    }

}
