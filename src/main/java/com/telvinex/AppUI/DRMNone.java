package com.telvinex.AppUI;

import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;
import com.telvinex.OSMPPlayer.VOCommonPlayer;

/**
 * This class will be used when no DRM is required.
 */
public class DRMNone extends DRMBase {

    /**
     * Shared singleton; the factory compares against its type instead of registering it.
     */
    public static final DRMNone DRM_INSTANCE = new DRMNone();

    @Override
    public String getType() {
        // The canonical class name is used as the type, which keeps it unique among registered
        // DRMs.
        return DRMNone.class.getCanonicalName();
    }

    @Override
    public void setupDRM(Context context, VOCommonPlayer player, CDownloaderBase downloaderBase) {
        // None DRM, need to do nothing.
    }

    @Override
    public String getReadableType() {
        return "None";
    }
}
