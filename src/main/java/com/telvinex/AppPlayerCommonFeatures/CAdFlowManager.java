/*
 * Drives ad playback and ad analytics for a player screen by wrapping one VOOSMPAdMgr instance.
 * The constructor loads AdConfig, passes the bytes of the bundled asset to the ad manager as
 * license content, initialises the manager, registers two listeners, and enables each toggled
 * analytics SDK whose user option is selected. start() reads the session configuration from the
 * option menu, picks one ad flow (PIDSMIL, IMA DAI, MediaTailor or the default open) and opens the
 * player. Ad events update shared state (m_adInfo, m_NumAdInPod, m_clickThroughUrl) that the UI
 * and analytics helpers read. unInit detaches the player, disables SDKs and drops the manager,
 * after which checks on m_adsMgr turn those calls into no-ops.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl.OPTION_ID;
import com.telvinex.AppPlayerCommonFeatures.UIPlayer.APP_UI_EVENT_ID;
import com.telvinex.OSMPAdMgr.VOOSMPAdCuePointsInfo;
import com.telvinex.OSMPAdMgr.VOOSMPAdEventInfo;
import com.telvinex.OSMPAdMgr.VOOSMPAdEventListener;
import com.telvinex.OSMPAdMgr.VOOSMPAdInfo;
import com.telvinex.OSMPAdMgr.VOOSMPAdInitParam;
import com.telvinex.OSMPAdMgr.VOOSMPAdMgr;
import com.telvinex.OSMPAdMgr.VOOSMPAdMgrFactory;
import com.telvinex.OSMPAdMgr.VOOSMPAdPodInfo;
import com.telvinex.OSMPAdMgr.VOOSMPAdType;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_SDK_ID;
import com.telvinex.OSMPAdMgr.VOOSMPNoAdVASTInfo;
import com.telvinex.OSMPAdMgr.VOOSMPSDKEventInfo;
import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventInfo;
import com.telvinex.OSMPAdMgr.VOOSMPTrackingEventListener;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOOSMPType;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Each per-SDK helper is built with a reference to this manager and is created lazily, except
 * AdConfig and AdFlowPIDSMIL, which the constructor builds.
 */
public class CAdFlowManager {


    /**
     * Constructor
     *
     * @param activityContext
     *            : the activity context, will be used to create context object of other classes
     * @param playerOptions
     *            : the app behavior manager holding the option settings
     */
    public CAdFlowManager(Context activityContext, AppBehaviorManager playerOptions) {
        voLog.d(TAG, "+++ [CAdFlow] CAdFlowManager constructor +++");
        mActivityContext = activityContext;
        // The application context is kept apart from the activity context; makeToast shows toasts
        // through it.
        mAppContext      = activityContext.getApplicationContext();
        mAppBehaviorManager = playerOptions;

        // create all utility objects
        mAdConfig = new AdConfig(this);
        // start() uses both of these unconditionally, so they are created here rather than on
        // demand like the other helpers.
        mAdFlowPIDSMIL = new AdFlowPIDSMIL(this);

        // open data file
        byte[] dataFileContent = new byte[32 * 1024]; // reads up to 32K of voVidDec.dat
        // If the asset cannot be opened or read, the IOException is only printed and init
        // continues with the buffer as it stands.
        try {
            InputStream is = activityContext.getAssets().open("voVidDec.dat");
            is.read(dataFileContent);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        voLog.d(TAG, "[CAdFlow] CAdFlowManager create adsMgr instance");
        m_adsMgr = VOOSMPAdMgrFactory.createInstance();

        // set ad manager init param
        String libraryDir = CommonFunc.getUserNativeLibPath(activityContext);
        VOOSMPAdInitParam initParam = new VOOSMPAdInitParam();
        initParam.setLibraryPath(libraryDir);
        initParam.setLicenseContent(dataFileContent);
        // The native library path and the license bytes reach the ad manager only through this
        // init param, and init runs before any listener or SDK is registered.
        m_adsMgr.init(initParam);

        // set internal event listeners to the ads manager
        m_adsMgr.setAdEventListener(m_AdEventListener);
        m_adsMgr.setTrackingEventListener(m_TrackingEventListener);

        // check enable analytic SDK
        for(VO_OSMP_SDK_ID id : SDKsWithToggles) {
            if (isSDKSelected(id)) {
                voLog.i(TAG, "BEFORE calling updateSDKSetting " + id);
                updateSDKSetting(id, true);
                voLog.i(TAG, "AFTER calling updateSDKSetting " + id);
            }
        } // for
        Application application = (Application)mAppContext;

        voLog.d(TAG, "--- [CAdFlow] CAdFlowManager constructor ---");
    } // constructor



    /**
     * unInit iterates this list to disable whatever is still enabled. MediaTailor is not listed;
     * onStop disables it separately.
     */
    public final static List<VO_OSMP_SDK_ID> ImplementedSDKs = Arrays.asList(
            VO_OSMP_SDK_ID.VO_OSMP_SDK_IMADAI,
            VO_OSMP_SDK_ID.VO_OSMP_SDK_COMSCORE, VO_OSMP_SDK_ID.VO_OSMP_SDK_NIELSEN,VO_OSMP_SDK_ID.VO_OSMP_SDK_DW,
            VO_OSMP_SDK_ID.VO_OSMP_SDK_ADOBE_HEARTBEAT
    );
    /**
     * The SDKs that have an on/off option in the menu. updateSDKSetting rejects any other id with
     * ERR_IMPLEMENT.
     */
    public final static List<VO_OSMP_SDK_ID> SDKsWithToggles = Arrays.asList(
            VO_OSMP_SDK_ID.VO_OSMP_SDK_COMSCORE, VO_OSMP_SDK_ID.VO_OSMP_SDK_NIELSEN,VO_OSMP_SDK_ID.VO_OSMP_SDK_DW,
            VO_OSMP_SDK_ID.VO_OSMP_SDK_ADOBE_HEARTBEAT
    );
    /**
     * Pairs an SDK id with the option id of its toggle; SDKIdToOptionIdList holds one of these for
     * each toggled SDK.
     */
    public static class SDKIdToOptionId {
        public SDKIdToOptionId(VO_OSMP_SDK_ID sdkId, AppBehaviorManagerImpl.OPTION_ID optionId) {
            mSDKId = sdkId;
            mOptionId = optionId;
        }
        public VO_OSMP_SDK_ID mSDKId;
        public AppBehaviorManagerImpl.OPTION_ID mOptionId;
    }

    /**
     * Receives ad timeline data. In this class only setAdCuePoints is called, from the
     * AD_CUE_POINTS event, and only when a listener is set.
     */
    public interface AdSeekBarListener {
        void setAdCuePoints(float[] cuePoints);

        void setMaxTime(long maxTime);

        void setMinTime(long minTime);
    }

    /**
     * Both lookups below scan this list linearly and return the first match, so each SDK id and
     * each option id should appear once.
     */
    public final static List<SDKIdToOptionId> SDKIdToOptionIdList = Arrays.asList(
            new SDKIdToOptionId(VO_OSMP_SDK_ID.VO_OSMP_SDK_COMSCORE, OPTION_ID.OPTION_ENABLE_COMSCORE),
            new SDKIdToOptionId(VO_OSMP_SDK_ID.VO_OSMP_SDK_NIELSEN, OPTION_ID.OPTION_ENABLE_NIELSEN),
            new SDKIdToOptionId(VO_OSMP_SDK_ID.VO_OSMP_SDK_DW, OPTION_ID.OPTION_ENABLE_DW),
            new SDKIdToOptionId(VO_OSMP_SDK_ID.VO_OSMP_SDK_ADOBE_HEARTBEAT, OPTION_ID.OPTION_ENABLE_ADOBE_HEARTBEAT)
    );
    /**
     * Returns null for an SDK without a toggle. For example, IMADAI gives null, which makes
     * isSDKSelected return false.
     */
    public static AppBehaviorManagerImpl.OPTION_ID getMappedOptionId(VO_OSMP_SDK_ID sdkId) {
        for(SDKIdToOptionId map : SDKIdToOptionIdList) {
            if (map.mSDKId.equals(sdkId))
                return map.mOptionId;
        }
        return null;
    }
    /**
     * Reverse of getMappedOptionId. Returns null when no entry carries the given option id.
     */
    public static VO_OSMP_SDK_ID getMappedSDKId(AppBehaviorManagerImpl.OPTION_ID optionId) {
        for(SDKIdToOptionId map : SDKIdToOptionIdList) {
            if (map.mOptionId.equals(optionId))
                return map.mSDKId;
        }
        return null;
    }
    /**
     * Returns the helper's enable parameters, or an empty map when the helper has not been created
     * or the id is not one of the four cases. enableSDK therefore never receives null from here.
     */
    private HashMap getParamsForSDK(VO_OSMP_SDK_ID sdkId) {
        switch (sdkId) {
            case VO_OSMP_SDK_COMSCORE:
                // mAdFlowComScore !null should be enforced by the caller
                if (mAdFlowComScore != null) return mAdFlowComScore.getComScoreEnableSDKParams();
                break;
            case VO_OSMP_SDK_NIELSEN:
                // mAdFlowNielsen !null should be enforced by the caller
                if (mAdFlowNielsen != null) return mAdFlowNielsen.getNielsenEnableSDKParams();
                break;
            case VO_OSMP_SDK_DW:
                if (mAdFlowDW != null) return mAdFlowDW.getDWEnableSDKParams();
                break;
            case VO_OSMP_SDK_ADOBE_HEARTBEAT:
                // mAdFlowAdobeHeartbeat !null should be enforced by the caller
                if (mAdFlowAdobeHeartbeat!= null) {
                    voLog.i(TAG, "[CAdFlow] getAdobeHeartbeatEnableSDKParams");
                    return mAdFlowAdobeHeartbeat.getAdobeHeartbeatEnableSDKParams();
                }
                break;
        }
        return new HashMap();
    }

    /**
     * Reflects the user's menu choice, not the ad manager's state. It is true only when the option
     * item exists and its select value is exactly 1; any other value counts as unselected.
     */
    private boolean isSDKSelected(VO_OSMP_SDK_ID sdkId) {
        // check from AppBehaviorManager Option setting
        if (mAppBehaviorManager == null) {
            voLog.e(TAG, "mAppBehaviorManager is null");
            return false;
        }
        OPTION_ID optionId = getMappedOptionId(sdkId);
        if (optionId == null)
            return false;

        // check selection
        if (
                mAppBehaviorManager.getOptionItemByID(optionId.getValue()) == null
                        || mAppBehaviorManager.getOptionItemByID(optionId.getValue()).getSelect() != 1
                )
            return false;
        else
            return true;
    } // isSDKSelected

    /**
     * Reads the ad manager's own "enabled" parameter for the SDK, with a null result meaning
     * disabled. Requires m_adsMgr to be non-null.
     */
    private boolean isSDKEnabled(VO_OSMP_SDK_ID sdkId) {
        // get from ad manager
        Object value = m_adsMgr.getSDKParam(
                sdkId,
                "enabled"
        );

        if (value == null)
            return false;
        return ((Boolean)value) ;
    } // isSDKEnabled

    /**
     * Enabling runs in order: reload the config, create the helper if missing, fetch its
     * parameters, then call enableSDK. Disabling only calls disableSDK, so the helper object
     * outlives the disable and is reused on the next enable.
     */
    private VOOSMPType.VO_OSMP_RETURN_CODE updateSDKSetting(VO_OSMP_SDK_ID sdkId, boolean selected) {
        voLog.i(TAG, "STARTING updateSDKSetting " + sdkId);
        //Only applies to some of the SDKs
        if (!SDKsWithToggles.contains(sdkId)) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        }

        if (selected) {     // do enable SDK

            // reload the config so the SDK helpers are created with the latest settings
            voLog.i(TAG, "BEFORE mAdConfig.initFromFile, mAdConfig=" + mAdConfig);
            mAdConfig.initFromFile();
            voLog.i(TAG, "AFTER mAdConfig.initFromFile, mAdConfig=" + mAdConfig);

            // Each helper is created at most once; later enables reuse it, though the config
            // reload above still runs every time.
            switch(sdkId) {
                case VO_OSMP_SDK_COMSCORE:
                    if (mAdFlowComScore == null)
                        mAdFlowComScore = new AdFlowComScore(this);
                    break;
                case VO_OSMP_SDK_NIELSEN:
                    if (mAdFlowNielsen == null)
                        mAdFlowNielsen = new AdFlowNielsen(this);
                    break;
                case VO_OSMP_SDK_DW:
                    if (mAdFlowDW == null)
                        mAdFlowDW = new AdFlowDW(this);
                    break;
                case VO_OSMP_SDK_ADOBE_HEARTBEAT:
                    if (mAdFlowAdobeHeartbeat == null){
                        voLog.i(TAG, "[CAdFlow] Initialize AdobeHeartbeat");
                        mAdFlowAdobeHeartbeat = new AdFlowAdobeHeartbeat(this.mActivityContext, this);}
                    break;
            }
        } // do enable SDK

        // Replaced by the helper's parameters when enabling; the disable path does not use it.
        HashMap commonParams = new HashMap();
        if (selected) {
            commonParams = getParamsForSDK(sdkId);
            // License failure shows a toast and returns ERR_IMPLEMENT, success falls through to
            // ERR_NONE, and any other code returns ERR_UNKNOWN. In every case the helper created
            // above stays in place.
            VOOSMPAdType.VO_OSMP_AD_RETURN_CODE ret = m_adsMgr.enableSDK(sdkId, commonParams);
            switch (ret) {
                case VO_OSMP_AD_ERR_LICENSE_FAIL: {
                    voLog.w(TAG, "[CAdFlow] FAILED to enable SDK " + sdkId + " due to failed license check");
                    makeToast("Failed license check for " + sdkId);
                    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
                }
                case VO_OSMP_AD_ERR_NONE:
                    voLog.d(TAG, "[CAdFlow] enabled SDK " + sdkId);
                    break;
                default:
                    voLog.e(TAG, "[CAdFlow] FAILED to enable SDK " + sdkId);
                    return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;

            }
        } else {    // do disable SDK
            m_adsMgr.disableSDK(sdkId);
            voLog.d(TAG, "[CAdFlow] disable SDK " + sdkId);
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    } // updateSDKSetting

    public AdSeekBarListener mAdSeekBarListener;
    /**
     * Set on each AD_START event. getDisplayMessage, isVPAID and the Nielsen tracking call read
     * it, so they see the most recent ad.
     */
    public VOOSMPAdInfo m_adInfo;
    public VOCommonPlayer m_sdkPlayer = null;
    public VOOSMPAdMgr m_adsMgr = null;
    public UIPlayer.APPUIEventListener m_UIListener = null;
    public VOOSMPAdEventListener m_AdFragmentListener = null;
    /**
     * Stays -1 until an AD_POD_START event supplies the pod size. While it is -1,
     * getDisplayMessage omits the "x of y" part.
     */
    public int m_NumAdInPod = -1;
    /**
     * Refreshed from m_adInfo on each AD_START event.
     */
    public String m_clickThroughUrl = null;
    public Context mBasePlayerContext = null;
    public Context mAppContext = null;
    public Context mActivityContext = null;
    public UIPlayer mUIPlayer = null;
    public AdFlowAdobeHeartbeat mAdFlowAdobeHeartbeat = null;
    public AdFlowComScore mAdFlowComScore = null;
    public AdFlowNielsen mAdFlowNielsen = null;
    public AdFlowDW mAdFlowDW = null;
    public AdFlowIMADAI mAdFlowIMADAI = null;
    public AdFlowPIDSMIL mAdFlowPIDSMIL = null;
    public AdFlowMediaTailor mAdFlowMediaTailor = null;
    /**
     * TYPE_MAX until start() runs, so isIMA, isIMADAI and isMediaTailor are all false before the
     * first start.
     */
    public VOOSMPAdType.VO_OSMP_AD_CALL_TYPE mAdCallType = VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_TYPE_MAX;
    public AppBehaviorManager mAppBehaviorManager = null;
    public AdConfig mAdConfig = null;

    public void setUIListener(UIPlayer.APPUIEventListener listener) {
        m_UIListener = listener;
    }

    public void setAdFragmentListener(VOOSMPAdEventListener adFragmentListener) {
        m_AdFragmentListener = adFragmentListener;
    }

    public void setAdSeekBarListener(AdSeekBarListener listener) {
        mAdSeekBarListener = listener;
    }

    public void setBasePlayerContext(Context basePlayerContext) {
        mBasePlayerContext = basePlayerContext;
    }

    public void setSurfaceChangeFinished() {
    }

    public AdConfig getAdConfig() {
        return mAdConfig;
    }

    public VOOSMPAdMgr getAdsMgr() {
        return m_adsMgr;
    }

    public AppBehaviorManager getAppBehaviorManager() {
        return mAppBehaviorManager;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public UIPlayer getUIPlayer() {
        return mUIPlayer;
    }

    /**
     * Returns -1 once unInit has dropped the ad manager.
     */
    public long getAdPosition() {
        if (m_adsMgr != null)
            return m_adsMgr.getAdPosition();
        return -1;
    }

    public void skipAd() {
        if (m_adsMgr != null)
            m_adsMgr.skipAd();
    }

    public boolean isIMA() {
        return mAdCallType == VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_IMA;
    }

    public boolean isIMADAI() {
        return mAdCallType == VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_IMADAI;
    }

    public boolean isMediaTailor() {
        return mAdCallType == VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_MEDIATAILOR;
    }

    /**
     * Needs m_adInfo, which is only assigned when an AD_START event arrives.
     */
    public boolean isVPAID() {
        return m_adInfo.isVPAID();
    }

    public void makeToast(final String msg) {
        // toasts have to be shown on the main thread
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                voLog.i(TAG, msg);
                Toast.makeText(mAppContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Builds a multi-line summary of the current ad using the platform line separator. For
     * example, pod position 2 with 3 ads in the pod gives "Ad 2 of 3" as the first line; if either
     * value is -1 it is just "Ad". The skip offset line appears only for skippable ads.
     */
    public String getDisplayMessage() {
        String lineSeparator = System.getProperty("line.separator");
        String message;
        if (m_NumAdInPod != -1 && m_adInfo.getAdPodPos() != -1) {
            message = "Ad " + m_adInfo.getAdPodPos() + " of " + m_NumAdInPod;
        } else {
            message = "Ad";
        }
        message += lineSeparator;
        message += String.format("Id: %s%s", m_adInfo.getAdId(), lineSeparator);
        message += String.format("Title: %s%s", m_adInfo.getAdTitle(), lineSeparator);
        message += String.format("CreativeId: %s%s", m_adInfo.getCreativeId(), lineSeparator);
        message += String.format("Duration: %dms%s", m_adInfo.getAdDuration(), lineSeparator);
        if (m_adInfo.isSkippable()) {
            message += String.format("Skippable: Yes%s", lineSeparator);
            message += String.format("Skipoffset: %dms%s", m_adInfo.getSkipoffset(), lineSeparator);
        } else {
            message += String.format("Skippable: No%s", lineSeparator);
        }
        voLog.i(TAG, message);
        return message;
    }

    /**
     * Runs only when the ad manager reports Nielsen enabled and the helper exists.
     */
    public void NielsenOptOut(Activity activity) {
        if (isSDKEnabled(VO_OSMP_SDK_ID.VO_OSMP_SDK_NIELSEN) && mAdFlowNielsen != null) {
            mAdFlowNielsen.NielsenOptOut(activity);
        }
    }

    /**
     * Same guard as NielsenOptOut: Nielsen must be enabled in the ad manager and its helper must
     * exist.
     */
    public void notifyAppFgBgChange(boolean foreground) {
        if (isSDKEnabled(VO_OSMP_SDK_ID.VO_OSMP_SDK_NIELSEN) && mAdFlowNielsen != null) {
            mAdFlowNielsen.notifyAppFgBgChange(foreground);
        }
    }

    /**
     * Unlike the methods above, this needs only the helper to exist and does not check whether
     * Nielsen is enabled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mAdFlowNielsen == null)
            return;
        mAdFlowNielsen.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Heartbeat lifecycle is driven through the generic execSDKAction with the action named by
     * string.
     */
    public void onPause() {
        if (m_adsMgr != null && isSDKEnabled(VO_OSMP_SDK_ID.VO_OSMP_SDK_ADOBE_HEARTBEAT)) {
            m_adsMgr.execSDKAction(VO_OSMP_SDK_ID.VO_OSMP_SDK_ADOBE_HEARTBEAT, "onPause");
        }
    }

    /**
     * Forwards "onResume" to Adobe Heartbeat under the same guard as onPause.
     */
    public void onResume(Activity activity) {
        if (m_adsMgr != null && isSDKEnabled(VO_OSMP_SDK_ID.VO_OSMP_SDK_ADOBE_HEARTBEAT)) {
            m_adsMgr.execSDKAction(VO_OSMP_SDK_ID.VO_OSMP_SDK_ADOBE_HEARTBEAT, "onResume");
        }
    }

    /**
     * Uses the call type set by the last start(). Only the IMA DAI or MediaTailor SDK is disabled
     * here; analytics SDKs stay enabled until unInit.
     */
    public void onStop() {
        if (isIMADAI() || isMediaTailor()) {
            VO_OSMP_SDK_ID id;
            if (isIMADAI())
                id = VO_OSMP_SDK_ID.VO_OSMP_SDK_IMADAI;
            else
                id = VO_OSMP_SDK_ID.VO_OSMP_SDK_MEDIATAILOR;
            if (isSDKEnabled(id)) {
                voLog.d(TAG, "[CAdFlow] CAdFlowManager disable SDK : " + id);
                m_adsMgr.disableSDK(id);
            }
        }
    }

    /**
     * A preference key matches when it equals the decimal text of an option id; for example, an
     * option value of 42 matches the key "42". newValue must be a Boolean. Keys with no matching
     * entry are ignored.
     */
    public void onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        voLog.i(TAG, "onPreferenceChange " + key + " : " + newValue);
        for (SDKIdToOptionId map : SDKIdToOptionIdList) {
            if (String.valueOf(map.mOptionId.getValue()).equals(key)) {
                updateSDKSetting(map.mSDKId, (Boolean) newValue);
                break;
            }
        }
    }

    /**
     * Steps run in this order: reload the file config, fix the call type, apply the session
     * string, then try PIDSMIL, IMA DAI and MediaTailor in turn before the default player open.
     * Each early exit returns ERR_NONE.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE start(UIPlayer uiPlayer, String contentUrl) {
        voLog.d(TAG, "[CAdFlow] start " + contentUrl);
        mUIPlayer = uiPlayer;
        // The session string is applied after this reload.
        mAdConfig.initFromFile();
        mAdCallType = getAdCallTypeEnum();
        // Reads the text of the first value item of the ad call URL option. This option item and
        // its first value must exist.
        String sessionConfig = mAppBehaviorManager.getOptionItemByID(OPTION_ID.OPTION_AD_CALL_URL.getValue())
                .getValueListItem(0).getText();
        String trimmedConfig = sessionConfig.trim();
        // A leading "#" marks the field as a comment. A toast is shown and nothing is opened.
        if (trimmedConfig.startsWith("#")) {
            makeToast("The ad call url / session configuration is a comment!");
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        // a plain URL is wrapped into a JSON session configuration
        String configJson = !trimmedConfig.startsWith("{") ? "{\"adCallUrl\":\"" + sessionConfig + "\"}" : trimmedConfig;
        mAdConfig.updateFromString(configJson, "Session configuration field in AD option menu");
        // When the session gives no adCallUrl, its "url" value is copied in, or "" if that is
        // missing too.
        if (mAdConfig.getStringParam("adCallUrl", null, null) == null) {
            String url = mAdConfig.getStringParam("url", null, "");
            mAdConfig.setStringParam("adCallUrl", url);
        }
        // A true result means the PIDSMIL flow took over the start, so none of the later flows
        // run.
        if (mAdFlowPIDSMIL.run()) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        // The IMA DAI and MediaTailor flows return before contentUrl is stored, so the contentUrl
        // argument is not put into the config for them.
        if (isIMADAI()) {
            startIMADAI();
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        if (isMediaTailor()) {
            startMediaTailor();
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        // The IMA flow needs a non-empty adCallUrl; without one it stops with a toast.
        if (isIMA() && mAdConfig.getStringParam("adCallUrl", null, "").isEmpty()) {
            makeToast("Ad Call URL missing in IMA flow");
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        // Stored in the config so that setAdCallUrlStartPlayer can read it back along with
        // subtitleUrl.
        mAdConfig.setStringParam("contentUrl", contentUrl);
        return setAdCallUrlStartPlayer();
    }

    /**
     * The helper is created on first use and reused for later starts.
     */
    public void startIMADAI() {
        if (mAdFlowIMADAI == null)
            mAdFlowIMADAI = new AdFlowIMADAI(this);
        mAdFlowIMADAI.startIMADAI();
    }

    /**
     * MediaTailor follows the same pattern: the helper is created once and then reused.
     */
    public void startMediaTailor() {
        if (mAdFlowMediaTailor == null)
            mAdFlowMediaTailor = new AdFlowMediaTailor(this);
        mAdFlowMediaTailor.startMediaTailor();
    }

    /**
     * Playlist tracking data is pushed to the analytics SDKs before the player is opened.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setAdCallUrlStartPlayer() {
        String adCallUrl = mAdConfig.getStringParam("adCallUrl", null, null);
        String adVideoUrl = mAdConfig.getStringParam("contentUrl", null, null);
        String adSubtitleUrl = mAdConfig.getStringParam("subtitleUrl", null, null);
        setPlaylistTrackingData();
        // The player is opened only when the config holds a non-empty contentUrl; otherwise a
        // toast is shown and ERR_NONE is returned.
        if( (adVideoUrl != null && adVideoUrl.length() != 0)  ||
                (isIMADAI() && isMediaTailor())
        ) {
            voLog.i(TAG, "Calling mUIPlayer.callPlayerOpen with contentUrl: " + adVideoUrl + " and subtitleUrl: " + adSubtitleUrl);
            return mUIPlayer.callPlayerOpen(adVideoUrl, adSubtitleUrl);
        }
        else {
            makeToast("The input url is empty");
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Maps the selected menu index to a call type; for example, index 4 gives IMADAI. Any index
     * outside 0 to 6 yields TYPE_MAX, which matches none of the isIMA-style checks, so start()
     * takes the default path.
     */
    public VOOSMPAdType.VO_OSMP_AD_CALL_TYPE getAdCallTypeEnum() {
        int adURLItemSelected = mAppBehaviorManager.getOptionItemByID(OPTION_ID.OPTION_AD_CALL_URL_TYPE.getValue()).getSelect();
        switch (adURLItemSelected) {
            case 0: return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_VAST;
            case 1: return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_ADSXML;
            case 2: return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_VMAP;
            case 3: return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_IMA;
            case 4: return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_IMADAI;
            case 5: return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_MEDIATAILOR;
            case 6: return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_NONE;
        }
        return VOOSMPAdType.VO_OSMP_AD_CALL_TYPE.VO_OSMP_AD_CALL_TYPE_MAX;
    }

    /**
     * Updates shared state for a few event ids and then forwards every event, handled here or not,
     * to the fragment listener. It always returns ERR_NONE to the ad manager.
     */
    public VOOSMPAdEventListener m_AdEventListener = new VOOSMPAdEventListener() {
        @Override
        public VOOSMPAdType.VO_OSMP_AD_RETURN_CODE onAdEvent(
                VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID nID,
                VOOSMPAdEventInfo pInfo) {

            voLog.i(TAG, "Start handling " + nID.name());
            switch (nID) {
                case VO_OSMP_AD_EVENT_AD_START:
                    // The AD_START payload is cast to VOOSMPAdInfo. m_UIListener must have been
                    // set through setUIListener before start, break start or break end events
                    // arrive.
                    m_adInfo = (VOOSMPAdInfo)pInfo;
                    m_clickThroughUrl = m_adInfo.getClickThroughUrl();
                    m_UIListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_ADFLOW_AD_START, 0, 0, null);
                    break;
                case VO_OSMP_AD_EVENT_AD_POD_START:
                    // Records the pod size that getDisplayMessage shows as "of N".
                    m_NumAdInPod = ((VOOSMPAdPodInfo)pInfo).getNumAd();
                    break;
                case VO_OSMP_AD_EVENT_AD_BREAK_START:
                    m_UIListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_ADFLOW_BREAK_START, 0, 0, null);
                    break;
                case VO_OSMP_AD_EVENT_AD_BREAK_END:
                    m_UIListener.onEvent(APP_UI_EVENT_ID.APP_UI_EVENT_ADFLOW_BREAK_END, 0, 0, null);
                    break;
                case VO_OSMP_AD_EVENT_AD_CUE_POINTS: {
                    VOOSMPAdCuePointsInfo cuePoints = (VOOSMPAdCuePointsInfo)pInfo ;
                    voLog.i(TAG, "Get ad cue points " + Arrays.toString(cuePoints.getAdCuePoints()));
                    if(mAdSeekBarListener != null) {
                        mAdSeekBarListener.setAdCuePoints(cuePoints.getAdCuePoints());
                    }
                    break;
                }
                case VO_OSMP_AD_EVENT_SDK_EVENT: {
                    VOOSMPSDKEventInfo extraInfo = (VOOSMPSDKEventInfo)pInfo ;
                    JSONObject jsonObj = extraInfo.getJSONObject() ;
                    // optString returns an empty string when eventSource is missing, so the
                    // comparisons below cannot throw. Sources other than the three named ones are
                    // ignored here.
                    String eventSource = jsonObj.optString("eventSource");
                    voLog.i(TAG, "Got SDK event from " + eventSource + ". JSON: " + jsonObj.toString());
                    if (eventSource.equals("IMADAI")){
                        // IMA DAI also receives the event's extra object, while DW and MediaTailor
                        // get only the JSON.
                        if(mAdFlowIMADAI != null) {
                            voLog.i(TAG, "Calling mAdFlowIMADAI.onSDKEvent");
                            Object extraObject = extraInfo.getExtraObject();
                            mAdFlowIMADAI.onSDKEvent(jsonObj ,extraObject);
                        }
                    }
                    else if (eventSource.equals("DW")){
                        if(mAdFlowDW != null) {
                            voLog.i(TAG, "Calling mAdFlowDW.onSDKEvent");
                            mAdFlowDW.onSDKEvent(jsonObj);
                        }
                    }
                    else if (eventSource.equals("MediaTailor")){
                        if(mAdFlowMediaTailor != null) {
                            voLog.i(TAG, "Calling mAdFlowMediaTailor.onSDKEvent");
                            mAdFlowMediaTailor.onSDKEvent(jsonObj);
                        }
                    }
                    break;
                }
                case VO_OSMP_AD_EVENT_NO_AD_VAST : {
                    // Shows the no-ad URL in a toast; the event is still passed to the fragment
                    // listener below.
                    String noAdVASTUrl = ((VOOSMPNoAdVASTInfo)pInfo).getNoAdVASTUrl();
                    String message = "No-Ad response, URL: " + noAdVASTUrl ;
                    makeToast(message);
                    break ;
                }
            } // switch

            // Forwarding happens after the local handling, so the fragment sees m_adInfo and
            // m_NumAdInPod already updated.
            if (m_AdFragmentListener != null) {
                m_AdFragmentListener.onAdEvent(nID, pInfo) ;
            }
            voLog.i(TAG, "End handling " + nID.name());
            return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        }
    };   // m_AdEventListener


    /**
     * Logs every tracking event, feeds it to the ComScore and Nielsen helpers when those SDKs are
     * enabled, and handles a few event ids itself.
     */
    public VOOSMPTrackingEventListener m_TrackingEventListener = new VOOSMPTrackingEventListener() {

        // Builds one log line. Negative numbers and empty strings are treated as absent and left
        // out, and the period start and period end flag groups are mutually exclusive.
        private void dumpEvent(VOOSMPTrackingEventInfo pInfo) {
            String infoString = pInfo.getType().name() ;
            infoString += " IsAd: " + ((pInfo.isAd() == true) ? "true;" : "false;");
            if (pInfo.isPreroll()) infoString += " IsPreroll";
            if (pInfo.isMidroll()) infoString += " IsMidroll";
            if (pInfo.isPostroll()) infoString += " IsPostroll";
            if (pInfo.isPeriodStart()) {
                infoString += " IsPeriodStart";
                if (pInfo.isVideoStart())   infoString += " IsVideoStart";
                if (pInfo.isContentStart()) infoString += " IsContentStart";
                if (pInfo.isAdBreakStart()) infoString += " IsAdBreakStart";
            } else if (pInfo.isPeriodEnd()) {
                infoString += " IsPeriodEnd";
                if (pInfo.isVideoEnd())   infoString += " IsVideoEnd";
                if (pInfo.isContentEnd()) infoString += " IsContentEnd";
                if (pInfo.isAdBreakEnd()) infoString += " IsAdBreakEnd";
            }
            if (pInfo.isContentToContent()) infoString += " IsContentToContent";
            infoString += " IsLive: "             + ((pInfo.isLive() == true) ? "true;" : "false;");
            long lReachedPos  = pInfo.getTriggerReachedPosition() ;
            if (lReachedPos >= 0) {
                infoString += " Triggered when reaching position: " + Long.valueOf(lReachedPos) + ";";
            }
            double dViewedPercentage  = pInfo.getTriggerViewedPercentage() ;
            if (dViewedPercentage >= 0) {
                infoString += " Triggered when viewed: " + Double.valueOf(dViewedPercentage) + "%;";
            }
            long lDuration        = pInfo.getDuration() ;
            if (lDuration >= 0) {
                infoString += " Duration: " + Long.valueOf(lDuration) + ";";
            }
            long lCurPos        = pInfo.getCurrPos() ;
            if(lCurPos >= 0){
                infoString += " Curr Position: " + Long.valueOf(lCurPos) + ";";
            }
            long liAdPos    = pInfo.getAdPos() ;
            if(liAdPos >= 0){
                infoString += " Ad Position: " + Long.valueOf(liAdPos) + ";";
            }
            long lContentPos    = pInfo.getContentPos() ;
            if(lContentPos >= 0){
                infoString += " Content Position: " + Long.valueOf(lContentPos) + ";";
            }
            long lSeekTarget = pInfo.getSeekTarget() ;
            if (lSeekTarget >= 0) {
                infoString += " Seek Target: " + Long.valueOf(lSeekTarget) + ";" ;
            }
            infoString += " IsAdSkipped: "          + ((pInfo.isAdSkipped() == true) ? "true;" : "false;");
            String assetUrl     = pInfo.getAssetUrl() ;
            if(!TextUtils.isEmpty(assetUrl)){
                infoString += " Asset URL: " + assetUrl + ";";
            }
            String adId         = pInfo.getAdId() ;
            if(!TextUtils.isEmpty(adId)){
                infoString += " Ad ID: " + adId + ";";
            }
            String creativeId   = pInfo.getCreativeId();
            if(!TextUtils.isEmpty(creativeId)){
                infoString += " Creative ID: " + creativeId + ";";
            }
            int vastErrorCode    = pInfo.getVASTErrorCode() ;
            if(vastErrorCode >= 0){
                infoString += " VAST/VMAP Error code: " + Integer.valueOf(vastErrorCode) + ";";
            }
            String vastTrackingURL    = pInfo.getVASTTrackingUrl() ;
            if(!TextUtils.isEmpty(vastTrackingURL)){
                infoString += " Tracking URL: " + vastTrackingURL + ";";
            }
            int nPartNumber = pInfo.getPartNumber();
            // For example, part 2 of 5 logs " Part 2 out of 5;". When the total is not positive,
            // only " Part 2;" is logged.
            if (nPartNumber > 0) {
                infoString += " Part " + Integer.valueOf(nPartNumber);
                int nTotalParts = pInfo.getTotalParts();
                if (nTotalParts > 0) {
                    infoString += " out of " + Integer.valueOf(nTotalParts);
                }
                infoString += ";";
            }
            int nOpenCompleteStatus = pInfo.getOpenCompleteStatus();
            // A status of 0 is logged as OK and any positive value as Failed; negative values are
            // omitted.
            if (nOpenCompleteStatus >= 0) {
                infoString += " OpenComplete Status: " +
                        Integer.valueOf(nOpenCompleteStatus) + " (" +
                        (nOpenCompleteStatus == 0 ? "OK" : "Failed") + ");";
            }
            voLog.i(TAG, "Received tracking event:" + infoString);
        }
        @Override
        public boolean handleVASTEvents() {
            return false;
        }

        @Override
        public VOOSMPAdType.VO_OSMP_AD_RETURN_CODE onTrackingEvent(
                VO_OSMP_TRACKING_EVENT_ID nID,
                VOOSMPTrackingEventInfo pInfo) {

            // Logging and analytics forwarding come before the switch, so they happen for every
            // event id. Nielsen also receives the ad info from the latest AD_START.
            dumpEvent(pInfo);
            if(isSDKEnabled(VOOSMPAdType.VO_OSMP_SDK_ID.VO_OSMP_SDK_COMSCORE) &&
                    null != mAdFlowComScore)
                mAdFlowComScore.onTrackingEventForComScore(nID, pInfo);
            if(isSDKEnabled(VOOSMPAdType.VO_OSMP_SDK_ID.VO_OSMP_SDK_NIELSEN) &&
                    null != mAdFlowNielsen)
                mAdFlowNielsen.onTrackingEventForNielsen(nID, pInfo, m_adInfo);

            switch (nID) {
                case VO_OSMP_TRACKING_EVENT_START:
                    // At the start of an ad period this asks for three more tracking events: at
                    // 2000 ms, and at 33.3% and 66.6% viewed. They come back as the
                    // REACHED_AD_POSITION_MS and VIEWED_AD_DURATION_PCT cases below.
                    if(pInfo.isPeriodStart()&& pInfo.isAd()) {
                        //schedule 2.0s of ad event
                        m_adsMgr.requestAdReachedPositionTrackingEvent(2000);
                        m_adsMgr.requestAdPercentageViewedTrackingEvent(33.3);
                        m_adsMgr.requestAdPercentageViewedTrackingEvent(66.6);
                    }
                    break;
                case VO_OSMP_TRACKING_EVENT_ERROR: {
                    int errorCode = pInfo.getVASTErrorCode();
                    String trackingUrl = pInfo.getVASTTrackingUrl();
                    String message = "Got VO_OSMP_TRACKING_EVENT_ERROR with error code " + errorCode;
                    // The tracking URL must be non-null; an empty one is simply left out of the
                    // message.
                    if(!trackingUrl.isEmpty()) {
                        message += " and URL: " + trackingUrl;
                    }
                    // error code 1008 reports an ad break that failed to load
                    if(errorCode != 1008) makeToast(message);
                    else makeToast(message + ": Failed to load ad break");
                    break;
                }
                case VO_OSMP_TRACKING_EVENT_REACHED_AD_POSITION_MS:
                    long reachedTime = pInfo.getTriggerReachedPosition();
                    // Compares against the same 2000 ms requested at ad start, so only that
                    // trigger is logged.
                    if (reachedTime == 2000) {
                        voLog.i(TAG, "Reached 2s mark");
                    }
                break;
                case VO_OSMP_TRACKING_EVENT_VIEWED_AD_DURATION_PCT:
                    double viewedPer = pInfo.getTriggerViewedPercentage();
                    // Exact double comparison against the literals requested above, so a message
                    // is logged only when the manager reports those exact values back.
                    if(viewedPer == 33.3){
                        voLog.i(TAG, "Viewed 1/3 of the ad");
                    } else if(viewedPer == 66.6){
                        voLog.i(TAG, "Viewed 2/3 of the ad");
                    }
                break;
                default:
                break;
            }

            return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        }
    };


    /**
     * Forwards the new configuration to the ad manager as a view size change and returns ERR_NONE
     * whatever the manager answers.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE notifyConfigurationChanged(Configuration config)
    {
        voLog.i(TAG, "CAdFlowManager notifyConfigurationChanged");
        VOOSMPAdType.VO_OSMP_AD_RETURN_CODE ret = m_adsMgr.onAppNotify(VOOSMPAdType.VO_OSMP_APP_NOTIFICATION_ID.VO_OSMP_APP_NOTIFICATION_VIEW_SIZE_CHANGE, config, null);
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }



    /**
     * The order is: detach the player, disable each enabled SDK, uninit the manager, then null it.
     * A second call finds m_adsMgr null and does nothing.
     */
    public void unInit() {
        voLog.d(TAG, "+++ [unInit] +++");
        if (m_adsMgr != null) {
            // Goes through setSDKPlayer's checks, so it returns early when no player was
            // registered.
            setSDKPlayer(null);
            Application application = (Application)mAppContext;

            // disable all enabled SDKs
            for(VO_OSMP_SDK_ID id : ImplementedSDKs) {
                if (isSDKEnabled(id)){
                    voLog.d(TAG, "+++ [unInit] VOOSMPAdMgr.disableSDK : " + id + " +++");
                    m_adsMgr.disableSDK(id);
                    voLog.d(TAG, "--- [unInit] VOOSMPAdMgr.disableSDK : " + id + " ---");
                }
            }

            voLog.d(TAG, "+++ [unInit] VOOSMPAdMgr.unInit +++");
            // After disabling SDKs, unInit the ad manager
            m_adsMgr.unInit();
            voLog.d(TAG, "--- [unInit] VOOSMPAdMgr.unInit ---");

            voLog.d(TAG, "+++ [unInit] m_adsMgr = null +++");
            m_adsMgr = null;
            voLog.d(TAG, "--- [unInit] m_adsMgr = null ---");
        }
        voLog.d(TAG, "--- [unInit] ---");
    } // unInit


    /**
     * Returns ERR_IMPLEMENT once the manager is gone. Setting null twice, or the same player
     * again, is a no-op returning ERR_NONE. m_sdkPlayer changes only after the manager accepts the
     * player, so a failed set keeps the old one.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setSDKPlayer(VOCommonPlayer commonPlayer) {

        if (m_adsMgr == null)
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if (commonPlayer == null && m_sdkPlayer == null) {
            voLog.d(TAG, "[CAdFlow] player was already null");
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        if (commonPlayer != null && commonPlayer == m_sdkPlayer) {
            voLog.d(TAG, "[CAdFlow] player was already registered " + commonPlayer);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        voLog.d(TAG, "[CAdFlow] set player as " + commonPlayer);
        VOOSMPAdType.VO_OSMP_AD_RETURN_CODE ret = m_adsMgr.setPlayer(commonPlayer);


        if (ret != VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE) {
            makeToast("[CAdFlow] setPlayer(" + commonPlayer + ") failed " + ret);
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        }
        m_sdkPlayer = commonPlayer;
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    } // setSDKPlayer

    /**
     * Pushes playlist parameters for ComScore, Nielsen and DW when the user option is selected and
     * the helper exists. Adobe Heartbeat gets none here. Selection is read from the menu options,
     * not from the ad manager's enabled state.
     */
    public void setPlaylistTrackingData() {
        HashMap playlistData;

        //////////// COMSCORE  ////////////
        VO_OSMP_SDK_ID id = VO_OSMP_SDK_ID.VO_OSMP_SDK_COMSCORE;
        if (isSDKSelected(id)) {
            if (mAdFlowComScore != null) {
                playlistData = mAdFlowComScore.getComScorePlaylistSDKParams();
                m_adsMgr.setSDKParams(id, playlistData);
            }
        }

        //////////// NIELSEN  ////////////
        id = VO_OSMP_SDK_ID.VO_OSMP_SDK_NIELSEN;
        if (isSDKSelected(id)) {
            if (mAdFlowNielsen != null) {
                playlistData = mAdFlowNielsen.getNielsenPlaylistSDKParams();
                m_adsMgr.setSDKParams(id, playlistData);
            }
        }

        //////////// DW  ////////////
        id = VO_OSMP_SDK_ID.VO_OSMP_SDK_DW;
        if (isSDKSelected(id)) {
            if (mAdFlowDW != null) {
                playlistData = mAdFlowDW.getDWPlaylistSDKParams();
                m_adsMgr.setSDKParams(id, playlistData);
            }
        }

    } // setPlaylistTrackingData

    public static final String AD_URL = "AD_URL";
    /**
     * Log tag used by every voLog call in this class.
     */
    public static final String TAG = "@@@CAdFlowManager";
}
