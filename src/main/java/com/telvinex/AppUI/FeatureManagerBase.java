/*
 * Base feature manager that holds a shared singleton, the current context and a configuration JSON
 * string. Most hooks are no-ops or return fixed defaults (null, false, true or VO_OSMP_ERR_NONE)
 * for subclasses such as FeatureManager to override. The methods with behaviour delegate straight
 * to the player: create a VOCommonPlayerImpl, start, stop or destroy.
 */
package com.telvinex.AppUI;

import android.content.Context;

import com.telvinex.AppPlayerCommonFeatures.CDownloaderBase;
import com.telvinex.AppPlayerCommonFeatures.UIPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;

public class FeatureManagerBase {
    public static final String TAG = "FeatureMgrBase";
    /**
     * Never assigned in this class, so getInstance returns null until something else sets it.
     */
    public static FeatureManagerBase sInstance;
    public Context mContext = null;

    public String m_sConfigJSON = null;

    public FeatureManagerBase() {
    }

    /**
     * Calls withExtraInfo after mContext is set. Overrides therefore see the context, but not
     * their own field initializers.
     */
    public FeatureManagerBase(Context context) {
        mContext = context;
        withExtraInfo();
    }

    public void withExtraInfo() {
    }

    public static FeatureManagerBase getInstance() {
        return getInstance(null);
    }

    /**
     * Replaces the existing instance's context even with null; the no-argument getInstance does
     * exactly that.
     */
    public static FeatureManagerBase getInstance(Context context) {
        if (sInstance != null) {
            sInstance.setContext(context);
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isCommonPlayer() {
        return true;
    }

    public boolean isCommonDRM() {
        return true;
    }

    /**
     * The player must not be null; it is dereferenced directly, as in stopPlayer.
     */
    public void destroyPlayer(UIPlayer player) {
        player.destroyPlayer();
    }

    /**
     * create a DRM player instance
     */
    public VOCommonPlayer createDRMPlayer() {
        return new VOCommonPlayerImpl();
    }

    public Object setupOptions(Object mUIPlayer, boolean isPlayNow) {
        return null;
    }

    public void setupDRM(VOCommonPlayer uiPlayer, CDownloaderBase downLoader) {

    }

    public VOOSMPType.VO_OSMP_RETURN_CODE start(VOCommonPlayer uiPlayer) {
        return uiPlayer.start();
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setCustomData(String data) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public void setDrmType(int nDrmtype) {
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setPlayerExtraURL(String url) {
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public String initDRM() {
        return null;
    }

    public boolean isDifferentDRM(Object drmObject) {
        return false;
    }

    public VOOSMPDrmLicenseManager getLicenseManager() {
        return null;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setWebInitiator(String url_adr){
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }
    public String getDRMType(){
        return null;
    }

    public void stopPlayer(UIPlayer player) {
        player.stop();
    }
}
