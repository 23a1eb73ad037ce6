package com.telvinex.AppUI;

/**
 * This class is used to initialize DRMs list.
 * If a new DRM provider(which has a valid DRM instance) is added,
 * we should add it in this class like the methods shown below
 */
public class DRMSettings {
    /**
     * Called only from DRMFactory's static block; getInstance() here builds the singleton during
     * that block, after the static lists exist.
     */
    public static void init() {
        // VO Lannebex
        DRMFactory.getInstance().addDRM(DRMLannebex.DRM_INSTANCE);

        // VO PlayReady
        DRMFactory.getInstance().addDRM(DRMTelviNexPlayready.DRM_INSTANCE);

        // VO Widevine
        DRMFactory.getInstance().addDRM(DRMTelviNexWidevine.DRM_INSTANCE);
    }
}
