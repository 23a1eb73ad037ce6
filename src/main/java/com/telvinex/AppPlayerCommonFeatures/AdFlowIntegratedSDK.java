/*
 * Base class for ad SDK integrations. At construction it takes the app context, ads manager and ad
 * config from a CAdFlowManager, then offers typed config lookups whose results go into an SDK's
 * parameter map. Each get*Param asks AdConfig with a null SDK name and no default first. Only if
 * that yields null does it ask again with the subclass's getSDKName() and the caller's default.
 * Each set*Param resolves a value this way and puts it into the caller's map under the SDK key
 * only when it is non-null. getPlayerParentViewGroup reaches the player view through the same
 * manager.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.telvinex.OSMPAdMgr.VOOSMPAdMgr;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.HashMap;

import org.json.JSONObject;

abstract public class AdFlowIntegratedSDK {
    //The reference of app context.
    public Context mAppContext = null;
    //The reference of ads manager.
    public VOOSMPAdMgr mAdsMgr = null;
    /**
     * The reference is taken once at construction and is not refreshed from the manager
     * afterwards.
     */
    public AdConfig mAdConfig = null;
    public CAdFlowManager mCAdFlowManager;

    public static final String TAG = "@@@AdFlowIntegratedSDK";


    /**
     * Dereferences cAdFlowManager at once, so a null manager throws NullPointerException.
     */
    public AdFlowIntegratedSDK(CAdFlowManager cAdFlowManager) {
        mAppContext = cAdFlowManager.getAppContext();
        mAdsMgr = cAdFlowManager.getAdsMgr();
        mAdConfig = cAdFlowManager.getAdConfig();
        mCAdFlowManager = cAdFlowManager;
    }

    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    public VOOSMPAdMgr getAdsMgr() {
        return mAdsMgr;
    }

    /**
     * Uses SDKPar as both the map key and the config key.
     */
    public Boolean setBooleanParam(HashMap params, String SDKPar, Boolean defVal) {
        return setBooleanParam(params, SDKPar, SDKPar, defVal);
    }

    /**
     * Returns null when appPar is null or mAdConfig is null. In the second case defVal is not
     * returned either, because it is only handed to the second, SDK-named lookup.
     */
    public Boolean getBooleanParam(String appPar, Boolean defVal) {
        if (null == appPar) {
            voLog.e(TAG, "appPar is null");
            return null;
        }

        Boolean value = null;
        if (null != mAdConfig) {
            value = mAdConfig.getBooleanParam(appPar, null, null);
            if (null == value) {
                value = mAdConfig.getBooleanParam(appPar, getSDKName(), defVal);
            }
        }
        return value;
    }

    /**
     * When the looked-up value is null, params is left untouched and null is returned; otherwise
     * the value is stored under SDKPar, not appPar.
     */
    public Boolean setBooleanParam(HashMap params, String SDKPar, String appPar, Boolean defVal) {
        if (null == params) {
            voLog.e(TAG, "Got null params");
            return null;
        }

        if (null == SDKPar) {
            voLog.e(TAG, "Got null SDKPar");
            return null;
        }

        Boolean value = getBooleanParam(appPar, defVal);
        if (null == value) {
            return null;
        }

        params.put(SDKPar, value);
        voLog.i(TAG, SDKPar + " set to " + value);
        return value;
    }

    /**
     * Returns null when there is no UIPlayer or no play view. A detached view's null parent passes
     * the cast and is returned as null, while a parent that is not a ViewGroup is caught as
     * ClassCastException.
     */
    public ViewGroup getPlayerParentViewGroup() {
        UIPlayer player = getCAdFlowManager().getUIPlayer();
        if (null == player) {
            return null;
        }
        View playerView = player.getPlayView();
        if (null == playerView) {
            voLog.e(TAG, "Got null playerView!");
            return null;
        }
        voLog.i(TAG, "playerView: " + playerView + ", getParent(): " + playerView.getParent());

        try {
            ViewGroup parentViewGroup = (ViewGroup) playerView.getParent();
            return parentViewGroup;
        } catch (ClassCastException e) {
            voLog.e(TAG, "Type of playerView.getParent() is not ViewGroup");
            return null;
        }
    }

    public String getStringParam(String appPar, String defVal) {
        if (null == appPar) {
            voLog.e(TAG, "appPar is null");
            return null;
        }

        String value = null;
        if (null != mAdConfig) {
            value = mAdConfig.getStringParam(appPar, null, null);
            if (null == value) {
                value = mAdConfig.getStringParam(appPar, getSDKName(), defVal);
            }
        }
        return value;
    }

    public String setStringParam(HashMap params, String SDKPar, String appPar) {
        // Unlike the other short overloads, the third argument here becomes the default value, and
        // SDKPar serves as both keys.
        return setStringParam(params, SDKPar, SDKPar, appPar);
    }

    public String setStringParam(HashMap params, String SDKPar, String appPar, String defVal) {
        if (null == params) {
            voLog.e(TAG, "Got null params");
            return null;
        }

        if (null == SDKPar) {
            voLog.e(TAG, "Got null SDKPar");
            return null;
        }

        // Strings get an extra first lookup: SDKPar itself is tried as a config key with no
        // default, and only then appPar with defVal. For example, setStringParam(m, "k", "a", "d")
        // stores the config value for "k" if there is one, otherwise whatever the lookup of "a"
        // with default "d" yields.
        String value = getStringParam(SDKPar, null);
        if (null == value) {
            value = getStringParam(appPar, defVal);
        }
        if (null == value) {
            return null;
        }

        params.put(SDKPar, value);
        voLog.i(TAG, SDKPar + " set to " + value);
        return value;
    }

    public Integer setIntegerParam(HashMap params, String SDKPar, Integer defVal) {
        return setIntegerParam(params, SDKPar, SDKPar, defVal);
    }

    public Integer getIntegerParam(String appPar, Integer defVal) {
        if (null == appPar) {
            voLog.e(TAG, "appPar is null");
            return null;
        }

        Integer value = null;
        if (null != mAdConfig) {
            value = mAdConfig.getIntegerParam(appPar, null, null);
            if (null == value) {
                value = mAdConfig.getIntegerParam(appPar, getSDKName(), defVal);
            }
        }
        return value;
    }

    public Integer setIntegerParam(HashMap params, String SDKPar, String appPar, Integer defVal) {
        if (null == params) {
            voLog.e(TAG, "Got null params");
            return null;
        }

        if (null == SDKPar) {
            voLog.e(TAG, "Got null SDKPar");
            return null;
        }

        Integer value = getIntegerParam(appPar, defVal);
        if (null == value) {
            return null;
        }

        params.put(SDKPar, value);
        voLog.i(TAG, SDKPar + " set to " + value);
        return value;
    }

    public HashMap setHashStrStrParam(HashMap params, String SDKPar, HashMap defVal) {
        return setHashStrStrParam(params, SDKPar, SDKPar, defVal);
    }

    public HashMap getHashStrStrParam(String appPar, HashMap defVal) {
        if (null == appPar) {
            voLog.e(TAG, "appPar is null");
            return null;
        }

        HashMap value = null;
        if (null != mAdConfig) {
            value = mAdConfig.getHashStrStrParam(appPar, null, null);
            if (null == value) {
                value = mAdConfig.getHashStrStrParam(appPar, getSDKName(), defVal);
            }
        }
        return value;
    }

    public HashMap setHashStrStrParam(HashMap params, String SDKPar, String appPar, HashMap defVal) {
        if (null == params) {
            voLog.e(TAG, "Got null params");
            return null;
        }

        if (null == SDKPar) {
            voLog.e(TAG, "Got null SDKPar");
            return null;
        }

        HashMap value = getHashStrStrParam(appPar, defVal);
        if (null == value) {
            return null;
        }

        params.put(SDKPar, value);
        voLog.i(TAG, SDKPar + " set to " + value);
        return value;
    }

    public JSONObject setJSONParam(HashMap params, String SDKPar, JSONObject defVal) {
        return setJSONParam(params, SDKPar, SDKPar, defVal);
    }

    public JSONObject getJSONParam(String appPar, JSONObject defVal) {
        if (null == appPar) {
            voLog.e(TAG, "appPar is null");
            return null;
        }

        JSONObject value = null;
        if (null != mAdConfig) {
            value = mAdConfig.getJSONParam(appPar, null, null);
            if (null == value) {
                value = mAdConfig.getJSONParam(appPar, getSDKName(), defVal);
            }
        }
        return value;
    }

    public JSONObject setJSONParam(HashMap params, String SDKPar, String appPar, JSONObject defVal) {
        if (null == params) {
            voLog.e(TAG, "Got null params");
            return null;
        }

        if (null == SDKPar) {
            voLog.e(TAG, "Got null SDKPar");
            return null;
        }

        JSONObject value = getJSONParam(appPar, defVal);
        if (null == value) {
            return null;
        }

        params.put(SDKPar, value);
        voLog.i(TAG, SDKPar + " set to " + value);
        return value;
    }

    /**
     * Supplies the SDK name used in the second, SDK-specific lookup of every get*Param method.
     */
    public abstract String getSDKName();
    
    public CAdFlowManager getCAdFlowManager() {
        return mCAdFlowManager;
    }
    
    public Context getAppContext() {
        return mAppContext;
    }
}
