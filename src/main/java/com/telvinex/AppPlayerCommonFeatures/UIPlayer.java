/*
 * Wraps a single SDK player object for the app UI and turns app option settings into player calls.
 * createPlayer builds or reuses the player, points the eight per-role interface fields at it and
 * installs m_listenerEvent. start applies the DRM data and the option items from the behavior
 * manager, then opens m_appPlayerURL either directly or through the ad-flow manager. Player
 * callbacks arrive in m_listenerEvent, which records timings, forwards some events to the UI
 * listener, hands others to the behavior manager, and on play completion opens the next URL of a
 * prepared list. Values the user has edited are read from the static shared preferences, with the
 * option item's first value as the fallback. setBehavior and createPlayer must run before start,
 * and destroyPlayer releases the player, its listeners and the earphone manager.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.AppBehavior.OptionItem;
import com.telvinex.AppPlayerCommonFeatures.TimeCal.API_TIME_TYPE;
import com.telvinex.AppPlayerSpecialFeatures.CSpecialFeatures;
import com.telvinex.AppUI.DRMBase;
import com.telvinex.AppUI.DRMFactory;
import com.telvinex.AppUI.FeatureManager;
import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerAnalytics;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOCommonPlayerConfiguration;
import com.telvinex.OSMPPlayer.VOCommonPlayerControl;
import com.telvinex.OSMPPlayer.VOCommonPlayerHTTPConfiguration;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerRTSPConfiguration;
import com.telvinex.OSMPPlayer.VOCommonPlayerStatus;
import com.telvinex.OSMPPlayer.VOCommonPlayerSubtitle;
import com.telvinex.OSMPPlayer.VOOSMPAudioDolbyFeatures;
import com.telvinex.OSMPPlayer.VOOSMPHTTPProxy;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HDCP_POLICY;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HORIZONTAL;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RTSP_CONNECTION_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_VERTICAL;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.VOVMXLibrary.VOVMXAdapter;

import java.util.Arrays;

import static com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PREFERENCE.*;

/**
 * Most methods read options through m_appBehavior without testing it for null, so setBehavior must
 * be called with a manager before createPlayer, start or the getters that look up option items.
 */
public class UIPlayer {
    public static final String TAG = "@@@UIPlayer";
    /**
     * These eight fields all point at the same m_sdkPlayer object and are assigned together by
     * setPlayerInterfaces. They are null before createPlayer and again after destroyPlayer, which
     * is why many public methods test one of them before calling through.
     */
    public VOCommonPlayerAnalytics m_osmpAnalytics = null;
    public VOCommonPlayerStatus m_osmpStatus = null;
    public VOCommonPlayerControl m_osmpControl = null;
    public VOCommonPlayerConfiguration m_osmpConfiguration = null;
    public VOCommonPlayerRTSPConfiguration m_osmpRTSP = null;
    public VOCommonPlayerHTTPConfiguration m_osmpHTTP = null;
    public VOCommonPlayerAssetSelection m_osmpAsset = null;
    public VOCommonPlayerSubtitle m_osmpSubtitle = null;
    /**
     * Final and created once, so the helper object outlives players; createPlayer hands it each
     * new player through setPlayer.
     */
    public final APPCommonPlayerAssetHelper m_appAssetHelper = new APPCommonPlayerAssetHelper();
    /**
     * Created only when createPlayer builds a new SDK player; a reused player keeps the existing
     * instance.
     */
    public CSpecialFeatures m_cSpecialFeatures = null;

    /**
     * Each constant carries the integer id that the SDK reports for an event. valueOf(int) looks
     * the constant up by that id so the listener can translate a player callback id before handing
     * it to the UI listener.
     */
    public static enum APP_UI_EVENT_ID {
        APP_UI_EVENT_PLAY_COMPLETE(1),
        APP_UI_EVENT_VIDEO_ASPECT_RATIO(14),
        APP_UI_EVENT_VIDEO_SIZE_CHANGED(15),
        APP_UI_EVENT_VIDEO_STOP_BUFFER(4),
        APP_UI_EVENT_AUDIO_STOP_BUFFER(6),
        APP_UI_EVENT_VIDEO_START_BUFFER(3),
        APP_UI_EVENT_AUDIO_START_BUFFER(5),
        APP_UI_EVENT_RECOVER_NORMALPLAYBACK(71),
        APP_UI_EVENT_PD_DOWNLOAD_POSITION(33554549),
        APP_UI_EVENT_PD_BUFFERING_PERCENT(33554550),
        APP_UI_EVENT_OPEN_FINISHED(33554448),
        APP_UI_EVENT_PROGRAM_CHANGED(33554545),
        APP_UI_EVENT_PROGRAM_RESET(33554546),
        APP_UI_EVENT_EARPHONE_UNPLUGGED(33554547),
        APP_UI_EVENT_STREAMING_DOWNLOADER_OPEN_COMPLETE(268435457),
        APP_UI_EVENT_STREAMING_DOWNLOADER_MANIFEST_OK(268435458),

        APP_UI_EVENT_ADFLOW_BREAK_START(50331904),
        APP_UI_EVENT_ADFLOW_POD_START(50331905),
        APP_UI_EVENT_ADFLOW_AD_START(50331906),
        APP_UI_EVENT_ADFLOW_BREAK_END(50331907),
        APP_UI_EVENT_ADFLOW_POD_END(50331908),
        APP_UI_EVENT_ADFLOW_START(50331909),
        APP_UI_EVENT_ADFLOW_START_SKIPPABLE(50331910),
        APP_UI_EVENT_ADFLOW_END(50331911),

        /**
         * The fallback that valueOf(int) returns when no other constant carries the requested id.
         */
        APP_UI_EVENT_ID_UNDEFINED(-1);

        public final int value;

        private APP_UI_EVENT_ID(int value) {
            this.value = value;
        }

        /**
         * Scans the constants in declaration order and returns the first one whose value equals
         * the argument; for example valueOf(14) returns APP_UI_EVENT_VIDEO_ASPECT_RATIO. It never
         * returns null, so callers can pass the result straight to the UI listener.
         */
        public static APP_UI_EVENT_ID valueOf(int value) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].getValue() == value) {
                    return values()[i];
                }
            }
            // Reached only when no constant matched; the miss is logged and the caller receives
            // the UNDEFINED constant instead of an exception.
            voLog.e("@@@APPUIListener", "@@@APP_UI_EVENT_ID isn't match. id = " + value);
            return APP_UI_EVENT_ID_UNDEFINED;
        }

        public int getValue() {
            return value;
        }
    }
    /**
     * onEvent receives the translated id plus the three raw callback arguments. For most forwarded
     * events its return value becomes the value that onVOEvent hands back to the SDK.
     */
    public interface APPUIEventListener {
        public VOOSMPType.VO_OSMP_RETURN_CODE onEvent(APP_UI_EVENT_ID id, int param1, int param2, Object param3);
    }
    /**
     * The URL that start() opens; it is set through setPlayerURL and also handed to the ad-flow
     * manager when ad flow is active.
     */
    public String m_appPlayerURL = null;
    public VOCommonPlayer m_sdkPlayer = null;
    /**
     * Fetched from CommonFunc in createPlayer and set to null in destroyPlayer; isAdFlowMgrReady
     * also requires the ad-flow option to be on before it is used.
     */
    public CAdFlowManager m_cAdFlowMgr = null;
    /**
     * Source of every option item this class reads; set through setBehavior, which ignores null.
     */
    public AppBehaviorManager m_appBehavior = null;
    public Context m_context = null;
    public APPUIEventListener m_UIListener = null;
    /**
     * When null, checkDRMSetting skips DRM setup entirely.
     */
    public String m_verificationString = null;
    /**
     * Static, so all instances share it and each constructor call reassigns it from the context it
     * receives.
     */
    public static SharedPreferences m_spMain;
    /**
     * Both decoder types are filled in by checkPlayerDecoderType during open-parameter setup and
     * read again by the decoder-failure branch of the event listener.
     */
    public VOOSMPType.VO_OSMP_DECODER_TYPE m_videoDecoderType = null;
    public VOOSMPType.VO_OSMP_DECODER_TYPE m_audioDecoderType = null;
    /**
     * Cleared by the event listener after a decoder failure while hardware decoding was selected.
     * The next checkPlayerDecoderType call then forces software decoders and sets the flag back to
     * true.
     */
    public boolean m_bIsHWCodecSupported = true;
    /**
     * Created lazily by createPlayerOpenParam, reused on later calls, and cleared by
     * destroyPlayer.
     */
    public VOOSMPOpenParam m_openParam = null;
    public View             m_playView  = null;
    /**
     * A single Toast is kept so that repeated messages replace the text of the one on screen
     * instead of stacking; stop() cancels it.
     */
    public Toast toast = null;

    /**
     * Creates the Toast on first use with m_context, so the context must already be assigned;
     * later calls only change the text and show it again.
     */
    private void showTextToast(String text){
        if(toast == null)
            toast = Toast.makeText(m_context, text ,Toast.LENGTH_LONG);
        else
            toast.setText(text);
        toast.show();
    }
    /**
     * Central dispatch for player callbacks. Each case records timing, passes the event to the
     * behavior manager, to the UI listener, or to both, and sets the code returned to the SDK,
     * which defaults to VO_OSMP_ERR_NONE.
     */
    public final VOCommonPlayerListener m_listenerEvent = new VOCommonPlayerListener() {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int arg1,
                int arg2, Object arg3) {
            VOOSMPType.VO_OSMP_RETURN_CODE ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            // events are told apart by their position in VO_OSMP_CB_EVENT_ID
            switch (id.ordinal()) {
            // Play completion. When a prepared URL list exists, the player opens the next entry
            // instead of reporting completion. With two URLs A and B: start opens the main URL and
            // prepares A (index 1); completion opens A and prepares B (index 2); completion opens
            // B (index 3); the next completion gives 3-1=2, which is not below 2, so PLAY_COMPLETE
            // reaches the UI listener.
            case 1:
                TimeCal.printUsingTime(API_TIME_TYPE.PLAY_COMPLETE);
                if (m_prepareURLList != null && m_prepareURLIndex - 1 < m_prepareURLList.length) {
                    // The current source is stopped and closed before callPlayerOpen, which opens
                    // a new source on the same player.
                    m_sdkPlayer.stop();
                    m_sdkPlayer.close();
                    callPlayerOpen(m_prepareURLList[m_prepareURLIndex - 1], null);

                    ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                    break;
                }
                // Without a prepared list, or once it is used up, the UI listener decides the
                // return code for completion.
                if (null != m_UIListener) {
                    ret = m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
                }
                break;
            case 2:
                // Starts the BUFFER_TIME timer, which the next case stops, so the logged buffering
                // time spans from this event to that one.
                voLog.d("@@@VOCommonPlayerListener", "UIPlayer onVOEvent: VIDEO_START_BUFFER, type: " + arg1);
                TimeCal.printStartTime(API_TIME_TYPE.BUFFER_TIME);
                if (null != m_UIListener) {
                    ret = m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
                }
                break;
            case 3:
                // Stops the BUFFER_TIME timer started by the previous case and logs the elapsed
                // time.
                TimeCal.printUsingTime(API_TIME_TYPE.BUFFER_TIME);
                if (null != m_UIListener) {
                    ret = m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
                }
                break;
            case 4:
                voLog.d("@@@VOCommonPlayerListener", "UIPlayer onVOEvent: AUDIO_START_BUFFER, type: " + arg1);
                if (null != m_UIListener) {
                    ret = m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
                }
                break;
            // These events have no local handling; they are only translated and forwarded, and the
            // UI listener's result is returned.
            case 5:
            case 9:
            case 10:
            case 81:
            case 82:
            case 85:
            case 86:
                if (null != m_UIListener) {
                    ret = m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
                }
                break;
            case 11:
            	{
            	    // Decoder failure handling. arg1 is the error code. The flag below is true
            	    // when both the video and audio decoders are already software.
            	    int errCode = arg1;
                    Boolean hwDecFail = false;
                    hwDecFail = (m_videoDecoderType == VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW
                                    && m_audioDecoderType == VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW);
                    // event ids reported to the behavior manager for decoder failures
                    int processErrorCode = -1979711486;

                    if (hwDecFail) {
                        if (errCode == 1) {
                            processErrorCode = -1979711487;
                        }
                    } else {
                        // Audio is software but video is not: hardware support is marked off and
                        // the failure is reported. The method returns at once, so the final
                        // processEvent call further down does not run.
                        if (m_audioDecoderType == VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW) {
                            m_bIsHWCodecSupported = false;
                            m_appBehavior.processEvent(-1979711486, arg1, arg2, id.getValue());
                            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                        } else if (m_bIsHWCodecSupported) {
                            m_bIsHWCodecSupported = false;
                            m_appBehavior.processEvent(id.getValue(), arg1, arg2, null);
                            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                        }
                        // Further failures after the flag is already cleared are absorbed without
                        // another report.
                        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                    }

                    // Reached only when both decoders were software; the code chosen above goes to
                    // the behavior manager and the event is not forwarded to the UI listener.
                    m_appBehavior.processEvent(processErrorCode, arg1, arg2, null);
                    break;
            	}
            case 16:
                // Logs the open-to-render time, then lets the behavior manager handle the event.
                TimeCal.printUsingTime(API_TIME_TYPE.OPEN_RENDER_TIME);
                m_appBehavior.processEvent(id.getValue(), arg1, arg2, null);
                break;
            // These events are deliberately ignored: no forwarding, and the default return code.
            case 31:
            case 32:
            case 36:
                break;
            case 37:
                // Shows arg1 and the text carried in arg3 in the shared Toast; the event is not
                // forwarded anywhere else.
                showTextToast("CryptoException : errCode:"+arg1+", errDescription:"+(String)arg3);
                break;
            case 38:
                showTextToast("IllegalStateException : errCode:"+arg1+", errDescription:"+(String)arg3);
                break;
            case 39:
                if (null != m_UIListener) {
                    // Forwarded to the UI listener, but its return value is dropped and the
                    // default code goes back to the SDK.
                    m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
                }
                break;
            case 44:
            case 45:
            case 46:
            case 49:
            case 57:
				// The behavior manager sees the event first, then the UI listener, whose result is
				// returned.
				m_appBehavior.processEvent(id.getValue(), arg1, arg2, arg3);
				if (null != m_UIListener) {
					ret = m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
				}
				break;
            case 65:
            case 92:
            case 93:
                // Behavior-manager only, with the payload replaced by null.
                m_appBehavior.processEvent(id.getValue(), arg1, arg2, null);
            	break;
            case 73:
                // Open finished. The open in callPlayerOpen is asynchronous, so playback is
                // started here rather than right after open(). The behavior manager is always told
                // first; the UI listener and the start step run only when arg1 equals the success
                // code.
                TimeCal.printUsingTime(API_TIME_TYPE.OPEN_COMPLETE_TIME);
                m_appBehavior.processEvent(id.getValue(), arg1, arg2, null);
                if (arg1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                    if (null != m_UIListener) {
                        ret = m_UIListener.onEvent(APP_UI_EVENT_ID.valueOf(id.getValue()), arg1, arg2, arg3);
                    }
                    voLog.d("@@@VOCommonPlayerListener", "state when received VO_OSMP_SRC_CB_OPEN_FINISHED: " + m_sdkPlayer.getPlayerState());
                    // Starting only from the OPENED state means an open that the player has
                    // already moved past is not started twice; the start goes through
                    // FeatureManager rather than the control interface.
                    if (m_sdkPlayer.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                        TimeCal.printStartTime(API_TIME_TYPE.RUN_TIME);
                        VOOSMPType.VO_OSMP_RETURN_CODE retCode = FeatureManager.getInstance(m_context).start(m_sdkPlayer);
                        TimeCal.printUsingTime(API_TIME_TYPE.RUN_TIME);
                        // If the behavior manager rates the start result as 1, the return code is
                        // reset to success, overriding whatever the UI listener returned.
                        if (m_appBehavior.processReturnCode("Player async start", retCode.getValue()) == 1) {
                            ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
                        }
                    }
                }
                break;
            case 80:
                // Logs seek completion time; the SEEK_TIME timer it closes is started in seekTo
                // and reset in commitSelection.
                TimeCal.printUsingTime(API_TIME_TYPE.SEEK_COMPLETE_TIME);
                m_appBehavior.processEvent(id.getValue(), arg1, arg2, null);
                break;
            case 83:
                TimeCal.printUsingTime(API_TIME_TYPE.SEEK_TO_LATEST_TRUNK);
                m_appBehavior.processEvent(id.getValue(), arg1, arg2, null);
                break;
            case 88:
                // Log-only cases: the language string arrives in arg3 and is neither forwarded nor
                // stored.
                voLog.d("@@@AppBehaviorManager", "[APP][EVENT]Received the preferred audio language, language is %s", arg3);
                break;
            case 89:
                voLog.d("@@@AppBehaviorManager", "[APP][EVENT]Received the preferred subtitle language, language is %s", arg3);
                break;
            case 94:
            	// arg3 is replaced with the player's DRM unique identifier before the event
            	// reaches the behavior manager, so the manager receives the identifier instead of
            	// the original payload.
            	arg3 = m_sdkPlayer.getDRMUniqueIdentifier();
            	voLog.d("@@@AppBehaviorManager", "[APP][EVENT]ViewRight Web Client UniqueID is %s", arg3);
            	m_appBehavior.processEvent(id.getValue(), arg1, arg2, arg3);
            	break;
            default:
                // Any event position not listed above goes to the behavior manager unchanged,
                // payload included.
                m_appBehavior.processEvent(id.getValue(), arg1, arg2, arg3);
                break;
        	}
        	return ret;
        }

		@Override
		public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id,
				int arg1, int arg2, Object arg3) {
			// Synchronous events are not handled; null is returned to the SDK for every one.
			return null;
		}
    };

    /**
     * Both analytics listeners are final and live as long as this object; createPlayer attaches
     * the current player to them and destroyPlayer detaches it.
     */
    public final APPAnalyticsExport m_analyticsListener = new APPAnalyticsExport();
    /**
     * Filled from a semicolon-separated option by updateMiscSettings, which also resets the index
     * to 0; null turns the prepare and chaining logic off.
     */
    public String[] m_prepareURLList = null;
    /**
     * Counts calls to callPlayerOpen since the list was last set; entry index is prepared during
     * an open, and entry index-1 is opened on completion.
     */
    public int m_prepareURLIndex = 0;
    public final APPAnalyticsVoExport m_analyticsVoListener = new APPAnalyticsVoExport();
    public APPEarphoneManager m_earphoneManager = null;

    /**
     * Runs from start() before options are applied. It needs both a verification string and a
     * configuration interface, then sets the DRM file path to the app's native library path and
     * the verification info built from the string.
     */
    private void checkDRMSetting() {
        if (null == m_verificationString || null == m_osmpConfiguration) {
            return;
        }

        String sStoragePath = CommonFunc.getUserNativeLibPath(m_context);
        m_osmpConfiguration.setDRMFilePath(sStoragePath);
        VOOSMPVerificationInfo drmInfo = CommonFunc.creatVerificationInfo(m_verificationString);
        m_osmpConfiguration.setDRMVerificationInfo(drmInfo);
        voLog.i(TAG, "App set DRM verificationString= " + m_verificationString);
    }

    private void checkPlayerDecoderType() {
        // Decoder types come from the selected index of each option, mapped through
        // VO_OSMP_DECODER_TYPE.valueOf.
        m_audioDecoderType = VO_OSMP_DECODER_TYPE.valueOf(m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_AUDIODECODERTYPE_ID.getValue()).getSelect());
        m_videoDecoderType = VO_OSMP_DECODER_TYPE.valueOf(m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_VIDEODECODERTYPE_ID.getValue()).getSelect());
        // After a decoder failure both types are forced to software and the flag is re-armed, so
        // the forced choice lasts only for this call; any later call reads the options again.
        if (!m_bIsHWCodecSupported){
            m_audioDecoderType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW;
            m_videoDecoderType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW;
            m_bIsHWCodecSupported = true;
        }
    }
    
    /**
     * Looks up the user's stored value for the option, using the item id as the preference key and
     * the item's first value as the default, then parses it. Unparsable text yields -1, so a
     * stored "-1" cannot be told apart from a parse failure; callers treat -1 as "not set".
     */
    private int getOptionItemIntValue(AppBehaviorManagerImpl.OPTION_ID optionId){
        OptionItem item = m_appBehavior.getOptionItemByID(optionId.getValue());
        String value = m_spMain.getString(String.valueOf(item.getId()), String.valueOf(item.getValueListItem(0).getValue()));

        int resultValue = -1;
        try {
            resultValue = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            resultValue = -1;
        }

        return resultValue;
    }

    /**
     * Only the push-PD source format gets an open duration. In that case the stored option text is
     * parsed as a long; a null, empty or unparsable value, or any other format, gives -1.
     */
    private long getPlayerOpenDuration() {
        if (this.getPlayerSourceFormat() == VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_FFSTREAMING_PUSHPD) {
            String value;
            OptionItem item = m_appBehavior.getOptionItemByID(
                    AppBehaviorManagerImpl.OPTION_ID.OPTION_SETPUSHPDOPENDURATION_ID.getValue());
            value = m_spMain.getString(String.valueOf(item.getId()),
                    String.valueOf(item.getValueListItem(0).getValue()));

            if (value == null || value.isEmpty()) {
                return -1;
            }

            try {
                return Long.parseLong(value);
            } catch (NumberFormatException e) {
                voLog.d(TAG, "Input invalid value.");
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * The ad-flow path is used only when the option is on and a manager was found in createPlayer;
     * either alone is not enough.
     */
    private boolean isAdFlowMgrReady() {
        return (this.isAdFlowEnabled() && (m_cAdFlowMgr != null));
    }

    /**
     * VOCommonPlayer is assignable to each of these interface types, so one object fills all eight
     * roles. Passing null clears them all together, which destroyPlayer relies on.
     */
    private void setPlayerInterfaces(VOCommonPlayer player) {
        m_osmpAnalytics = player;
        m_osmpStatus = player;
        m_osmpControl = player;
        m_osmpConfiguration = player;
        m_osmpRTSP = player;
        m_osmpHTTP = player;
        m_osmpAsset = player;
        m_osmpSubtitle = player;
    }
    
    private void setSubtitleUrl(String subtitleUrl){
    	// The path is used only when it has a dot after the first character: "a.srt" is set,
    	// ".srt" (dot at index 0) and the "0" default from updateSubtitleCommonItems (no dot) are
    	// ignored.
    	if (subtitleUrl.indexOf(".") > 0) {
    		m_osmpSubtitle.setSubtitlePath(subtitleUrl);
    		voLog.d(TAG, "UIPlayer setSubtitlePath: " + subtitleUrl);
        }
    }
    /**
     * Called from callPlayerOpen after open(). With the switch option at 1, DVR is enabled using
     * the first value of the time-limit and storage-limit options; a missing limit item leaves
     * that limit at 0.
     */
    private void setupClientDVR() {
        if (m_osmpConfiguration == null) {
            return;
        }

        if (m_appBehavior == null) {
            return;
        }

        OptionItem itemSwitch = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_CLIENT_DVR_ID.getValue());
        boolean clientDVREnabled = false;
        if (itemSwitch != null && itemSwitch.getSelect() == 1) {
            clientDVREnabled = true;
        }

        if (clientDVREnabled) {
            long timeInSeconds = 0;
            OptionItem timeLimitItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SET_CLIENT_DVR_TIME_LIMIT_ID.getValue());
            if (timeLimitItem != null) {
                timeInSeconds = timeLimitItem.getValueListItem(0).getValue();
                voLog.i(TAG, "time limit: " + timeInSeconds);
            }

            long sizeInMegaBytes = 0;
            OptionItem sizeLimit = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SET_CLIENT_DVR_STORAGE_LIMIT_ID.getValue());
            if (sizeLimit != null) {
                sizeInMegaBytes = sizeLimit.getValueListItem(0).getValue();
                voLog.i(TAG, "storage limit: " + sizeInMegaBytes);
            }

            if (m_sdkPlayer != null) {
                voLog.i(TAG, "Enable client side DVR");
                // Both limits are passed even when one of them stayed 0 because its option item
                // was missing.
                m_sdkPlayer.enableClientSideDVR(timeInSeconds, sizeInMegaBytes);
            }
        } else {
            // Any switch value other than 1, or a missing switch item, disables client DVR when a
            // player exists.
            if (m_sdkPlayer != null) {
                voLog.i(TAG, "Disable client side DVR");
                m_sdkPlayer.disableClientSideDVR();
            }
        }

    }

    private void setupOpenParam(VOOSMPOpenParam openParam) {
        // Must run first so the decoder type fields are current before they are combined below.
        checkPlayerDecoderType();
        // The video and audio decoder values are merged into one int with bitwise OR, so the two
        // choices must sit in separate bits to both survive.
        openParam.setDecoderType(m_videoDecoderType.getValue() | m_audioDecoderType.getValue());
        voLog.d(TAG, "UIPlayer set videoDecoderType: " + m_videoDecoderType + ", set audioDecoderType: " + m_audioDecoderType);

        // -1 is passed through unchanged when no push-PD duration applies.
        long duration = getPlayerOpenDuration();
        openParam.setDuration(duration);
        voLog.d(TAG, "UIPlayer setOpenDuration:" + duration);
    }
    
    private void updateAnalyticsSettings() {
    	// The player is re-attached to both analytics listeners on each update, so they always
    	// refer to the current player before export settings change.
    	m_analyticsListener.setPlayer(m_sdkPlayer);
    	m_analyticsVoListener.setPlayer(m_sdkPlayer);
        // Display analytics
        OptionItem itemSwitch = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEANALYTICSDISPLAYTIME_ID.getValue());
        if (null != itemSwitch) {
            if (itemSwitch.getSelect() == 1) {
                OptionItem itemListener = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETANALYTICSDISPLAYTIME_ID.getValue());
                if (null != itemListener) {
                    // The first value of the time option is passed as seconds; 0 is what this
                    // method passes when the display is switched off or the time item is missing.
                    int sec = itemListener.getValueListItem(0).getValue().intValue();
                    m_osmpAnalytics.enableAnalyticsDisplay(sec);
                    voLog.d(TAG, "UIPlayer enableAnalyticsDisplay:" + sec);
                } else {
                    m_osmpAnalytics.enableAnalyticsDisplay(0);
                }
            } else {
                m_osmpAnalytics.enableAnalyticsDisplay(0);
            }
        }

        OptionItem itemTOTP = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANALYTICS_TOTP_ID.getValue());
        if (null != itemTOTP) {
            // Only non-empty text is added, under the key "AS::TOTP".
            if (!itemTOTP.getValueListItem(0).getText().isEmpty()) {
                m_osmpAnalytics.addAnalyticsInfo("AS::TOTP",itemTOTP.getValueListItem(0).getText());
                voLog.d(TAG, "UIPlayer analyticsTOTP: " + itemTOTP.getValueListItem(0).getText());
            }
        }

        // Conviva
        OptionItem itemConviva = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANALYTICS_EXPORT_ID.getValue());
        if (null != itemConviva) {
            // Enabling export creates the adapter once from the application context and keeps it
            // across updates. It then adds a local data path file on external storage as analytics
            // info and registers the export listener as its own callback.
            if (itemConviva.getSelect() == 1) {
                m_analyticsListener.enableAnalyticsExport(true);
                if (m_analyticsVoListener.mAdapter == null) {
                    m_analyticsVoListener.mAdapter = new VOVMXAdapter((Application) m_context.getApplicationContext());
                }
                m_analyticsVoListener.enableAnalyticsExport(true);
                String cclLocation = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ccl.conf";
                m_osmpAnalytics.addAnalyticsInfo("Conviva::localDataPath", cclLocation);
                m_analyticsListener.setAnalyticsExportListener(m_analyticsListener);
                voLog.d(TAG, "UIPlayer enableAnalyticExport, ccl path : " + cclLocation);
            } else {
                m_analyticsListener.enableAnalyticsExport(false);
                m_analyticsVoListener.enableAnalyticsExport(false);                
                voLog.d(TAG, "UIPlayer enableAnalyticExport: NO");
            }
        }

        OptionItem itemVOCollector = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANALYTICSAGENT_ID.getValue());
        if (null != itemVOCollector) {
            // Any non-zero selection enables the agent, unlike most switches here, which test for
            // exactly 1. The app package name becomes the agent app id.
            if (itemVOCollector.getSelect() != 0) {
                m_osmpAnalytics.enableAnalyticsAgent(true);
                voLog.d( TAG, "UIPlayer enableAnalyticsAgent: true" );
                String appID = m_context.getPackageName();
                m_osmpAnalytics.setAnalyticsAgentAppID(appID);
                OptionItem itemAgentCUID = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETANALYTICSAGENTCUID_ID.getValue());
                if (null != itemAgentCUID) {
                    String value = itemAgentCUID.getValueListItem(0).getText();
                    // A null CUID text is replaced by an empty string.
                    m_osmpAnalytics.setAnalyticsAgentCUID((null != value) ? value : "");
                    voLog.d(TAG, "UIPlayer setAnalyticsAgentCUID: " + value);
                }
            } else {
                m_osmpAnalytics.enableAnalyticsAgent(false);
            }
        }

        // more analytics info
        OptionItem itemAInfo = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANALYTICSADDINFO_ID.getValue());
        if (null != itemAInfo) {
            String analyticsInfo = itemAInfo.getValueListItem(0).getText();
            voLog.i(TAG, "Analytics info : " + analyticsInfo);

            // The pattern splits on the two-character text backslash-n typed into the option, not
            // on a real newline. For example "a;1\nb;2" gives "a;1" and "b;2", each added as a key
            // and value after trimming.
            String[] infoItems = analyticsInfo.split("\\\\n");
            for (String infoItem : infoItems) {
                String[] info = infoItem.split(";");
                // Entries that do not split into exactly two parts are skipped: "c;2;3" and "d"
                // are ignored, and so is "k;", because split drops the trailing empty part.
                if (info.length != 2) {
                    continue;
                }

                String key = info[0].trim();
                String value = info[1].trim();
                VO_OSMP_RETURN_CODE retCode = m_osmpAnalytics.addAnalyticsInfo(key, value);
                voLog.d(TAG, "Add analytics info key(" + key + ") value("+ value +") return code(" + retCode + ")" );
                if (retCode != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                    String info2 = "Add analytics info return error  key(" + key + ") value("+ value +")\nreturn code(" + retCode + ")";
                    // Each failing entry shows its own toast and the loop continues with the next
                    // one.
                    Toast.makeText(m_context, info2, Toast.LENGTH_LONG).show();
                }
            }
        }

        OptionItem itemFoundation = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANALYTICSFOUNDATION_ID.getValue());
        if(null != itemFoundation) {
            if (itemFoundation.getSelect() == 1) {
                m_osmpAnalytics.enableAnalyticsFoundation(true);
                voLog.d( TAG, "UIPlayer enableAnalyticsFoundation: true" );

                OptionItem itemFoundationCUID = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETANALYTICSFOUNDATIONCUID_ID.getValue());
                if (null != itemFoundationCUID) {
                    String value = itemFoundationCUID.getValueListItem(0).getText();
                    m_osmpAnalytics.setAnalyticsFoundationCUID(value);
                    voLog.d(TAG, "UIPlayer setAnalyticsFoundationCUID: " + value);
                }

                // Location reporting is set only while foundation analytics is on and the location
                // item exists; selection 1 means true, anything else false.
                OptionItem itemFoundationLocation = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEANALYTICSFOUNDATIONLOCATION_ID.getValue());
                if(null != itemFoundationLocation) {
                    boolean bFlag;
                    if(itemFoundationLocation.getSelect() == 1){
                        bFlag = true;
                    }
                    else{
                        bFlag = false;
                    }

                    m_osmpAnalytics.enableAnalyticsFoundationLocation(bFlag);
                    voLog.d( TAG, "UIPlayer enableAnalyticsFoundationLocation: " + bFlag );
                }
            }
            else{
                m_osmpAnalytics.enableAnalyticsFoundation(false);
            }
        }
    }

    /**
     * Applies adaptation options: switches become booleans or preference pairs, and bitrate values
     * from the options are multiplied by 1000 before they reach the player.
     */
    private void updateBitrateAdaptionSettings() {
        OptionItem itemCpu = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_CPUADAPTION_ID.getValue());
        if (null != itemCpu) {
            boolean enable = (itemCpu.getSelect() == 1);
            m_osmpConfiguration.enableCPUAdaptation(enable);
            voLog.d(TAG, "UIPlayer enableCPUAdaptation:" + enable);
        }

        OptionItem itemAudioOnly = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_AUDIOONLY_ADAPTION_ID.getValue());
        if (null != itemAudioOnly) {
            boolean enable = (itemAudioOnly.getSelect() == 1);
            m_osmpConfiguration.enableAudioOnlyAdaptation(enable);
            voLog.d(TAG, "UIPlayer enableAudioOnlyAdaptation:" + enable);
        }
        
        OptionItem itemRenderOptOption = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERENDEROPTIMIZATIONFORBA_ID.getValue());
        if (null != itemRenderOptOption) {
            boolean enableVR = (itemRenderOptOption.getSelect() == 1);
            m_osmpConfiguration.enableVOAdaptivePlayback(enableVR);
            voLog.d(TAG, "UIPlayer enableVOAdaptivePlayback:" + enableVR);
        }
        
        // Each branch sets one of a pair of opposite preferences, so the player always receives an
        // explicit choice while the item exists.
        OptionItem itemLimitBasOnViewSize = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_LIMITBA_BY_VIEWSIZE_ID.getValue());
        if (null != itemLimitBasOnViewSize) {
            boolean enable = itemLimitBasOnViewSize.getSelect() == 1;
            if(enable){
           	 m_osmpControl.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_BA_LIMIT_BY_VIEW_SIZE);
                voLog.d(TAG, "UIPlayer enable limit BA by view size");
            }
           	else{
           		m_osmpControl.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_NO_BA_LIMIT_BY_VIEW_SIZE);
           		voLog.d(TAG, "UIPlayer disable limit BA by view size");
           	}
        }                

        OptionItem itemBAstartup = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCEBASTARTFASTID.getValue());
        if(null != itemBAstartup) {
           if(itemBAstartup.getSelect() == 1){
           	 m_osmpControl.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_BA_START_FAST);
                voLog.d(TAG, "UIPlayer setBAStart : fast");
               }
           else{
        	   m_osmpControl.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_BA_START_DEFAULT);
                voLog.d(TAG, "UIPlayer setBAStart : default");
           }
       }


        OptionItem itemInitBitrate = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_INITIALBITRATE_ID.getValue());
        if (null != itemInitBitrate) {
            if (itemInitBitrate.getSelect() == 1) {
                OptionItem itemSetBitrate = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETINITIALBITRATE_ID.getValue());
                if (null != itemSetBitrate) {
                    // The option value is multiplied by 1000; an option value of 800 becomes
                    // 800000.
                    int initBitrate = itemSetBitrate.getValueListItem(0).getValue().intValue();
                    initBitrate*=1000;
                    m_osmpConfiguration.setInitialBitrate(initBitrate);
                    voLog.d(TAG, "UIPlayer setInitialBitrate:" + initBitrate);
                }
            } else {
                // When the option is off, -1 is sent only once after the option changes, and the
                // change flag is cleared so later updates do not send it again.
                if(itemInitBitrate.getStatusChanged()){
                    m_osmpConfiguration.setInitialBitrate(-1);
                    itemInitBitrate.setStatusChanged(false);
                    voLog.d(TAG, "UIPlayer setInitialBitrate:" + -1);
                }
            }
        }

        // Both bounds come from their own options and are multiplied by 1000; a missing item
        // leaves its bound at 0. With lower 300 and upper 2000 the call becomes
        // setBitrateThreshold(2000000, 300000), upper first.
        OptionItem itemBitrateRange = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_BITRATERANGE_ID.getValue());
        if (null != itemBitrateRange) {
            int upperBitrate = 0;
            int lowerBitrate = 0;
            if (itemBitrateRange.getSelect() == 1) {
                OptionItem itemLowerBitrate = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_LOWERBITRATERANGE_ID.getValue());
                if (null != itemLowerBitrate) {
                    lowerBitrate = itemLowerBitrate.getValueListItem(0).getValue().intValue();
                }

                OptionItem itemUpperBitrate = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_UPPERBITRATERANGE_ID.getValue());
                if (null != itemUpperBitrate) {
                    upperBitrate = itemUpperBitrate.getValueListItem(0).getValue().intValue();
                }

                lowerBitrate *= 1000;
                upperBitrate *= 1000;
                
                m_osmpConfiguration.setBitrateThreshold(upperBitrate, lowerBitrate);
                voLog.d(TAG, "UIPlayer setBitrateThreshold,upper bitrate: " + upperBitrate + ", lower: " + lowerBitrate);
            } else {
                // Like the initial bitrate, the range is cleared to (0, 0) only once after the
                // option changes.
                if(itemBitrateRange.getStatusChanged()){
                    m_osmpConfiguration.setBitrateThreshold(0, 0);
                    itemBitrateRange.setStatusChanged(false);
                    voLog.d(TAG, "UIPlayer setBitrateThreshold,upper bitrate: 0, lower: 0");
                }
            }
        }

        OptionItem itemMaxBufferingT = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_MAXBUFFERINGTIME_ID.getValue());
        if (null != itemMaxBufferingT) {
            int value = itemMaxBufferingT.getValueListItem(0).getValue().intValue();
            // Maximum buffering is set only for positive values, while the initial and playback
            // buffering times below also accept 0.
            if (value > 0) {
                m_osmpConfiguration.setMaxBufferingTime(value);
                voLog.d(TAG, "UIPlayer setMaxBufferingTime:" + value);
            }
        }

        OptionItem itemInitBufferingT = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_INITIALBUFFERINGTIME_ID.getValue());
        if (null != itemInitBufferingT) {
            int value = itemInitBufferingT.getValueListItem(0).getValue().intValue();
            if (value >= 0) {
                m_osmpConfiguration.setInitialBufferingTime(value);
                voLog.d(TAG, "UIPlayer setInitialBufferingTime:" + value);
            }
        }

        OptionItem itemPBufferingT = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_PLAYBACKBUFFERINGTIME_ID.getValue());
        if (null != itemPBufferingT) {
            int value = itemPBufferingT.getValueListItem(0).getValue().intValue();
            if (value >= 0) {
                m_osmpConfiguration.setPlaybackBufferingTime(value);
                voLog.d(TAG, "UIPlayer setPlaybackBufferingTime:" + value);
            }
        }
    }
    
    private void updateFrameworkSettings() {
        // Applies render and decoder options; the render type is the selected index mapped through
        // VO_OSMP_RENDER_TYPE.valueOf.
        OptionItem itemRenderType = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_VIDEORENDERTYPE_ID.getValue());
        if (null != itemRenderType) {
            VO_OSMP_RENDER_TYPE type = VO_OSMP_RENDER_TYPE.valueOf(itemRenderType.getSelect());
            m_osmpConfiguration.setRenderType(type);
            voLog.d(TAG, "UIPlayer setRenderType:" + type);
        }

        OptionItem itemHWDecoderMaxReso = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_HW_DECODER_MAX_RESOLUTION.getValue());
        if (null != itemHWDecoderMaxReso) {
            if (itemHWDecoderMaxReso.getSelect() == 1) {
                OptionItem itemHWDecoderMaxWidth = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HW_DECODER_MAX_WIDTH.getValue());
                OptionItem itemHWDecoderMaxheight = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HW_DECODER_MAX_HEIGHT.getValue());
                // Both width and height items must exist, or the maximum resolution is left as it
                // is.
                if ((null != itemHWDecoderMaxWidth) && (null != itemHWDecoderMaxheight)) {
                    int maxWidth = itemHWDecoderMaxWidth.getValueListItem(0).getValue().intValue();
                    int maxHeight = itemHWDecoderMaxheight.getValueListItem(0).getValue().intValue();
                    m_osmpConfiguration.setHWDecoderMaxResolution(maxWidth, maxHeight);
                    voLog.d(TAG, "UIPlayer setHWDecoderMaxResolution: (maxWidth " + maxWidth + ") (maxHeight " + maxHeight + ")");
                }
            }
        }

        OptionItem itemDeblock = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DEBLOCK_ID.getValue());
        if (null != itemDeblock) {
            boolean enable = (itemDeblock.getSelect() == 1);
            m_osmpConfiguration.enableDeblock(enable);
            voLog.d(TAG, "UIPlayer enableDeblock:" + enable);
        }
        
        OptionItem itemDSPClock = m_appBehavior.getOptionItemByID( AppBehaviorManagerImpl.OPTION_ID.OPTION_DSPCLOCK_ID.getValue() );
        if (null != itemDSPClock) {
            boolean enable = (itemDSPClock.getSelect() == 1);
            m_osmpConfiguration.enableDSPClock(enable);
            voLog.d(TAG, "UIPlayer enableDSPClock: " + enable);
        }
    }

    /**
     * Applies HTTP options: verification, retry timeout, gzip, proxy, extra header, URL query
     * string and IPv4/IPv6 connection preference.
     */
    private void updateHTTPSettings() {
        OptionItem itemHTTPVerification = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPHTTPVERIFICATIONINFO_ID.getValue());
        if (null != itemHTTPVerification) {
            if (itemHTTPVerification.getSelect() == 1) {
                VOOSMPVerificationInfo httpVerifyInfo = new VOOSMPVerificationInfo();
                String name = null;
                String password = null;

                OptionItem itemUserName = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPHTTPVERIFICATIONUSERNAME_ID.getValue());
                if (null != itemUserName) {
                    name = itemUserName.getValueListItem(0).getText();
                }

                OptionItem itemPassword = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPHTTPVERIFICATIONPASSWORD_ID.getValue());
                if (null != itemPassword) {
                    password = itemPassword.getValueListItem(0).getText();
                }

                // The verification string is "name:password". A missing item leaves its part null,
                // which string concatenation writes as "null": a name of "u" with no password item
                // gives "u:null".
                String verifyStr = name + ":" + password;
                httpVerifyInfo.setVerificationString(verifyStr);
                httpVerifyInfo.setDataFlag(1);
                m_osmpHTTP.setHTTPVerificationInfo(httpVerifyInfo);
                voLog.d(TAG, "UIPlayer setHTTPVerificationInfo,userName: " + name);
            }
        }

        OptionItem itemHTTPRetryTimeOut = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HTTPRETRYTIMEOUT_ID.getValue());
        if (null != itemHTTPRetryTimeOut) {
            if (itemHTTPRetryTimeOut.getSelect() == 1) {
                OptionItem itemRetryInterval = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPRETRYTIMEOUT_ID.getValue());
                if (null != itemRetryInterval) {
                    int retryInterval = itemRetryInterval.getValueListItem(0).getValue().intValue();
                    // An interval of -1 also sets the PD retry count to -1; any other value sets
                    // it to 2. The interval itself is passed as the HTTP retry timeout either way.
                    if (-1 == retryInterval) {
                        // set -1 for no retry
                        m_osmpConfiguration.setPDConnectionRetryCount(-1);
                    } else {
                        // Set retry times 
                        m_osmpConfiguration.setPDConnectionRetryCount(2);
                    }
                    m_osmpHTTP.setHTTPRetryTimeout(retryInterval);
                    voLog.d(TAG, "UIPlayer setHTTPRetryTimeout:" + retryInterval);
                }
            }
        }

        OptionItem itemGzip = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEHTTPGZIPREQUEST_ID.getValue());
        if (null != itemGzip) {
            boolean enableGzip = (itemGzip.getSelect() == 1);
            m_osmpHTTP.enableHTTPGzipRequest((itemGzip.getSelect() == 1));
            voLog.d(TAG, "UIPlayer enableHTTPGzipRequest:" + enableGzip);
        }

        OptionItem itemHTTPProxy = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEHTTPPROXY_ID.getValue());
        // When enabled, the host text and port number come from their own option items. When
        // disabled or missing, an empty host with port 0 is still passed, so the player receives a
        // proxy value on each update.
        if (null != itemHTTPProxy && itemHTTPProxy.getSelect() == 1) {
            String proxyHost = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPPROXYHOST_ID.getValue())
                    .getValueListItem(0).getText();
            int proxyPort = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPPROXYPORT_ID.getValue())
                    .getValueListItem(0).getValue().intValue();

            VOOSMPHTTPProxy proxy = new VOOSMPHTTPProxy(proxyHost, proxyPort);
            m_osmpHTTP.setHTTPProxy(proxy);
            voLog.d(TAG, "UIPlayer setHTTPProxy: host = " + proxyHost + ", port = " + proxyPort);
        } else {
            VOOSMPHTTPProxy proxy = new VOOSMPHTTPProxy("", 0);
            m_osmpHTTP.setHTTPProxy(proxy);
            voLog.d(TAG, "UIPlayer setHTTPProxy: host = "+ proxy.getProxyHost() + ", port = " + proxy.getProxyPort());
        }

        OptionItem itemHeader = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEHTTPHEADER_ID.getValue());
        if (null != itemHeader) {
            if (itemHeader.getSelect() == 1) {
                // Header name and value are each the text of the first value item of their
                // options.
                String itemName = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPHEADER_NAME_ID.getValue())
                        .getValueListItem(0).getText();
                String itemValue = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPHEADER_VALUE_ID.getValue())
                        .getValueListItem(0).getText();

                m_osmpHTTP.setHTTPHeader(itemName, itemValue);
                voLog.d(TAG, "UIPlayer setHTTPHeader: ItemName = " + itemName+ ", value = " + itemValue);
            }
        }

        OptionItem itemURLQeruyStringSwitch = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_URL_QUERY_STRING_ID.getValue());
        if (null != itemURLQeruyStringSwitch) {
            if (itemURLQeruyStringSwitch.getSelect() == 1) {
                OptionItem itemURLQeruyString = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_QUERY_STRING_ID.getValue());
                if (null != itemURLQeruyString) {
                    String value = itemURLQeruyString.getValueListItem(0).getText();
                    m_osmpConfiguration.setURLQueryString(value);
                    voLog.d(TAG, "UIPlayer setURLQueryString: " + value);
                }
            }
        }

        OptionItem itemConnectionPrior = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_CONNECTION_IPV4_PRIOR_ID.getValue());
        if (null != itemConnectionPrior) {
        	VOOSMPType.VO_OSMP_PREFERENCE setting = VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_CONNECTION_IPV6_PRIOR;
            int select = itemConnectionPrior.getSelect();
            // The selected index is mapped straight to a preference. VO_OSMP_PREF_MAX is treated
            // as "no such preference" and replaced by the IPv6-prior default; the value assigned
            // above is always overwritten by this line.
            setting = VOOSMPType.VO_OSMP_PREFERENCE.valueOf(select);
            if (setting == VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_MAX) {
                voLog.e(TAG, "No such preference for select : " + select);
                setting = VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_CONNECTION_IPV6_PRIOR; // reset to default value
            }

            m_osmpControl.setPreference(setting);
            voLog.d(TAG, "UIPlayer setConnectionPrior : " + setting);
        }
    }

    private void updateMiscSettings() {
        // Applies the special configuration text as it is, then the effect switch, which sends
        // JSON configuration strings.
        OptionItem itemSpecialConfiguration = m_appBehavior.getOptionItemByID(
                                                  AppBehaviorManagerImpl.OPTION_ID.OPTION_SPECIAL_CONFIGURATION_ID.getValue());
        if (null != itemSpecialConfiguration) {
            String specConfig = itemSpecialConfiguration.getValueListItem(0).getText();
            voLog.i(TAG, "special configuration key-values:" + specConfig);
            m_osmpConfiguration.addConfiguration(specConfig);
        }

        OptionItem itemEnableCingo = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_CINGO_EFFECT.getValue());
        if (null != itemEnableCingo) {
            if (itemEnableCingo.getSelect() == 1) {
                // The effect settings are read from a fixed file on external storage. A missing or
                // empty file falls back to a minimal "turn_on" JSON, and a switched-off option
                // sends "turn_off".
                String cingoEffectSetting = CommonFunc.readFile(m_context, "/sdcard/cingoeffect_config.json", false);
                if (null == cingoEffectSetting || cingoEffectSetting.isEmpty()) {
                    voLog.d(TAG, "UIPlayer CingoEffectSetting: turn on. Use defalut setting.");
                    m_osmpConfiguration.addConfiguration("{\"CingoEffectEnable\":\"turn_on\"}");
                } else {
                    m_osmpConfiguration.addConfiguration(cingoEffectSetting);
                    voLog.d(TAG, "UIPlayer CingoEffectSetting: turn on.");
                }
            } else {
                m_osmpConfiguration.addConfiguration("{\"CingoEffectEnable\":\"turn_off\"}");
                voLog.d(TAG, "UIPlayer CingoEffectSetting: turn off.");
            }
        }
    }

    /**
     * Applies playback behavior options; most are preference pairs chosen by whether the selection
     * equals 1.
     */
    private void updatePlaybackControlSettings() {
        OptionItem itemKeepLastFrame = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCESTOPKEEPLASTFRAME_ID.getValue());
        if (null != itemKeepLastFrame) {
            if (itemKeepLastFrame.getSelect() == 1) {
            	m_osmpControl.setPreference(VO_OSMP_PREF_STOP_KEEP_LAST_FRAME);
                voLog.d(TAG, "UIPlayer setStopKeepLastFrame: YES");
            } else {
            	m_osmpControl.setPreference(VO_OSMP_PREF_NO_STOP_KEEP_LAST_FRAME);
                voLog.d(TAG, "UIPlayer setStopKeepLastFrame: NO");
            }
        }

        OptionItem itemPresentationDelayTime = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEPRESENTATIONDELAYTIME_ID.getValue());
        if (null != itemPresentationDelayTime) {
            if (itemPresentationDelayTime.getSelect() == 1) {
                OptionItem itemDelayTime = m_appBehavior.getOptionItemByID(
                                               AppBehaviorManagerImpl.OPTION_ID.OPTION_PRESENTATIONDELAYTIME_ID.getValue());
                if (null != itemDelayTime) {
                    int delayTime = itemDelayTime.getValueListItem(0).getValue().intValue();
                    VOOSMPType.VO_OSMP_RETURN_CODE retCode = m_osmpConfiguration.setPresentationDelay(delayTime);
                    voLog.d(TAG, "UIPlayer setPresentationDelay: " + delayTime);
                    
                    // The license warning is logged only for a non-negative delay whose call
                    // failed the license check.
                    if (0 <= delayTime && VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL == retCode) {
                        voLog.w(TAG, "setPresentationDelay license check fail, retCode:" + retCode);
                    }
                }
            } else {
                // As with the bitrate options, -1 is sent once after the option is switched off,
                // and the change flag is then cleared.
                if (itemPresentationDelayTime.getStatusChanged()) {
                    m_osmpConfiguration.setPresentationDelay(-1);
                    itemPresentationDelayTime.setStatusChanged(false);
                    voLog.d(TAG, "UIPlayer setPresentationDelay: " + -1);
                }
            }
        }

        OptionItem itemSeekPrecise = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCESEEKPRECISE_ID.getValue());
        if (null != itemSeekPrecise) {
            if (itemSeekPrecise.getSelect() == 1) {
            	m_osmpControl.setPreference(VO_OSMP_PREF_SEEK_PRECISE);
                voLog.d(TAG, "UIPlayer setSeekPrecise: YES");
            } else {
            	m_osmpControl.setPreference(VO_OSMP_PREF_NO_SEEK_PRECISE);
                voLog.d(TAG, "UIPlayer setSeekPrecise: NO");
            }
        }

        OptionItem itemHDCP = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_HDCPPOLICY_ID.getValue());
        if (null != itemHDCP) {
            // The selected index maps directly to an HDCP policy enum value.
            VO_OSMP_HDCP_POLICY value = VO_OSMP_HDCP_POLICY.valueOf(itemHDCP.getSelect());
            m_osmpConfiguration.setHDCPPolicy(value);
            voLog.d(TAG, "UIPlayer setHDCPPolicy:" + value);
        }

        OptionItem itemAudioSwitch = m_appBehavior.getOptionItemByID(
                                         AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCEAUDIOSWITCHIMMEDIATELY_ID.getValue());
        if (null != itemAudioSwitch) {
            if (itemAudioSwitch.getSelect() == 1) {
            	m_osmpControl.setPreference(VO_OSMP_PREF_SELECT_AUDIO_SWITCH_IMMEDIATELY);
                voLog.d(TAG, "UIPlayer setAudioSwitchImmediately: YES");
            } else {
            	m_osmpControl.setPreference(VO_OSMP_PREF_NO_SELECT_AUDIO_SWITCH_IMMEDIATELY);
                voLog.d(TAG, "UIPlayer setAudioSwitchImmediately: NO");
            }
        }

        OptionItem itemSubtitleSwitch = m_appBehavior.getOptionItemByID(
                                            AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCESUBTITLESWITCHIMMEDIATELY_ID.getValue());
        if (null != itemSubtitleSwitch) {
            if (itemSubtitleSwitch.getSelect() == 1) {
            	m_osmpControl.setPreference(VO_OSMP_PREF_SELECT_SUBTITLE_SWITCH_IMMEDIATELY);
            } else {
            	m_osmpControl.setPreference(VO_OSMP_PREF_NO_SELECT_SUBTITLE_SWITCH_IMMEDIATELY);
            }
        }
        
        OptionItem itemEnableLowLatencyMode = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_LIVE_LOW_LATENCY.getValue());
        if (null != itemEnableLowLatencyMode) {
        	VOOSMPType.VO_OSMP_RETURN_CODE retCode = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        	// A license failure on enabling is logged both here and by the general check below,
        	// which reports any code other than success for either branch.
        	if (itemEnableLowLatencyMode.getSelect() == 1) {
        		voLog.i(TAG, "enableLowLatencyMode: enable.");
        		retCode = m_osmpConfiguration.enableLowLatencyMode( true );
        		if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL == retCode) {
        			voLog.w(TAG, "enableLowLatencyMode license check fail, retCode:" + retCode);
        		}
	        } else {
	        	voLog.i(TAG, "enableLowLatencyMode: disable.");
	        	retCode = m_osmpConfiguration.enableLowLatencyMode( false );
	        }
        	
        	if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != retCode) {
				voLog.w(TAG, "enableLowLatencyMode fail, retCode:" + retCode);
			}
        }
        
        OptionItem itemIdrKeyframesMode = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_IDR_KEYFRAMES.getValue());
        if (null != itemIdrKeyframesMode) {
        	if (itemIdrKeyframesMode.getSelect() == 1) {
        		m_osmpControl.setPreference(VO_OSMP_PREF_ALLOW_NON_IDR_KEYFRAMES);
	        } else {
	        	m_osmpControl.setPreference(VO_OSMP_PREF_NO_ALLOW_NON_IDR_KEYFRAMES);
	        }
        }

        OptionItem itemEnableTunneling = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLETUNNELING_ID.getValue());
        if (null != itemEnableTunneling) {
        	VOOSMPType.VO_OSMP_RETURN_CODE retCode = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        	if (itemEnableTunneling.getSelect() == 1) {
        		retCode = m_osmpConfiguration.enableTunneling( true );
	        } else {
	        	retCode = m_osmpConfiguration.enableTunneling( false );
	        }
        	
        	// Any non-success result is logged as a license failure, whichever way the option was
        	// set.
        	if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != retCode) {
				voLog.w(TAG, "enableTunneling license check fail, retCode:" + retCode);
			}
        }
        
        OptionItem itemEnableDefaultAudioLanguage = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEDEFAULTAUDIOLANGUAGE_ID.getValue());
        if (null != itemEnableDefaultAudioLanguage) {
			if (itemEnableDefaultAudioLanguage.getSelect() == 1) {
				OptionItem itemSetDefaultAudioLanguage = m_appBehavior
						.getOptionItemByID(
								AppBehaviorManagerImpl.OPTION_ID.OPTION_SETDEFAULTAUDIOLANGUAGE_ID
										.getValue());
				if (null != itemSetDefaultAudioLanguage) {
					String languageStr = itemSetDefaultAudioLanguage
							.getValueListItem(0).getText();
					// Languages are separated by semicolons: "eng;fra" becomes ["eng", "fra"] and
					// is passed in that order as the preferred audio languages.
					String[] languageList = languageStr.split("\\;");
					m_osmpAsset.setPreferredAudioLanguage(languageList);

					voLog.d(TAG, "UIPlayer setPreferredAudioLanguage:"
							+ Arrays.toString(languageList));
				}
			}
		}
        
        OptionItem itemDecode1stFrameASAP = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCEDECODE1STFRAMEASAP_ID.getValue());
        if( null != itemDecode1stFrameASAP )
        {
            if( itemDecode1stFrameASAP.getSelect() == 1 )
            {
                m_osmpControl.setPreference( VO_OSMP_PREF_DECODE_1ST_FRAME_ASAP );
                voLog.d(TAG, "UIPlayer setDecodeFirstFrameASAP: TRUE" );
            }
            else
            {
                m_osmpControl.setPreference( VO_OSMP_PREF_DECODE_1ST_FRAME_NORMAL );
                voLog.d(TAG, "UIPlayer setDecodeFirstFrameASAP: FALSE" );
            }
        }
        
        OptionItem itemAntiMirror = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ANTI_MIRROR_ID.getValue());
        if (null != itemAntiMirror) {
        	// Any non-zero selection turns the feature on.
        	m_osmpConfiguration.enableAntiMirror(itemAntiMirror.getSelect() != 0);
        	voLog.d(TAG, "UIPlayer enableAntiMirror: " + (itemAntiMirror.getSelect() != 0) );
        }
        
        OptionItem itemEnableRecording = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_RECORDING_ID.getValue());
        if (null != itemEnableRecording) {
        	m_osmpConfiguration.enableRecording(itemEnableRecording.getSelect() != 0);
        	voLog.d(TAG, "UIPlayer enableRecording: " + (itemEnableRecording.getSelect() != 0) );
        }
        
        OptionItem itemIframeFPS = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_IFRAME_FPS_ID.getValue());
        if (null != itemIframeFPS) {
        	// The selection index is mapped straight to a preference value, with no sentinel check
        	// like the one in the connection preference step.
        	VO_OSMP_PREFERENCE select = VO_OSMP_PREFERENCE.valueOf(itemIframeFPS.getSelect());
        	m_osmpControl.setPreference(select);
        	voLog.d(TAG, "UIPlayer setIFrameFPS: " + select );
        }
        
        OptionItem itemTimeZoneUTCTime = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_TIMEZONE_UTCTIME_ID.getValue());
        if (null != itemTimeZoneUTCTime )
        {
            if( itemTimeZoneUTCTime.getSelect() == 1 )
            {
                m_osmpControl.setPreference( VO_OSMP_PREF_TIMEZONE_UTCTIME );
                voLog.d(TAG, "UIPlayer setTimeZoneUTCTime: TRUE" );
            }
            else
            {
                m_osmpControl.setPreference( VO_OSMP_PREF_NO_TIMEZONE_UTCTIME );
                voLog.d(TAG, "UIPlayer setTimeZoneUTCTime: FALSE" );
            }
        }


 	    OptionItem itemCardboardVR = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_CARDBOARD_STYLE_ID.getValue());
 	    if (null != itemCardboardVR )
 	    {
 	        if( itemCardboardVR.getSelect() == 1 )
 	        {
 	            m_osmpControl.setPreference( VO_OSMP_PREF_CARD_BOARD_VR_STYLE );
 	            voLog.d(TAG, "UIPlayer setCardboardVR: TRUE" );
 	        }
 	        else
 	        {
 	            m_osmpControl.setPreference( VO_OSMP_PREF_CARD_BOARD_NORMAL_STYLE );
 	            voLog.d(TAG, "UIPlayer setCardboardVR: FALSE" );
 	        }
 	    }
 	   
 	    // A new time listener object is installed on each update while the option is non-zero;
 	    // otherwise the listener is set to null.
 	    OptionItem itemTimeListener = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_PLAYER_TIME_LISTENER_ID.getValue());
 	    if(null != itemTimeListener && itemTimeListener.getSelect() != 0)
 	    {
 	        VOCommonPlayerTimeListenerImpl timeListenerImpl = new VOCommonPlayerTimeListenerImpl();
 	        m_osmpControl.setTimeListener(timeListenerImpl);
 	        voLog.d(TAG, "UIPlayer setTimeListener");
 	    }else{
 	        m_osmpControl.setTimeListener(null);
 	        voLog.d(TAG, "UIPlayer setTimeListener(null)");
 	    }
        
        OptionItem itemEnablePrepareContent = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_PREPARE_CONTENT.getValue());
        OptionItem itemPreparedURLList = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_PREPARE_CONTENT_LIST.getValue());
        // Each update rebuilds the prepared list from the option text and resets the index to 0.
        // Because start() applies options before opening, every start begins the list from its
        // first entry.
        if (null != itemEnablePrepareContent && itemEnablePrepareContent.getSelect() != 0 && itemPreparedURLList != null) {
        	String preparedURLStr = itemPreparedURLList.getValueListItem(0).getText();
        	voLog.i(TAG, "Prepared url list: "+ preparedURLStr);
        	m_prepareURLList = preparedURLStr.split(";");
        	m_prepareURLIndex = 0;
        }else{
        	m_prepareURLList = null;
        }
        
        OptionItem itemRequestAudioFocus = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_REQUEST_AUDIOFOCUS.getValue());
        if (null != itemRequestAudioFocus) {
    	    // Audio focus management is on only for a selection of exactly 1.
    	    voLog.i(TAG, "Enable Audio Focus Requesting: " + itemRequestAudioFocus.getSelect());
    	    m_osmpControl.enableAudioFocusManagement(itemRequestAudioFocus.getSelect() == 1);
        }
    }

    /**
     * Runs from start() and applies the settings groups in a fixed order. Only the post-processing
     * result can stop the sequence or change the returned code; the other groups' results are not
     * checked. With no player, nothing is applied and success is still returned.
     */
    private VOOSMPType.VO_OSMP_RETURN_CODE updatePlayerOption() {
        VOOSMPType.VO_OSMP_RETURN_CODE retCode = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        voLog.i(TAG, "UIPlayer updatePlayerOption()");
        if (null != m_sdkPlayer) {
            updateMiscSettings();
            updateFrameworkSettings();
            updateBitrateAdaptionSettings();
            updatePlaybackControlSettings();
            // The common subtitle items run before the style items, which reset all subtitle
            // parameters before applying the enabled style groups.
            updateSubtitleCommonItems();
            updateSubtitleSettingItems();
            updateHTTPSettings();
            updateRTSPSettings();
            updateAnalyticsSettings();
            updateVideo360Settings();
            retCode = updatePostprocessingSettings();
            if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != retCode) {
                return retCode;
            }
        } else {
            voLog.e(TAG, "SDK player is null");
        }

        return retCode;
    }

    /**
     * Applies audio effect and video post-processing options. A failure from the SEI step returns
     * at once, skipping the low-resolution, night vision and audio feature steps; otherwise the
     * result of the final audio feature commit is returned.
     */
    private VOOSMPType.VO_OSMP_RETURN_CODE updatePostprocessingSettings() {
        VOOSMPType.VO_OSMP_RETURN_CODE retCode = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

        OptionItem itemDolby = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_ID.getValue());
        if (null != itemDolby) {
            boolean enableAudioEffect = (itemDolby.getSelect() == 1);
            m_osmpConfiguration.enableAudioEffect(enableAudioEffect);
            // Enabling the effect also fixes the endpoint type to headphone; disabling leaves the
            // endpoint as it was.
            if(enableAudioEffect){
                m_osmpConfiguration.setAudioEffectEndpointType( VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE.VO_OSMP_AUDIO_EFFECT_ENDPOINT_HEADPHONE );
            }
            voLog.d(TAG, "UIPlayer enableAudioEffect:" + enableAudioEffect);
        }
        
        OptionItem itemSei = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLESEIPOSIPROCESSVIDEO_ID.getValue());
        if (null != itemSei) {
            boolean enableSEI = (itemSei.getSelect() == 1);
            voLog.d(TAG, "UIPlayer enableSEIPostProcessVideo:" + enableSEI);
            
            retCode = m_osmpConfiguration.enableSEIPostProcessVideo( enableSEI );
            if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != retCode) {
                return retCode;
            }
        }
        
        OptionItem itemPostprocessingLowRes = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_POST_PROCESS_LOW_RES_ID.getValue());
        if (null != itemPostprocessingLowRes) 
        {
        	if ( 1 == itemPostprocessingLowRes.getSelect() )
        	{
        		m_osmpControl.setPreference( VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_ON );
        		voLog.d( TAG, "UIPlayer enableLowResolution: ON" );
        	}
        	else
        	{
        		m_osmpControl.setPreference( VO_OSMP_PREF_SEI_POST_PROCESS_LOW_RES_ENHANCEMENT_OFF );
        		voLog.d( TAG, "UIPlayer enableLowResolution: OFF" );
        	}
        }
        
        OptionItem itemNightVision = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_ADAPTIVE_NIGHT_VISION.getValue());
        if (null != itemNightVision) {
            if (1 == itemNightVision.getSelect()) {
                // A license failure on enabling night vision is only logged; it does not change
                // the code this method returns.
                VOOSMPType.VO_OSMP_RETURN_CODE nightVisionRet = m_osmpControl.setPreference( VO_OSMP_PREF_ADAPTIVE_NIGHT_VISION_ON );
                voLog.d(TAG, "UIPlayer enableAdaptiveNightVision: ON");
                
                if (VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_LICENSE_FAIL == nightVisionRet) {
                    voLog.w(TAG, "enableAdaptiveNightVision: ON license check fail, retCode:" + nightVisionRet);
                }
            } else {
                m_osmpControl.setPreference( VO_OSMP_PREF_ADAPTIVE_NIGHT_VISION_OFF );
                voLog.d(TAG, "UIPlayer enableAdaptiveNightVision: OFF");
            }
        }
        
        OptionItem itemNightVisionDemoMode = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_NIGHT_VISION_DEMO_MODE.getValue());
        if (null != itemNightVisionDemoMode) {
            if (1 == itemNightVisionDemoMode.getSelect()) {
                m_osmpControl.setPreference( VO_OSMP_PREF_NIGHT_VISION_DEMO_MODE_ON );
                voLog.d(TAG, "UIPlayer enableNightVisionDemoMode: ON");
            } else {
                m_osmpControl.setPreference( VO_OSMP_PREF_NIGHT_VISION_DEMO_MODE_OFF );
                voLog.d(TAG, "UIPlayer enableNightVisionDemoMode: OFF");
            }
        }

        OptionItem itemDolbyFeatures = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_DOLBY_FEATURES.getValue());
        if (null != itemDolbyFeatures) {
            if (itemDolbyFeatures.getSelect() == 1) {
                voLog.d(TAG,"UIPlayer dolbyFeatures: Enable");
                // One features object is filled from several options and committed once at the
                // end; a sub-option whose item is missing leaves that field at the object's own
                // default.
                VOOSMPAudioDolbyFeatures dolbyFeatures = new VOOSMPAudioDolbyFeatures();

                OptionItem itemDolbyFeaturesEndPoint = m_appBehavior
                        .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_ENDPOINT.getValue());
                if (null != itemDolbyFeaturesEndPoint) {
                    // Selection 1 selects the speaker endpoint and 2 the headphone endpoint; any
                    // other value leaves the endpoint unset.
                    int endPointValue = itemDolbyFeaturesEndPoint.getSelect();
                    if (endPointValue == 1) {
                        dolbyFeatures.setEndPoint(VOOSMPAudioDolbyFeatures.VOOSMPDolbyEndPoint.STEREO_SPEAKER);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesEndPoint: speaker");
                    } else if (endPointValue == 2) {
                        dolbyFeatures.setEndPoint(VOOSMPAudioDolbyFeatures.VOOSMPDolbyEndPoint.STEREO_HEADPHONE);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesEndPoint: headphone");
                    }
                }

                OptionItem itemDolbyFeaturesPostprocessing = m_appBehavior
                        .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_POSTPROCESSING.getValue());
                if (null != itemDolbyFeaturesPostprocessing) {
                    if (itemDolbyFeaturesPostprocessing.getSelect() == 1) {
                        dolbyFeatures.setPostprocessing(true);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesPostprocessing: ON");

                        OptionItem itemDolbyFeaturesDialogueEnhancement = m_appBehavior.getOptionItemByID(
                                AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_DIALOGUE_ENHANCEMENT.getValue());
                        if (null != itemDolbyFeaturesDialogueEnhancement) {
                            int level = itemDolbyFeaturesDialogueEnhancement.getValueListItem(0).getValue().intValue();
                            // Only levels 0 to 12 are applied; a value such as 15 is logged as
                            // invalid and left out.
                            if(level >= 0 && level <= 12) {
                                dolbyFeatures.setDialogueEnhancementLevel(level);
                                voLog.d(TAG, "UIPlayer dolbyFeaturesDialogueEnhancement level: " + level);
                            } else {
                                voLog.d(TAG, "UIPlayer dolbyFeaturesDialogueEnhancement level(invalid): " + level);
                            }
                        }
                    } else {
                        dolbyFeatures.setPostprocessing(false);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesPostprocessing: OFF");
                    }
                }

                OptionItem itemDualDecoding = m_appBehavior
                        .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_DUAL_DECODING_MIXING.getValue());
                if (null != itemDualDecoding) {
                    if (itemDualDecoding.getSelect() == 1) {
                        dolbyFeatures.setDualDecodingAndMixing(true);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesDualDecode: Dual Decoding and Mixing");

                        OptionItem itemDolbyFeaturesMixingBalance = m_appBehavior
                                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_MIXING_BALANCE.getValue());
                        if (null != itemDolbyFeaturesMixingBalance) {
                            int mixingBalance = itemDolbyFeaturesMixingBalance.getValueListItem(0).getValue().intValue();
                            // Mixing balance must lie in -32..32; values outside that range are
                            // logged and left out.
                            if(mixingBalance >= -32 && mixingBalance <= 32) {
                                dolbyFeatures.setMixingBalance(mixingBalance);
                                voLog.d(TAG, "UIPlayer dolbyFeaturesMixingBalance: " + mixingBalance);
                            } else {
                                voLog.d(TAG, "UIPlayer dolbyFeaturesMixingBalance (invalid): " + mixingBalance);
                            }
                        }
                    } else {
                        dolbyFeatures.setDualDecodingAndMixing(false);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesDualDecode: Decode main only");
                    }
                }

                OptionItem itemDolbyFeaturesInputMode = m_appBehavior
                        .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_INPUTMODE.getValue());
                if (null != itemDolbyFeaturesInputMode) {
                    if (itemDolbyFeaturesInputMode.getSelect() == 1) {
                        dolbyFeatures.setInputMode(VOOSMPAudioDolbyFeatures.VOOSMPDolbyInputMode.DUAL);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesInputmode: DualInput");
                    } else {
                        dolbyFeatures.setInputMode(VOOSMPAudioDolbyFeatures.VOOSMPDolbyInputMode.SINGLE);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesInputmode: SingleInput");
                    }
                }

                OptionItem itemDolbyFeaturesAudioProgram = m_appBehavior
                        .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_AUDIO_PROGRAM.getValue());
                if (null != itemDolbyFeaturesAudioProgram) {
                    // Selection 0 is only logged, 1 to 3 map to program enum values, and anything
                    // higher is ignored without a log.
                    int audioProgram = itemDolbyFeaturesAudioProgram.getSelect();
                    if (audioProgram == 0) {
                        voLog.d(TAG, "UIPlayer dolbyFeaturesAudioProgram 0 (disable)");
                    } else if (audioProgram >= 1 && audioProgram <= 3) {
                        dolbyFeatures.setProgram(VOOSMPAudioDolbyFeatures.VOOSMPDolbyProgram.valueOf(audioProgram));
                        voLog.d(TAG, "UIPlayer dolbyFeaturesAudioProgram: " + audioProgram);
                    }
                }

                OptionItem itemDolbyFeaturesJoc = m_appBehavior
                        .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOLBY_FEATURES_ENABLE_JOC.getValue());
                if (null != itemDolbyFeaturesJoc) {
                    if (itemDolbyFeaturesJoc.getSelect() == 1) {
                        dolbyFeatures.setEnableJOC(true);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesJoc: enable");
                    } else {
                        dolbyFeatures.setEnableJOC(false);
                        voLog.d(TAG, "UIPlayer dolbyFeaturesJoc: disable");
                    }
                }
                // Commit changes.
                retCode = m_osmpConfiguration.setAudioDolbyFeatures(dolbyFeatures);
            } else {
                voLog.d(TAG, "UIPlayer dolbyFeatures: Disable");
            }
        }

        return retCode;
    }

    private void updateRTSPSettings() {
        OptionItem itemRTSP = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_RTSP_ID.getValue());
        if (null != itemRTSP) {
            // The selected index maps straight to an RTSP connection type.
            VO_OSMP_RTSP_CONNECTION_TYPE type = VO_OSMP_RTSP_CONNECTION_TYPE.valueOf(itemRTSP.getSelect());
            m_osmpRTSP.setRTSPConnectionType(type);
            voLog.d(TAG, "UIPlayer setRTSPConnectionType:" + type);
        }

        OptionItem itemRtspLowLatency = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLELOWLATENCYVIDEO_ID.getValue());
        if (null != itemRtspLowLatency) {
            boolean enableLowLatency = (itemRtspLowLatency.getSelect() == 1);
            m_osmpConfiguration.enableLowLatencyVideo(enableLowLatency);
            voLog.d(TAG, "UIPlayer enableLowLatencyVideo:" + enableLowLatency);
        }

        OptionItem itemRTSPOverHTTPPort = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPHTTPPORT_ID.getValue());
        if (null != itemRTSPOverHTTPPort) {
            // The custom port is set only when RTSP over HTTP is on and the port item exists.
            if (itemRTSPOverHTTPPort.getSelect() == 1) {
                m_osmpRTSP.enableRTSPOverHTTP(true);
                voLog.d(TAG, "UIPlayer enableRTSPOverHTTP:true");

                OptionItem itemRTSPPort = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPHTTPPORT_ID.getValue());
                if (null != itemRTSPPort) {
                    int rtspOverHTTPPort = itemRTSPPort.getValueListItem(0).getValue().intValue();
                    m_osmpRTSP.setRTSPOverHTTPConnectionPort(rtspOverHTTPPort);
                    voLog.d(TAG, "UIPlayer setRTSPOverHTTPConnectionPort:" + rtspOverHTTPPort);
                }
            } else {
                m_osmpRTSP.enableRTSPOverHTTP(false);
                voLog.d(TAG, "UIPlayer enableRTSPOverHTTP:false");
            }
        }

        // The socket error count and the connection timeout are applied only when their switches
        // are 1; a switch at 0 leaves the earlier value in place.
        OptionItem itemRTSPSocketError = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPSOCKETERROR_ID.getValue());
        if (null != itemRTSPSocketError) {
            if (itemRTSPSocketError.getSelect() == 1) {
                OptionItem itemRTSPSocketErrorCount = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPSOCKETERROR_ID.getValue());
                if (null != itemRTSPSocketErrorCount) {
                    int errCount = itemRTSPSocketErrorCount.getValueListItem(0).getValue().intValue();
                    m_osmpRTSP.setRTSPMaxSocketErrorCount(errCount);
                    voLog.d(TAG, "UIPlayer setRTSPMaxSocketErrorCount:" + errCount);
                }
            }
        }

        OptionItem itemRTSPConnectionTimeout = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLERTSPCONNECTIONTIMEOUT_ID.getValue());
        if (null != itemRTSPConnectionTimeout) {
            if (itemRTSPConnectionTimeout.getSelect() == 1) {
                OptionItem itemRTSPTimeout = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETRTSPCONNECTIONTIMEOUT_ID.getValue());
                if (null != itemRTSPTimeout) {
                    int timeout = itemRTSPTimeout.getValueListItem(0).getValue().intValue();
                    m_osmpRTSP.setRTSPConnectionTimeout(timeout);
                    voLog.d(TAG, "UIPlayer setRTSPConnectionTimeout:" + timeout);
                }
            }
        }
    }

    /**
     * Applies subtitle on/off, event-or-render mode, external subtitle path and preferred subtitle
     * languages.
     */
    private void updateSubtitleCommonItems() {
        voLog.d(TAG, "UIPlayer updateSubtitleCommonItems().");
        OptionItem itemSubtitle = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SUBTITLE_ID.getValue());
        if (null != itemSubtitle) {
            boolean enableSubtitle = (itemSubtitle.getSelect() == 1);
            m_osmpSubtitle.enableSubtitle(enableSubtitle);
            voLog.d(TAG, "UIPlayer enableSubtitle: " + enableSubtitle);
        }
        
        OptionItem itemSubtitleToEvent = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SDKPREFERENCE_SUBTITLE_TO_EVENT_ID.getValue());
        if(null != itemSubtitleToEvent){
            if (itemSubtitleToEvent.getSelect() == 1) {
                m_osmpControl.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_SUBTITLE_TO_EVENT);
                voLog.i(TAG, "UIPlayer enable subtitle to be sent by event but not rendered");
            }else{
                m_osmpControl.setPreference(VOOSMPType.VO_OSMP_PREFERENCE.VO_OSMP_PREF_SUBTITLE_TO_DISPLAY);
                voLog.i(TAG, "UIPlayer enable subtitle to be rendered normally");
            }
            
            
        }
        
        OptionItem itemSubtitleURL = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SUBTITLEURL_ID.getValue());
        if (null != itemSubtitleURL) {
        	// The external subtitle path comes only from shared preferences, with "0" as the
        	// default, which setSubtitleUrl rejects because it has no dot.
        	String subtitleUrl = m_spMain.getString(String.valueOf(itemSubtitleURL.getId()), "0");

        	setSubtitleUrl(subtitleUrl);
        }
        
        OptionItem itemEnableDefaultSubtitleLanguage = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEDEFAULTSUBTITLELANGUAGE_ID.getValue());
        if (null != itemEnableDefaultSubtitleLanguage) {
			if (itemEnableDefaultSubtitleLanguage.getSelect() == 1) {
				OptionItem itemSetDefaultSubtitleLanguage = m_appBehavior
						.getOptionItemByID(
								AppBehaviorManagerImpl.OPTION_ID.OPTION_SETDEFAULTSUBTITLELANGUAGE_ID
										.getValue());
				if (null != itemSetDefaultSubtitleLanguage) {
					String languageStr = itemSetDefaultSubtitleLanguage
							.getValueListItem(0).getText();
					String[] languageList = languageStr.split("\\;");
					// The preferred subtitle languages go to the asset helper of the player
					// returned by CommonFunc.getUIPlayer(), not through m_osmpAsset.
					CommonFunc.getUIPlayer().getAssetHelper()
							.setPreferredSubtitleLanguage(languageList);
					voLog.d(TAG, "UIPlayer setPreferredSubtitleLanguage:"
							+ Arrays.toString(languageList));
				}
			}
		}
        
    }

    /**
     * Public so the UI can re-apply subtitle style on its own. Parameters are reset first, then
     * each enabled style group is applied, so any group that is off falls back to the reset
     * values.
     */
    public void updateSubtitleSettingItems() {
        voLog.d(TAG, "UIPlayer updateSubtitleSettingItems().");
        
        m_osmpSubtitle.resetSubtitleParameter();
        OptionItem itemSubtitleSetting = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SUBTITLESETTINGS_ID.getValue());
        if (null == itemSubtitleSetting) {
            voLog.d(TAG, "UIPlayer resetSubtitleParameter.");
            return;
        }
            
        if (itemSubtitleSetting.getSelect() == 1) {
            // font position
            OptionItem itemFontPosition = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTPOSITION_ID.getValue());
            if (null != itemFontPosition) {
                if (itemFontPosition.getSelect() == 1) {
                	// All four edges come from stored preference text; if any one of them parses
                	// to -1, the bounding box is left unset.
                	int topPercent = getOptionItemIntValue(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTTOPPOSITION_ID );
                    int leftPercent = getOptionItemIntValue( AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTLEFTPOSITION_ID );
                    int bottomPercent = getOptionItemIntValue( AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTBOTTOMPOSITION_ID );
                    int rightPercent = getOptionItemIntValue( AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTRIGHTPOSITION_ID );

                    if (-1 != topPercent && -1 != leftPercent && -1 != bottomPercent && -1 != rightPercent) {
                        m_osmpSubtitle.setSubtitleBoundingBox(topPercent, leftPercent, bottomPercent, rightPercent);
                        voLog.d(TAG, "UIPlayer setSubtitleFontPosition," + "topPercent: " + topPercent + " ," +
                                "leftPercent: " + leftPercent + " ," +
                                "bottomPercent: " + bottomPercent + " ," + "rightPercent: " + rightPercent);
                    }
                }
            }

            // font trim
            OptionItem itemEnableFontTrim = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_ENABLEFONTTRIM_ID.getValue());
            if (null != itemEnableFontTrim) {
                if (itemEnableFontTrim.getSelect() == 1) {
                    OptionItem itemSetFontTrm = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTTRIM_ID.getValue());
                    // The selection is used as an index into the value list, and an empty trim
                    // text is replaced by a single space before it is passed on.
                    int value = itemSetFontTrm.getSelect();
                    String trimStr = itemSetFontTrm.getValueListItem(value).getText();
                    if (trimStr.isEmpty()){	trimStr = " ";}
                    m_osmpSubtitle.setSubtitleTrim(trimStr);
                    voLog.d(TAG, "UIPlayer setSubtitleTrim: " + trimStr);
                }
            }
            
            OptionItem itemEnableAuotAdjustment = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_ENABLEAUTOADJUSTMENT.getValue());
            if (null != itemEnableAuotAdjustment) 
            {
            	m_osmpSubtitle.enableSubtitleAutoAdjustment(itemEnableAuotAdjustment.getSelect() == 1);
                voLog.d(TAG, "UIPlayer enableSubtitleAutoAdjustment: "+ (itemEnableAuotAdjustment.getSelect() == 1));
            }
            
            // font Gravity
            OptionItem itemFontGravity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTGRAVITY_ID.getValue());
            if (null != itemFontGravity) {
                if (itemFontGravity.getSelect() == 1) 
                {
                	// Horizontal and vertical positions are the selected indexes of their options,
                	// mapped through their enum valueOf methods.
                	VO_OSMP_HORIZONTAL horizontalPosition = VO_OSMP_HORIZONTAL.valueOf( m_appBehavior.getOptionItemByID(
                			AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTHORIZONTALPOSITION_ID.getValue()).getSelect() );
                    VO_OSMP_VERTICAL verticalPosition = VO_OSMP_VERTICAL.valueOf(m_appBehavior.getOptionItemByID(
                    		AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTVERTICALPOSITION_ID.getValue()).getSelect());
                    
                    m_osmpSubtitle.setSubtitleGravity( horizontalPosition, verticalPosition );
                    voLog.d(TAG, "UIPlayer setSubtitleGravity,"+ "horizontal position is :" + horizontalPosition+ " ,"+
                                 "vertical position is : " + verticalPosition);
                }
            }

            // font size scale
            OptionItem itemFontSize = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTSIZE_ID.getValue());
            if (null != itemFontSize) {
                if (itemFontSize.getSelect() == 1) {
                    OptionItem itemSetFontSize = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTSIZE_ID.getValue());
                    // Stored text overrides the first option value; text that does not parse is
                    // logged and the scale is left unset. The image scale and the opacity blocks
                    // below follow the same pattern.
                    String text = m_spMain.getString(String.valueOf(itemSetFontSize.getId()), String.valueOf(itemSetFontSize.getValueListItem(0).getValue()));
                    try {
                        int scale = Integer.parseInt(text);
                        m_osmpSubtitle.setSubtitleFontSizeScale(scale);
                        voLog.d(TAG, "UIPlayer setSubtitleFontSizeScale: " + scale);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // image size scale
            OptionItem itemImageSize = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_IMAGESIZE_ID.getValue());
            if (null != itemImageSize) {
                if (itemImageSize.getSelect() == 1) {
                    OptionItem itemSetImageSize = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETIMAGESIZE_ID.getValue());
                    String text = m_spMain.getString(String.valueOf(itemSetImageSize.getId()), String.valueOf(itemSetImageSize.getValueListItem(0).getValue()));
                    try {
                        int scale = Integer.parseInt(text);
                        m_osmpSubtitle.setSubtitleImageSizeScale(scale);
                        voLog.d(TAG, "UIPlayer setSubtitleImageSizeScale: " + scale);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // font color opacity
            OptionItem itemFontOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTCOLOROPACITY_ID.getValue());
            if (null != itemFontOpacity) {
                if (itemFontOpacity.getSelect() == 1) {
                    OptionItem itemSetFontOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTCOLOROPACITY_ID.getValue());
                    String text = m_spMain.getString(String.valueOf(itemSetFontOpacity.getId()), String.valueOf(itemSetFontOpacity.getValueListItem(0).getValue()));
                    try {
                        int opacity = Integer.parseInt(text);
                        m_osmpSubtitle.setSubtitleFontOpacity(opacity);
                        voLog.d(TAG, "UIPlayer setSubtitleFontOpacity: "+ opacity);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // font color
            OptionItem itemFontColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_COLORLIST_ID.getValue());
            if (null != itemFontColor) {
                if (itemFontColor.getSelect() == 1) {
                    OptionItem itemSetFontColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETCOLORLIST_ID.getValue());
                    // Colors are parsed from stored text whose default is the selected index as a
                    // string, so an unedited option passes its selection index as the color value.
                    int color = Integer.parseInt(m_spMain.getString(String.valueOf(itemSetFontColor.getId()), String.valueOf(itemSetFontColor.getSelect())));
                    m_osmpSubtitle.setSubtitleFontColor(color);
                    voLog.d(TAG, "UIPlayer setSubtitleFontColor: "+ color);
                }
            }

            // font background color opacity
            OptionItem itemFontBgOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_BGCOLOROPACITY_ID.getValue());
            if (null != itemFontBgOpacity) {
                if (itemFontBgOpacity.getSelect() == 1) {
                    OptionItem itemSetFontBgOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETBGCOLOROPACITY_ID.getValue());
                    String text = m_spMain.getString(String.valueOf(itemSetFontBgOpacity.getId()), String.valueOf(itemSetFontBgOpacity.getValueListItem(0).getValue()));
                    try {
                        int opacity = Integer.parseInt(text);
                        m_osmpSubtitle.setSubtitleFontBackgroundOpacity(opacity);
                        voLog.d(TAG, "UIPlayer setSubtitleFontBackgroundOpacity: "+ opacity);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // font background color
            OptionItem itemFontBgColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_BGCOLORLIST_ID.getValue());
            if (null != itemFontBgColor) {
                if (itemFontBgColor.getSelect() == 1) {
                    OptionItem itemSetFontBgColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETBGCOLORLIST_ID.getValue());
                    int color = Integer.parseInt(m_spMain.getString(String.valueOf(itemSetFontBgColor.getId()), String.valueOf(itemSetFontBgColor.getSelect())));
                    m_osmpSubtitle.setSubtitleFontBackgroundColor(color);
                    voLog.d(TAG, "UIPlayer setSubtitleFontBackgroundColor: " + color);
                }
            }

            // font edge color opacity
            OptionItem itemFontEdgeOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_EDGECOLOROPACITY_ID.getValue());
            if (null != itemFontEdgeOpacity) {
                if (itemFontEdgeOpacity.getSelect() == 1) {
                    OptionItem itemSetFontEdgeOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETEDGECOLOROPACITY_ID.getValue());
                    String text = m_spMain.getString(String.valueOf(itemSetFontEdgeOpacity.getId()), String.valueOf(itemSetFontEdgeOpacity.getValueListItem(0).getValue()));
                    try {
                        int opacity = Integer.parseInt(text);
                        m_osmpSubtitle.setSubtitleFontEdgeOpacity(opacity);
                        voLog.d(TAG, "UIPlayer setSubtitleFontEdgeOpacity: " + opacity);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // font edge color
            OptionItem itemFontEdgeColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_EDGECOLORLIST_ID.getValue());
            if (null != itemFontEdgeColor) {
                if (itemFontEdgeColor.getSelect() == 1) {
                    OptionItem itemSetFontEdgeColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETEDGECOLORLIST_ID.getValue());
                    int color = Integer.parseInt(m_spMain.getString(String.valueOf(itemSetFontEdgeColor.getId()), String.valueOf(itemSetFontEdgeColor.getSelect())));
                    m_osmpSubtitle.setSubtitleFontEdgeColor(color);
                    voLog.d(TAG, "UIPlayer setSubtitleFontEdgeColor: " + color);
                }
            }

            // font edge type
            OptionItem itemFontEdgeType = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_EDGETYPELIST_ID.getValue());
            if (null != itemFontEdgeType) {
                if (itemFontEdgeType.getSelect() == 1) {
                    OptionItem itemSetFontEdgeType = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETEDGETYPELIST_ID.getValue());
                    // The edge type follows the same stored-or-selected-index rule as the colors.
                    String type = m_spMain.getString(String.valueOf(itemSetFontEdgeType.getId()), String.valueOf(itemSetFontEdgeType.getSelect()));
                    m_osmpSubtitle.setSubtitleFontEdgeType(Integer.parseInt(type));
                    voLog.d(TAG, "UIPlayer setSubtitleFontEdgeType: " + type);
                }
            }

            // font name
            OptionItem itemFontName = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_FONTLIST_ID.getValue());
            if (null != itemFontName) {
                if (itemFontName.getSelect() == 1) {
                    OptionItem itemSetFontName = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETFONTLIST_ID.getValue());
                    int value = itemSetFontName.getSelect();
                    // The font name is the title of the selected value item, not its text.
                    String fontName = itemSetFontName.getValueListItem(value).getTitle();
                    m_osmpSubtitle.setSubtitleFontName(fontName);
                    voLog.d(TAG, "UIPlayer setSubtitleFontName: " + fontName);
                }
            }

            // window background opacity
            OptionItem itemWinBgOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_WINBGCOLOROPACITY_ID.getValue());
            if (null != itemWinBgOpacity) {
                if (itemWinBgOpacity.getSelect() == 1) {
                    OptionItem itemSetWinBgOpacity = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETWINBGCOLOROPACITY_ID.getValue());
                    String text = m_spMain.getString(String.valueOf(itemSetWinBgOpacity.getId()), String.valueOf(itemSetWinBgOpacity.getValueListItem(0).getValue()));
                    try {
                        int opacity = Integer.parseInt(text);
                        m_osmpSubtitle.setSubtitleWindowBackgroundOpacity(opacity);
                        voLog.d(TAG, "UIPlayer setSubtitleWindowBackgroundOpacity: " + opacity);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }

            // window background color
            OptionItem itemWinBgColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_WINBGCOLORLIST_ID.getValue());
            if (null != itemWinBgColor) {
                if (itemWinBgColor.getSelect() == 1) {
                    OptionItem itemSetWinBgColor = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETWINBGCOLORLIST_ID.getValue());
                    int color = Integer.parseInt(m_spMain.getString(String.valueOf(itemSetWinBgColor.getId()), String.valueOf(itemSetWinBgColor.getSelect())));
                    m_osmpSubtitle.setSubtitleWindowBackgroundColor(color);
                    voLog.d(TAG, "UIPlayer setSubtitleWindowBackgroundColor: " + color);
                }
            }

            // underline
            OptionItem itemUnderline = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_UNDERLINEFONT_ID.getValue());
            if (null != itemUnderline) {
                if (itemUnderline.getSelect() == 1) {
                    OptionItem itemSetUnderline = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETUNDERLINEFONT_ID.getValue());
                    // The boolean preference defaults to whether the item's selection is 1; bold
                    // and italic below use the same rule.
                    boolean enable = m_spMain.getBoolean(String.valueOf(itemSetUnderline.getId()), itemSetUnderline.getSelect() == 1);
                    m_osmpSubtitle.setSubtitleFontUnderline(enable);
                    voLog.d(TAG, "UIPlayer setSubtitleFontUnderline: " + enable);
                }
            }

            // bold
            OptionItem itemBold = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_BOLDFONT_ID.getValue());
            if (null != itemBold) {
                if (itemBold.getSelect() == 1) {
                    OptionItem itemSetBold = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETBOLDFONT_ID.getValue());
                    boolean enable = m_spMain.getBoolean(String.valueOf(itemSetBold.getId()), itemSetBold.getSelect() == 1);
                    m_osmpSubtitle.setSubtitleFontBold(enable);
                    voLog.d(TAG, "UIPlayer setSubtitleFontBold: " + enable);
                }
            }

            // italic
            OptionItem itemItalic = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_ITALICFONT_ID.getValue());
            if (null != itemItalic) {
                if (itemItalic.getSelect() == 1) {
                    OptionItem itemSetItalic = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ST_SETITALICFONT_ID.getValue());
                    boolean enable = m_spMain.getBoolean(String.valueOf(itemSetItalic.getId()), itemSetItalic.getSelect() == 1);
                    m_osmpSubtitle.setSubtitleFontItalic(enable);
                    voLog.d(TAG, "UIPlayer setSubtitleFontItalic: " + enable);
                }
            }
        } else {
            voLog.d(TAG, "UIPlayer resetSubtitleParameter.");
        }
    }
    
    private void updateVideo360Settings(){

    }
    
    /**
     * Stores the context before anything else because showTextToast uses it. A non-empty
     * DOWNLOADING_URL preference is treated as an unfinished download: the user is told once and
     * the preference is cleared so the message does not repeat.
     */
    public UIPlayer(Context appContext) {
        voLog.d(TAG, "Create new instance of UIPlayer.");
        m_context = appContext;
        m_spMain = PreferenceManager.getDefaultSharedPreferences(appContext);

        String downloadingURL = CommonFunc.getStringPreferenceValue("DOWNLOADING_URL");
        if (!downloadingURL.isEmpty()) {
            showTextToast("The previous download didn't stop normally, please re-download: " + downloadingURL);
            CommonFunc.saveStringPreferenceValue("DOWNLOADING_URL", "");
        }
    }

    /**
     * Opens url asynchronously, so playback starts later in the open-finished callback. A non-null
     * subtitle path is applied first, client DVR is set after open, and then the list entry at the
     * current index is prepared with a freshly filled open parameter.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE callPlayerOpen(String url, String subtitlePath) {
        if(null != subtitlePath) {
            setSubtitleUrl(subtitlePath);
        }

        TimeCal.printStartTime(API_TIME_TYPE.OPEN_TIME);
        VOOSMPType.VO_OSMP_SRC_FLAG openFlag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
        voLog.d(TAG, "UIPlayer open sync/async : " + openFlag);
        VOOSMPType.VO_OSMP_SRC_FORMAT formatFlag = getPlayerSourceFormat();
        voLog.d(TAG, "UIPlayer open source format : " + formatFlag);

        // createPlayerOpenParam returns the shared m_openParam after refreshing it, so the prepare
        // call further down updates the same object.
        VOOSMPOpenParam openParam = createPlayerOpenParam();

        VOOSMPType.VO_OSMP_RETURN_CODE code = m_sdkPlayer.open(url, openFlag, formatFlag, openParam);
        TimeCal.printUsingTime(API_TIME_TYPE.OPEN_TIME);
        voLog.i(TAG, "The open url is : " + url);

        setupClientDVR();
        
        if(m_prepareURLList != null && m_prepareURLIndex < m_prepareURLList.length){
        	VOOSMPType.VO_OSMP_RETURN_CODE prepareRet = m_sdkPlayer.prepare(m_prepareURLList[m_prepareURLIndex],createPlayerOpenParam());
        	voLog.i(TAG, "Prepare source: "+ m_prepareURLList[m_prepareURLIndex] + ", return code is: "+ prepareRet);
        }
        // The index advances on every call, with or without a list, which the completion handler
        // relies on when it reads index-1.
        m_prepareURLIndex++;
        return code;
    }

    //
    // se clear selection function
    //
    public VOOSMPType.VO_OSMP_RETURN_CODE clearSelection() {
        // Returns VO_OSMP_ERR_IMPLEMENT when no player has been created; otherwise the asset
        // interface's result.
        if (null == m_osmpAsset) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        }

        return m_osmpAsset.clearSelection();
    }

    //
    //  se commit selection function
    //
    public VOOSMPType.VO_OSMP_RETURN_CODE commitSelection() {
        VOOSMPType.VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if (null != m_osmpAsset) {
            // The seek timer is reset before the commit is timed, so a pending seek measurement
            // does not run across the selection change.
            TimeCal.resetStartTime(API_TIME_TYPE.SEEK_TIME);
            TimeCal.printStartTime(API_TIME_TYPE.COMMIT_SELECTION);
            ret = m_osmpAsset.commitSelection();
            TimeCal.printUsingTime(API_TIME_TYPE.COMMIT_SELECTION);
        }
        return ret;
    }

    /**
     * Reuses the current player when its engine type and DRM still match; otherwise FeatureManager
     * tears it down and a new one is built. The method then wires interfaces, the event listener,
     * device capability file, license data, analytics, earphone manager and ad-flow manager, in
     * that order.
     */
    public void createPlayer() {
        voLog.d(TAG, "In UIPlayer " + this + " createPlayer");
        VOOSMPType.VO_OSMP_PLAYER_ENGINE engineType = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        OptionItem engineItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENGINETYPE_ID.getValue());
        // The selected index becomes the engine type unless it maps to the MAX sentinel, in which
        // case the default engine stays.
        if (null != engineItem && (VOOSMPType.VO_OSMP_PLAYER_ENGINE.valueOf(engineItem.getSelect())) != VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_PLAYER_ENGINE_MAX)  {
            engineType =  VOOSMPType.VO_OSMP_PLAYER_ENGINE.valueOf(engineItem.getSelect());
        }

        voLog.d(TAG, "UIPlayer engine type:" + engineType);

        TimeCal.printStartTime(API_TIME_TYPE.INIT_TIME);

        // For DRM and player type are updated.
        if (m_sdkPlayer != null && (m_sdkPlayer.getPlayerType() != engineType
                || FeatureManager.getInstance(m_context).isDifferentDRM(m_sdkPlayer))) {
            // m_sdkPlayer is tested again right after this, so the next block builds a new player
            // only if this teardown left the field null.
            FeatureManager.getInstance(m_context).destroyPlayer(this);
        }

        if (m_sdkPlayer == null) {
            DRMFactory drmFactory = DRMFactory.getInstance();
            // The first DRM in the factory list is selected before each new player is created.
            int defDRMIndex = 0;
            ((DRMBase) drmFactory.getDRMList().get(defDRMIndex)).select();
            m_sdkPlayer = APPCommonPlayerControlHelper.createPlayer(m_context, engineType);
            if (m_sdkPlayer != null) {
                // The new player gets its configuration from the analytics listener before
                // anything else is set on it.
                m_sdkPlayer.setPlayerConfig(m_analyticsListener.getPlayerConfig(null));
            }
            m_cSpecialFeatures = new CSpecialFeatures(this);
            voLog.d(TAG, "UIPlayer " + this + " create sdk player " + m_sdkPlayer);
        } else {
            //Setup options again
            FeatureManager.getInstance(m_context).setupOptions(m_sdkPlayer, true);
        }

        // Interfaces and the asset helper are updated even when creation failed, so they hold null
        // rather than a stale player before the method bails out.
        setPlayerInterfaces(m_sdkPlayer);
        m_appAssetHelper.setPlayer(m_sdkPlayer);

        if (null == m_sdkPlayer) {
            voLog.e(TAG, "UIPlayer " + this + " create sdk player failed!");
            return;
        }
        TimeCal.printUsingTime(API_TIME_TYPE.INIT_TIME);

        // Callbacks from the player reach m_listenerEvent only from this point on.
        m_osmpControl.setOnEventListener(m_listenerEvent);
        String devicePath = CommonFunc.getUserPath(m_context) + "/cap.xml";
        m_osmpConfiguration.setDeviceCapabilityByFile(devicePath);
        // License data is read from an app asset and handed over as raw bytes.
        byte[] licenseContent = CommonFunc.readAsset(m_context, "voVidDec.dat");
        m_osmpConfiguration.setLicenseContent(licenseContent);

        m_analyticsListener.setPlayer(m_sdkPlayer);
        m_analyticsVoListener.setPlayer(m_sdkPlayer);

        // The earphone manager is created once and kept across player re-creation; it does not
        // receive the UI listener here, so setUIListener should run after createPlayer.
        if(m_earphoneManager == null){
            m_earphoneManager = new APPEarphoneManager(m_context);
        }

        // The ad-flow manager is fetched on each createPlayer and attached to the current player
        // when one exists.
        m_cAdFlowMgr = CommonFunc.getCAdFlowManager();
        if (null != m_cAdFlowMgr) {
            m_cAdFlowMgr.setSDKPlayer(this.m_sdkPlayer);
            voLog.d(TAG, "[CAdFlow] UIPlayer attached m_cAdFlowMgr " + m_cAdFlowMgr + " to sdk player " + m_sdkPlayer );
        } else {
            voLog.d(TAG, "[CAdFlow] m_cAdFlowMgr is null");
        }
    }

    /**
     * Always returns the same cached object after setting the license manager and refreshing
     * decoder type and duration, so a caller holding an earlier result sees the newer values.
     */
    public VOOSMPOpenParam createPlayerOpenParam() {
        if (m_openParam == null) {
            m_openParam = new VOOSMPOpenParam();
        }

        m_openParam.setDrmLicenseManager(FeatureManager.getInstance(m_context).getLicenseManager());
        setupOpenParam(m_openParam);
        return m_openParam;
    }

    /**
     * Player teardown happens only when a control interface exists: analytics listeners are
     * destroyed and detached and the ad-flow manager is detached before the player is destroyed.
     * The earphone manager and the open parameter are cleared even without a player.
     */
    public void destroyPlayer() {
        voLog.d(TAG, "UIPlayer destroyPlayer().");
        if( null != m_osmpControl )
        {
            if( null != m_analyticsListener )
            {
                m_analyticsListener.destroy();
                m_analyticsListener.setPlayer( null );
            }

            if( null != m_analyticsVoListener )
            {
                m_analyticsVoListener.destroy();
                m_analyticsVoListener.setPlayer( null );
            }
            if (null != m_cAdFlowMgr) {
                m_cAdFlowMgr.setSDKPlayer(null);
                m_cAdFlowMgr = null;
                voLog.d(TAG, "[CAdFlow] UIPlayer detach m_cAdFlowMgr, m_cAdFlowMgr detach player");
            }

            voLog.d(TAG, "UIPlayer " + this + " uninit sdk player " + m_sdkPlayer);
            m_osmpControl.destroy();
            m_sdkPlayer = null;

            setPlayerInterfaces(null);
        }
        
        if (m_earphoneManager != null) {
            m_earphoneManager.uninit();
            m_earphoneManager = null;
        }
        m_openParam = null;
    }

    /**
     * Returns VO_OSMP_ERR_IMPLEMENT without a configuration interface; otherwise the player's
     * result.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable) {

        return m_osmpConfiguration != null ? m_osmpConfiguration.enableAudioEffect(enable) :
               VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    /**
     * No null check: this needs a created player.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable) {
        VOOSMPType.VO_OSMP_RETURN_CODE ret = m_sdkPlayer.enableLiveStreamingDVRPosition(enable);
        return ret;
    }
    
    /**
     * Both the player and the subtitle interface must exist, otherwise VO_OSMP_ERR_IMPLEMENT is
     * returned.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE enableSubtitle(boolean enable) {
        if ((m_sdkPlayer == null) || (m_osmpSubtitle == null)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        }

        return m_osmpSubtitle.enableSubtitle(enable);
    } 

    public String get2ndPlayerUrl() {

        String r_URL = null;

        OptionItem itemEnableURL = m_appBehavior
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_2ND_PLAYER_URL_ENADLED_ID.getValue());

        if (null == itemEnableURL)
            return r_URL;

        if (itemEnableURL.getSelect() == 1) {
            voLog.d(TAG, "UIPlayer 2ndPlayer URL is enabled");

            OptionItem itemURL = m_appBehavior
                    .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_2ND_PLAYER_URL_INPUT_ID.getValue());
            if (null == itemURL)
                return r_URL;

            r_URL = m_spMain.getString(String.valueOf(itemURL.getId()),
                    String.valueOf(itemURL.getValueListItem(0).getValue()));

            if ((null == r_URL) || (r_URL.length() <= 5)) {

                r_URL = null;
            }
        } else {
            voLog.d(TAG, "UIPlayer 2ndPlayer URL is disabled");
        }

        return r_URL;
    }

    public APPCommonPlayerAssetHelper getAssetHelper() {
        return m_appAssetHelper;
    }

    public AppBehaviorManager getBehavior() {
        return m_appBehavior;
    }

    public VOCommonPlayer getCommplayer() {
        return m_sdkPlayer;
    }

    public long getCurrentPosition() {
        // Position, left edge, version and right edge all fall back to 0 or an empty string when
        // no player exists.
        return null != m_sdkPlayer && null != m_osmpStatus ? m_osmpStatus.getPosition() : 0L;
    }
    
    public String getDRMUniqueIdentifier() {
    	return m_osmpStatus != null ? this.m_osmpStatus.getDRMUniqueIdentifier() : null;
    }

    public long getLeftPosition() {
        return (null != m_sdkPlayer && null != m_osmpStatus) ? m_osmpStatus.getMinPosition() : 0L;
    }

    /**
     * Returns the stored minimum position text when the NTS option is on; empty text becomes null,
     * and so do a disabled option and a missing item.
     */
    public String getNTSMinPos() {
        String r_percentage = null;

        OptionItem itemEnableNTSURL = m_appBehavior
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_NTS_ENABLED_ID.getValue());

        if (null == itemEnableNTSURL)
            return r_percentage;

        if (itemEnableNTSURL.getSelect() == 1) {
            voLog.d(TAG, "NTS URL is enabled");

            OptionItem itemPercentage = m_appBehavior
                    .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_NTS_MIN_POSITION_ID.getValue());
            if (null == itemPercentage)
                return r_percentage;

            r_percentage = m_spMain.getString(String.valueOf(itemPercentage.getId()),
                    String.valueOf(itemPercentage.getValueListItem(0).getValue()));

            if (r_percentage.isEmpty()) {
                r_percentage = null;
            }
        } else {
            voLog.d(TAG, "UIPlayer NTS URL is disabled");
        }

        return r_percentage;
    }

    /**
     * Same rule as get2ndPlayerUrl, applied to the NTS URL option: five characters or fewer give
     * null.
     */
    public String getNTSUrl() {

        String r_URL = null;

        OptionItem itemEnableNTSURL = m_appBehavior
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_NTS_ENABLED_ID.getValue());

        if (null == itemEnableNTSURL)
            return r_URL;

        if (itemEnableNTSURL.getSelect() == 1) {
            voLog.d(TAG, "NTS URL is enabled");

            OptionItem itemURL = m_appBehavior
                    .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_NTS_URL_ID.getValue());
            if (null == itemURL)
                return r_URL;

            r_URL = m_spMain.getString(String.valueOf(itemURL.getId()),
                    String.valueOf(itemURL.getValueListItem(0).getValue()));

            if ((null == r_URL) || (r_URL.length() <= 5)) {

                r_URL = null;
            }
        } else {
            voLog.d(TAG, "UIPlayer NTS URL is disabled");
        }

        return r_URL;
    }

    public long getPTSPosition() {
        // No null check: this needs a created player; getUTCPosition has the same requirement.
        return m_sdkPlayer.getPTSPosition();
    }

    public View getPlayView() {
        return m_playView;
    }

    public VOOSMPOpenParam getPlayerOpenParam() {
        return m_openParam;
    }

    /**
     * Auto-detect unless the push-PD option is exactly 1, which also turns on the open duration in
     * getPlayerOpenDuration.
     */
    public VOOSMPType.VO_OSMP_SRC_FORMAT getPlayerSourceFormat() {
        VOOSMPType.VO_OSMP_SRC_FORMAT formatFlag = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;

        OptionItem pushPDItem = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEPUSHPD_ID.getValue());
        if (null != pushPDItem && pushPDItem.getSelect() == 1) {
            voLog.d(TAG, "UIPlayer enable pushPD:true");
            formatFlag = VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_FFSTREAMING_PUSHPD;
        }


        return formatFlag;

    }

    public VOOSMPType.VO_OSMP_STATE getPlayerState() {
        // Returns null, not a state, when no status interface exists.
        return null != m_osmpStatus ? m_osmpStatus.getPlayerState() : null;
    }

    public String getPlayerURL() {
        return m_appPlayerURL;
    }

    /**
     * Returns the stored seek position text when the option is on; empty text, a disabled option
     * or a missing item give null.
     */
    public String getPreviousSeekValue() {

        String r_Position = null;

        OptionItem itemPreviousSeekEnabled = m_appBehavior
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_PREVIOUS_SEEK_ENABLED_ID.getValue());

        if (null == itemPreviousSeekEnabled)
            return r_Position;

        if (itemPreviousSeekEnabled.getSelect() == 1) {
            voLog.d(TAG, "Seek to position for Preview is enabled");

            OptionItem itemPreviousPosition = m_appBehavior
                    .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_PREVIOUS_VALUE_TO_SEEK_ID.getValue());
            if (null == itemPreviousPosition)
                return r_Position;

            r_Position = m_spMain.getString(String.valueOf(itemPreviousPosition.getId()),
                    String.valueOf(itemPreviousPosition.getValueListItem(0).getValue()));

            if (r_Position.isEmpty()) {
                r_Position = null;
            }
        } else {
            voLog.d(TAG, "UIPlayer NTS URL is disabled");
        }

        return r_Position;

    }

    public long getRightPosition() {
        // For live streams the right edge is the maximum position; otherwise it is the duration.
        return (null != m_sdkPlayer && null != m_osmpStatus) ? (m_osmpStatus.isLiveStreaming() ? m_osmpStatus.getMaxPosition() : m_osmpStatus.getDuration()) : 0L;
    }

    public CSpecialFeatures getSpecialPlayer() {
        return m_cSpecialFeatures;
    }

    public long getUTCPosition() {
        return m_sdkPlayer.getUTCPosition();
    }

    public String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE type) {
        return null != m_sdkPlayer && null != m_osmpStatus ? m_osmpStatus.getVersion(type) : "";
    }

    /**
     * False when the behavior manager or the option item is missing; true only for a selection of
     * 1.
     */
    public boolean isAdFlowEnabled() {
        boolean isEnabled = false;
        if (null == m_appBehavior) {
            voLog.w(TAG, "m_appBehavior is null");
            return isEnabled;
        }

        OptionItem itemAdFlowOption = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_AD_FLOW.getValue());
        isEnabled = (null != itemAdFlowOption && itemAdFlowOption.getSelect() == 1);
        return isEnabled;
    }

    /**
     * True only when the night vision option item exists and its selection is 1.
     */
    public boolean isAdaptiveNightVisionOn() {

        boolean result = false;

        OptionItem itemNV = m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_ADAPTIVE_NIGHT_VISION.getValue());

        if (null == itemNV) {
            return result;
        }

        if (1 == itemNV.getSelect()) {
            result = true;
        }

        return result;
    }

    /**
     * A missing option item counts as enabled; otherwise any non-zero selection enables it.
     */
    public boolean isEnabledDVRPositionSetting(){

        boolean r_enableDVRPosition = false;

        OptionItem itemDVRPosition = m_appBehavior
                .getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLE_DVR_POSITION_ID.getValue());

        if (null == itemDVRPosition) {
            voLog.d(TAG, "EnableDVRPosition is enabled");
            r_enableDVRPosition = true;
            return r_enableDVRPosition;
        }

        if (itemDVRPosition.getSelect() == 0) {
            voLog.d(TAG, "EnableDVRPosition is disable");
            return false;
        }
        else{
            voLog.d(TAG, "EnableDVRPosition is enabled");
            return true;
        }
    }

    /**
     * True only when the NTS option item exists and its selection is 1.
     */
    public boolean isEnterNTSEnabled(){

        boolean r_enableNTSStatus = false;

        OptionItem itemNTSURL =  m_appBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_NTS_ENABLED_ID.getValue());

        if(null == itemNTSURL){
            return r_enableNTSStatus;
        }
        if(itemNTSURL.getSelect() == 1){
            r_enableNTSStatus = true;
        }

        return r_enableNTSStatus;
    }

    /**
     * No null check on the status interface, so this and isNowPlaying need a created player.
     */
    public boolean isLiveStreaming() {
        return this.m_osmpStatus.isLiveStreaming();
    }

    public boolean isNowPlaying() {
        return this.m_osmpStatus.getPlayerState() == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE notifyConfigurationChanged(Configuration newConfig) {
        voLog.i(TAG, "UIPlayer notifyConfigurationChanged");
        // Forwarded only on the ad-flow path; otherwise VO_OSMP_ERR_STATUS is returned.
        if (isAdFlowMgrReady()) {
            return m_cAdFlowMgr.notifyConfigurationChanged(newConfig);
        }
        return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
    }

    /**
     * Acts as a toggle based on the state read once at entry: a paused player is started through
     * FeatureManager, a playing one is paused, and any other state returns VO_OSMP_ERR_IMPLEMENT.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE pause() {
        voLog.d(TAG, "UIPlayer pause().");
        VOOSMPType.VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if ((null != m_osmpControl) && (null != m_osmpStatus)) {
            VOOSMPType.VO_OSMP_STATE state = m_osmpStatus.getPlayerState();
            voLog.d(TAG, "The player playing state is " + state);
            
            if (state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PAUSED)
            {
                TimeCal.printStartTime(API_TIME_TYPE.RUN_TIME);
                ret = FeatureManager.getInstance(m_context).start(m_sdkPlayer);
                TimeCal.printUsingTime(API_TIME_TYPE.RUN_TIME);
            }
            
            if ( state == VOOSMPType.VO_OSMP_STATE.VO_OSMP_STATE_PLAYING )
            {
                TimeCal.printStartTime(API_TIME_TYPE.PAUSE_TIME);
                ret = m_osmpControl.pause();
                TimeCal.printUsingTime(API_TIME_TYPE.PAUSE_TIME);
            }
        }
        return ret;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE previewSubtitle(View view) {
        if ((m_sdkPlayer == null) || (m_osmpSubtitle == null)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        }

        // Renders the fixed text "sample" into the given view with the current subtitle settings.
        return m_osmpSubtitle.previewSubtitle("sample", view);
    }


    public VOOSMPType.VO_OSMP_RETURN_CODE resetSubtitleParameter() {
        if ((m_sdkPlayer == null) || (m_osmpSubtitle == null)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        }

        return m_osmpSubtitle.resetSubtitleParameter();
    }

    /**
     * After resuming, a player that is still only OPENED is started through FeatureManager, and
     * that start result replaces the resume result.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE resume(Object view) {
        voLog.d(TAG, "UIPlayer resume, the view is " + view);
        if (null != m_osmpControl) {
            VOOSMPType.VO_OSMP_RETURN_CODE retCode = m_osmpControl.resume(view);

            if (m_sdkPlayer.getPlayerState() == VO_OSMP_STATE.VO_OSMP_STATE_OPENED) {
                voLog.d(TAG, "Call start() again due to VO_OSMP_STATE_OPENED state");
                retCode = FeatureManager.getInstance(m_context).start(m_sdkPlayer);
            }
            return retCode;
        }

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    /**
     * Maps a fraction of the seekable window to a position. With min 10000 and max 70000 the
     * window is 60000, so 0.5 seeks to 0.5*60000+10000 = 40000. An empty window falls back to the
     * duration, still offset by min, and a duration of 0 or less means no seek.
     */
    public void seekTo(float percentage) {
        voLog.d(TAG, "UIPlayer seekTo the  " + percentage + " of video");

        if ((null == m_sdkPlayer) || (null == m_osmpControl) || (null == m_osmpStatus)) {
            return;
        }
          
        long maxTime = m_osmpStatus.getMaxPosition();
        long minTime = m_osmpStatus.getMinPosition();

        long duration = maxTime - minTime;
        if (duration <= 0) {
            duration = m_osmpStatus.getDuration();
        }

        if (duration <= 0) {
            return;
        }

        // The product is computed in float before the cast, so very long positions lose precision.
        long position = (long) (percentage * duration + minTime);
        voLog.d(TAG, "UIPlayer seek to " + position);

        TimeCal.printStartTime(API_TIME_TYPE.SEEK_TIME);
        m_osmpControl.setPosition(position);
        TimeCal.printUsingTime(API_TIME_TYPE.SEEK_TIME);
        

    }

    /**
     * Seeks to an absolute position; unlike the fraction overload, only the control interface is
     * required.
     */
    public void seekTo(long position) {
        if (null != m_osmpControl) {
            voLog.i(TAG, "UIPlayer seek to " + position);
            TimeCal.printStartTime(API_TIME_TYPE.SEEK_TIME);
            m_osmpControl.setPosition(position);
            TimeCal.printUsingTime(API_TIME_TYPE.SEEK_TIME);
        }
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsDisplayType(VOOSMPType.VO_OSMP_DISPLAY_TYPE type) {
        // Returns VO_OSMP_ERR_IMPLEMENT unless both the player and the analytics interface exist.
        return (m_sdkPlayer != null) && (m_osmpAnalytics != null) ? m_osmpAnalytics.setAnalyticsDisplayType(type) :
                                                                    VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setAudioSpeed(float speed) {
        return m_osmpConfiguration != null ? m_osmpConfiguration.setAudioPlaybackSpeed(speed) :
               VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    /**
     * A null manager is ignored, so the previous manager stays in place.
     */
    public void setBehavior(AppBehaviorManager manager) {
        if (manager != null) {
            this.m_appBehavior = manager;
        }
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setDRMAdapter(Object adapter, boolean verify) {
        return m_osmpConfiguration != null ? m_osmpConfiguration.setDRMAdapter(adapter, verify) :
                                             VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    /**
     * No null check: this needs a created player.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setDRMFilePath(String filePath) {
        voLog.d(TAG, "setDRMFilePath: " + filePath);
        return m_osmpConfiguration.setDRMFilePath(filePath);
    }

    /**
     * The view is stored even without a player, so getPlayView returns it, but it reaches the
     * player only if one exists now.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE setPlayView(View view) {
    	m_playView = view;
        voLog.d(TAG, "UIPlayer setPlayView " + view);
        return (null != m_osmpControl) ? (m_osmpControl.setView(view)) : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public void setPlayerURL(String url) {
        m_appPlayerURL = url;
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        voLog.d(TAG, "UIPlayer setSurfaceChangeFinished()");
        // The ad-flow manager is told first, then the player itself when one exists.
        if (isAdFlowMgrReady()) 
        {
            m_cAdFlowMgr.setSurfaceChangeFinished();
        }

        return ((null != m_sdkPlayer) && (null != m_osmpControl)) ? 
              (this.m_osmpControl.setSurfaceChangeFinished()) : (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT);
    }
    
    /**
     * The listener is passed on to the earphone manager only if that manager already exists, so
     * call this after createPlayer.
     */
    public void setUIListener(APPUIEventListener listener) {
        m_UIListener = listener;
        if (m_earphoneManager != null) {
            m_earphoneManager.setUIListener(m_UIListener);
        }
    }

    public void setVerificationString(String verificationString) {
        m_verificationString = verificationString;
    }

    /**
     * Requires both a configuration interface and a behavior manager. DRM data is applied first,
     * then all options, and only on success is the URL opened, either through the ad-flow manager
     * or directly through callPlayerOpen.
     */
    public VOOSMPType.VO_OSMP_RETURN_CODE start() {
        voLog.d(TAG, "UIPlayer start().");
        VOOSMPType.VO_OSMP_RETURN_CODE ret = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        if ((null != m_osmpConfiguration) && (null != m_appBehavior)) {
            checkDRMSetting();
            ret = updatePlayerOption();
            if (ret != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                return ret;
            } else {
                if (isAdFlowMgrReady()) {
                    voLog.i(TAG, "Before calling CAdFlowManager start, m_appPlayerURL: " + m_appPlayerURL);
                    ret = m_cAdFlowMgr.start(this, m_appPlayerURL);
                    voLog.i(TAG, "After calling CAdFlowManager start");
                } else {
                    ret = callPlayerOpen(m_appPlayerURL, null);
                    voLog.d(TAG, "UIPlayer start(), url: " + m_appPlayerURL);
                }
            }
        }

        return ret;
    }

    public void stop() {
        voLog.d(TAG, "UIPlayer stop()");
        // Cancels any toast, then stops and closes the source while keeping the player for a later
        // start; the ad-flow manager is told afterwards when active.
        if (null != m_osmpControl) {
        	if(toast != null){
        		toast.cancel();
        	}
            TimeCal.printStartTime(API_TIME_TYPE.STOP_TIME);
            m_osmpControl.stop();
            TimeCal.printUsingTime(API_TIME_TYPE.STOP_TIME);
            this.m_osmpControl.close();
        }

        if (isAdFlowMgrReady()) {
            m_cAdFlowMgr.onStop();
        }
    }

    public VOOSMPType.VO_OSMP_RETURN_CODE suspend() {
        voLog.d(TAG, "UIPlayer suspend()");
        // Suspends with false and returns VO_OSMP_ERR_IMPLEMENT when no control interface exists.
        return null != m_osmpControl ? m_osmpControl.suspend(false) : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

}
