/*
 * Wraps one streaming downloader SDK object and drives its lifecycle for the app. createDownloader
 * builds and initializes the object with this class as its listener, and the forwarding methods
 * then pass calls through to it, returning VO_OSMP_ERR_IMPLEMENT while no downloader exists.
 * Downloader callbacks enter onVOStreamingDownloaderEvent, which forwards most of them to the
 * behavior manager given to setBehavior. When open completes, it checks the DRM key status and
 * shows either a stop-or-continue prompt or the asset dialog. The behavior manager answers through
 * abManagerDelegate, which may stop and close the download and show a message. start, stop and the
 * manifest callback record URLs in shared preferences.
 */
package com.telvinex.AppPlayerCommonFeatures;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.telvinex.AppBehavior.AppBehaviorManager;
import com.telvinex.AppBehavior.AppBehaviorManagerDelegate;
import com.telvinex.AppBehavior.AppBehaviorManagerImpl;
import com.telvinex.AppBehavior.BaseItemImpl;
import com.telvinex.AppBehavior.OptionItem;
import com.telvinex.AppUI.AssetDialog;
import com.telvinex.AppUI.FeatureManager;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DOWNLOADER_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DRM_KEY_EXPIRED_STATUS;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPVerificationInfo;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;
import com.telvinex.VOOSMPStreamingDownloaderImpl.VOOSMPStreamingDownloaderImpl;
import com.telvinex.TelviNexPlayer.R;

/**
 * control downloader
 * 
 */
public class CDownloaderBase extends APPCommonPlayerAssetHelper implements
        VOOSMPStreamingDownloaderListener
{
    /**
     * Static, so every instance shares it. It is reassigned to the default preferences in open and
     * on each manifest-OK event.
     */
    public static SharedPreferences m_spMain = null;
    public static final String TAG = "@@@CDownloaderBase";

    /**
     * Ends each entry appended to the DOWNLOADED_CONTENT list. After two manifests "a" and "b" the
     * stored value is "a\nb\n", so a reader splitting on it gets a trailing empty piece.
     */
    public static final String URL_SPLIT = "\n";
    public static final String DOWNLOADED_CONTENT = "DOWNLOADED_CONTENT";

    /**
     * Null until createDownloader runs and again after destroy. Every forwarding method checks it
     * before use.
     */
    public VOOSMPStreamingDownloader m_downloader = null;
    public Context m_context = null;
    /**
     * Written to the "DOWNLOADING_URL" preference by start.
     */
    public String m_sInputUrl = "";
    public AppBehaviorManager m_downloaderBehavior = null;
    /**
     * Passed to open only when non-empty. open calls length() on it, so it must not be set to
     * null.
     */
    public String m_sExtSubtitleUrl = "";
    public UIPlayer.APPUIEventListener m_UIListener;
    /**
     * Cast to Activity before any dialog is built. When it is null or its activity is finishing,
     * no dialog is shown.
     */
    public Context m_cUIContext = null;
    public DRMEventListener m_drmListener = null;

    /**
     * Sent to the downloader when it asks for DRM server authentication info.
     */
    public String m_verificationString;
    
    /**
     * Gets only the DRM_FAIL and DRM_KEY_READY events, before the behavior manager sees them.
     */
    public interface DRMEventListener
    {
        void onDRMEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID nID,
                int nParam1, int nParam2, Object obj);
    }

    /**
     * Field initializers run before this body, so abManagerDelegate is already built when it is
     * registered. From then on, downloader behavior events from the UI player's behavior manager
     * reach this instance.
     */
    public CDownloaderBase(Context context)
    {
        m_context = context;
        CommonFunc.getUIPlayer().getBehavior().setDownloaderDelegate(abManagerDelegate);
    }

    public void setupOptions()
    {

    }

    public void setUIListener(UIPlayer.APPUIEventListener listener)
    {
        m_UIListener = listener;
    }

    public static boolean isDownloadFinish(int nID)
    {
        // Compares a raw event value, such as one a behavior manager passes as an int, with the
        // END event's value.
        return (nID == VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_END
                .getValue());
    }

    public static boolean isDownloadStart(int nID)
    {
        return (nID == VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING
                .getValue());
    }

    public static boolean isDownloaderEventId(int nID)
    {
        // quietValueOf maps a value with no matching event to UNDEFINED, so an unknown int gives
        // false here instead of an error.
        VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id = VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID
                .quietValueOf(nID);
        boolean retVal = (id != VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID_UNDEFINED);
        return retVal;
    }

    public static boolean isDownloaderOpenComplete(int eId)
    {
        return eId == VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE
                .getValue();
    }

    public VO_OSMP_RETURN_CODE addConfiguration(String sCfg)
    {
        if (m_downloader != null) {
            return m_downloader.addConfiguration(sCfg);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE close()
    {
        if (m_downloader != null) {
            return m_downloader.close();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE createDownloader()
    {
        // A new downloader is created on every call.
        m_downloader = new VOOSMPStreamingDownloaderImpl();
        String filePath = CommonFunc.getUserNativeLibPath(m_context);
        VOOSMPStreamingDownloaderInitParam initParam = new VOOSMPStreamingDownloaderInitParam();
        initParam.setContext(m_context);
        initParam.setLibraryPath(filePath);
        initParam.setDrmLicenseManager(FeatureManager.getInstance(m_context).getLicenseManager());
        // Points the asset helper base class at the same downloader, so its asset queries act on
        // this instance.
        m_osmpAsset = (m_downloader);
        // Registers this object as the listener, so every downloader callback arrives in
        // onVOStreamingDownloaderEvent.
        VO_OSMP_RETURN_CODE st = m_downloader.init(this, initParam);
        // DRM setup runs after init, once the downloader exists.
        FeatureManager.getInstance(m_context).setupDRM(null, this);
        return st;
    }

    public VO_OSMP_RETURN_CODE delete(String url, String path)
    {
        // Only the url is used to find the content to delete.
        return deleteContent(url);
    }

    public VO_OSMP_RETURN_CODE deleteContent(String uri)
    {
        if (m_downloader != null) {
            return m_downloader.deleteContent(uri);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE deleteLicense(String uri, String url)
    {
    	return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    /**
     * Tears down the downloader in the order it needs. stop and close run first, then destroy,
     * then the field is cleared so later calls return VO_OSMP_ERR_IMPLEMENT.
     */
    public VO_OSMP_RETURN_CODE destroy()
    {
        VO_OSMP_RETURN_CODE nReturned =VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        if (m_downloader != null) {
            VO_OSMP_DOWNLOADER_STATE status = getStatus();
            // Relies on the declared order of the state enum. UNINITIALIZED or INITIALIZED skip
            // stop and close. Any state declared after INITIALIZED, such as an opened or
            // downloading state, is stopped and closed before destroy.
            if (status.ordinal() > VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_INITIALIZED
                    .ordinal()) {
                stop();
                close();
            }
            nReturned = this.m_downloader.destroy();
            this.m_downloader = null;
        } else {
            nReturned = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
  
        }
        return nReturned;

    }

    /**
     * With no downloader this reports EXPIRED_ERROR, one of the statuses that open-complete
     * handling treats as a warning.
     */
    public VO_OSMP_DRM_KEY_EXPIRED_STATUS getDRMKeyExpiredStatus()
    {
        if (m_downloader != null) {
            return m_downloader.getDRMKeyExpiredStatus();
        }
        return VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR;
    }

    public String getDRMUniqueIdentifier()
    {
        if (m_downloader != null) {
            return m_downloader.getDRMUniqueIdentifier();
        }
        VO_OSMP_RETURN_CODE rt = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
        // The no-downloader case returns this text in place of an identifier, so callers cannot
        // tell it from a real one by type.
        return "VO_OSMP_ERR_IMPLEMENT";
    }

    /**
     * Returns null when there is no usable UI context, so every caller checks for null before
     * show().
     */
    public Dialog getDownloadAssertDialog()
    {
        Dialog dialog = null;
        if(m_cUIContext == null || ((Activity) m_cUIContext).isFinishing())
        	return dialog;
        dialog = new AssetDialog(m_cUIContext, R.style.Dialog_GrayWhite);
        ((AssetDialog)dialog).updateAssetInfo(this);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns 0 when there is no downloader or the SDK returns no progress info.
     * getTotalStreamDuration makes its own getDuration call, so the two values may come from
     * different moments.
     */
    public long getDownloadedStreamDuration()
    {
        long nRet = 0;
        VOOSMPStreamingDownloaderProgressInfo info;
        if (m_downloader != null) {
            info = m_downloader.getDuration();
            if (info != null) {
                nRet = info.getDownloadedStreamDuration();
            }
        }

        return nRet;
    }

    public String getExtSubtitleUrl()
    {
        return m_sExtSubtitleUrl;
    }

    public String getInputUrl()
    {
        return m_sInputUrl;
    }

    public String getLicenseInfo(String uri, String url)
    {
        return null;
    }

    public Object getSDKDownloader()
    {
        return this.m_downloader;
    }

    /**
     * Reports UNINITIALIZED with no downloader, so destroy's state comparison still gives a
     * defined result.
     */
    public VO_OSMP_DOWNLOADER_STATE getStatus()
    {
        if (m_downloader == null) {
            return VO_OSMP_DOWNLOADER_STATE.VO_OSMP_DOWNLOADER_STATE_UNINITIALIZED;
        }
        return m_downloader.getCurrentState();
    }

    public long getTotalStreamDuration()
    {
        long nRet = 0;
        VOOSMPStreamingDownloaderProgressInfo info;
        if (m_downloader != null) {
            info = m_downloader.getDuration();
            if (info != null) {
                nRet = info.getTotalStreamDuration();
            }
        }
        return nRet;
    }

    public boolean isImplement()
    {
        return true;
    }

    

    /**
     * Handles the decisions the behavior manager makes about downloader events. Every case returns
     * VO_OSMP_ERR_NONE, including unhandled event ids.
     */
    public AppBehaviorManagerDelegate abManagerDelegate = new AppBehaviorManagerDelegate()
    {
        @Override
        public VO_OSMP_RETURN_CODE handleBehaviorEvent(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID eventID, String msg) {
            switch (eventID) {

                case APP_BEHAVIOR_DOWNLOADER_STOP:
                {
                    // stop runs before close so the "DOWNLOADING_URL" preference is cleared while
                    // the downloader is still open.
                    stop();
                    close();
                    AppBehaviorPopMsg("Error", msg);
                }
                    break;
                case APP_BEHAVIOR_DOWNLOADER_CONTINUE:
                {
                    // A CONTINUE decision leaves the download running and only warns.
                    AppBehaviorPopMsg("Warning", msg);
                }
                    break;
                case APP_BEHAVIOR_DOWNLOADER_FINISH:

                {
                    stop();
                    close();
                    AppBehaviorPopMsg("Notification", msg);
                }
                    break;
                default:
                    break;
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    };

    /**
     * Shows a one-button modal message. It is skipped when the UI activity is gone, so a message
     * raised after the screen closes is dropped.
     */
    private void AppBehaviorPopMsg(String title, String msg) {
        if(m_cUIContext == null || ((Activity) m_cUIContext).isFinishing())
        	return;
        AlertDialog alertDialog = new AlertDialog.Builder(m_cUIContext).setTitle(title)
                .setMessage(msg)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        // The back key dismisses the dialog, but onKey returns false, so the key
                        // event still goes on to default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                })
                .setPositiveButton(R.string.str_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        dialog.dismiss();
                    }

                }).create();// create alertDialog
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }

    /**
     * Routes each downloader callback. Without a behavior manager the event is dropped and
     * UNINITIALIZE is returned. Otherwise it returns VO_OSMP_ERR_NONE. The callback's obj reaches
     * the behavior manager only for the OPEN_COMPLETE, PROVISION_FINISH,
     * DRM_UNIQUE_IDENTIFIER_READY, MANIFEST_OK, EXTERNAL_SUBTITLE_OK and START_DOWNLOADING events.
     * Other events pass null.
     */
    @Override
    public VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(
            VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id, int nParam1,
            int nParam2, Object obj)
    {
        voLog.d(TAG, "CDownloader onVOStreamingDownloaderEvent: " + id);
        if (m_downloaderBehavior == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        switch (id) 
        {
            case VO_OSMP_CB_STREAMING_DOWNLOADER_POST_FAIL_ACK:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_LOADLICENSE_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_FAIL:
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
            }
                break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_SYNC_AUTHENTICATION_DRM_SERVER_INFO:
            {
                // Answers the authentication request right away with data flag 1. The verification
                // string is added only if setVerificationString supplied one. This event is not
                // forwarded to the behavior manager.
                VOOSMPVerificationInfo verInfo = new VOOSMPVerificationInfo();
                verInfo.setDataFlag(1);
                if (this.m_verificationString != null) {
                    verInfo.setVerificationString(this.m_verificationString);
                }
                m_downloader.setDRMVerificationInfo(verInfo);
            }
                break;

            case VO_OSMP_CB_STREAMING_DOWNLOADER_LIVE_STREAM_NOT_SUPPORT: 
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
                // The toast uses m_context rather than the UI context, so it shows even when no
                // activity is attached.
                Toast.makeText(m_context, "start failed", Toast.LENGTH_SHORT).show();
            }
                break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL:
            {
                // The downloader is closed before the behavior manager learns of the failure, so
                // any decision it makes sees a closed downloader.
                close();
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
            }
                break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_KEY_READY: 
            {
                // The optional DRM listener sees the event before the behavior manager does.
                if (m_drmListener != null) {
                    m_drmListener.onDRMEvent(id, nParam1, nParam2, obj);
                }
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
            }
                break;

            case VO_OSMP_CB_STREAMING_DOWNLOADER_MAX_SUPPORTED_LICENSE: 
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
            }
                break;
            
            case VO_OSMP_CB_STREAMING_DOWNLOADER_CHECK_AVAILABLE_SPACE:        
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
            }
            break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE:
            {
                // The behavior manager sees the completion first. Then the DRM key status chooses
                // what the user sees.
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, obj);
                VO_OSMP_DRM_KEY_EXPIRED_STATUS drmStatus = m_downloader.getDRMKeyExpiredStatus();
                // Any of these four statuses asks the user whether to continue. For example,
                // EXPIRED_YES gives the message "Received VO_OSMP_DRM_KEY_EXPIRED_YES, stop or
                // continue?". Any other status opens the asset dialog at once.
                if (drmStatus == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_YES
                        || drmStatus == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_NOT_PREPARE
                        || drmStatus == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_EXPIRED_ERROR
                        || drmStatus == VO_OSMP_DRM_KEY_EXPIRED_STATUS.VO_OSMP_DRM_KEY_NOT_FOUND) {
                    PopMsgForDRMStatus("Received " + drmStatus.name() + ", stop or continue?");
                } else {
                    Dialog dialog = getDownloadAssertDialog();
                    if (dialog != null) {
                        dialog.show();
                    }
                }
                voLog.i(
                        TAG,
                        "Get DRM license info is: "
                                + m_downloader.getDRMLicenseInfo());
            } 
            break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_PROVISION_FINISH:
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, obj);
                voLog.i(TAG, "streaming downloader provision finish");
            }
            break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_DRM_UNIQUE_IDENTIFIER_READY:
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, obj);
                voLog.i(TAG, "streaming downloader drm unique identifier ready");
            }
            break;             
            case VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK: 
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, obj);
                // Appends the callback object's string form plus URL_SPLIT to the stored list,
                // with no check for duplicates. From an empty store, an object "x" leaves "x\n".
                // commit writes synchronously on the callback thread.
                m_spMain = PreferenceManager.getDefaultSharedPreferences(m_context);
                SharedPreferences.Editor m_tempEditMain = m_spMain.edit();
                m_tempEditMain.putString(DOWNLOADED_CONTENT, m_spMain.getString(DOWNLOADED_CONTENT, "") + obj + URL_SPLIT);
                m_tempEditMain.commit();
            }
                break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_EXTERNAL_SUBTITLE_OK: 
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, obj);
                voLog.i(TAG, "Subtitle download finished. " + obj);
            }
                break;
            case VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING: 
            {
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, obj);
            }
                break;            
            default:
                // Events without their own case still reach the behavior manager, but without the
                // callback object.
                m_downloaderBehavior.processEvent(id.getValue(), nParam1, nParam2, null);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Applies the behavior manager's download options to the downloader, then opens sUrl. Without
     * a behavior manager the download directory stays null and no header or redirect configuration
     * is sent.
     */
    public VO_OSMP_RETURN_CODE open(String sUrl, int nDRMType, String drmExtraData) {
        if (m_downloader != null) {
            String strDownloadDir = null;
            m_spMain = PreferenceManager.getDefaultSharedPreferences(m_context);
            if(m_downloaderBehavior != null && m_spMain != null)
            {            
                BaseItemImpl item = m_downloaderBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOADDIRECTORY_ID.getValue());
                // The directory is read from preferences under the option item's id as a string,
                // defaulting to "0" when unset.
                if(item != null)
                    strDownloadDir = m_spMain.getString(String.valueOf(item.getId()), "0");
                    
                OptionItem httpheaderItem = m_downloaderBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_ENABLEHTTPHEADER_ID.getValue());
                // The header is set only when the enable option is selected (value 1). It uses the
                // first value of the name and value option items.
                if(httpheaderItem != null && httpheaderItem.getSelect() == 1)
                {
                    OptionItem httpheaderNameItem = m_downloaderBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPHEADER_NAME_ID.getValue());
                    String name = httpheaderNameItem.getValueListItem(0).getText();
                    OptionItem httpheaderValueItem = m_downloaderBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_SETHTTPHEADER_VALUE_ID.getValue());
                    String value = httpheaderValueItem.getValueListItem(0).getText();
                    m_downloader.setHttpHeader(name, value);
                }
                OptionItem downloadhttp302 = m_downloaderBehavior.getOptionItemByID(AppBehaviorManagerImpl.OPTION_ID.OPTION_DOWNLOADHTTP302REDIRECT_ID.getValue());
                // When the redirect option exists, the configuration is always sent as JSON, true
                // when selected is 1 and false otherwise.
                if(downloadhttp302 != null)
                {
                    if(downloadhttp302.getSelect() == 1)
                        m_downloader.addConfiguration("{\"http302redirect\": \"true\"}");
                    else
                        m_downloader.addConfiguration("{\"http302redirect\": \"false\"}");
                }                
            }
            // Options above are applied before open so they take effect for this open call.
            VOOSMPStreamingDownloaderOpenParam openParam = new VOOSMPStreamingDownloaderOpenParam();
            openParam.setDrmLicenseManager(FeatureManager.getInstance(m_context).getLicenseManager());
            openParam.setDownloadDir(strDownloadDir);
            
            if (m_sExtSubtitleUrl.length() > 0) {
                openParam.setExternalSubtitleURL(m_sExtSubtitleUrl);
            }
            // The result of open is returned directly. Its outcome also arrives later as an
            // OPEN_COMPLETE or failure callback.
            return m_downloader.open(sUrl, nDRMType, drmExtraData, openParam);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE pause()
    {
        if (m_downloader != null) {
            return m_downloader.pause();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE renewLicense(String url, String lic)
    {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE resume() {
        if (m_downloader != null) {
            return m_downloader.resume();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public void setBehavior(AppBehaviorManager behavior) {
        m_downloaderBehavior = behavior;
    }

    public VO_OSMP_RETURN_CODE setDRMFilePath(String sPath)
    {
        if (m_downloader != null) {
            return m_downloader.setDRMFilePath(sPath);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE setDRMLibrary(String sPath, String sEngine)
    {
        if (m_downloader != null) {
            return m_downloader.setDRMLibrary(sPath, sEngine);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    @Deprecated
    public VO_OSMP_RETURN_CODE setDRMUniqueIdentifier(String unid)
    {
        if (m_downloader != null) {
            return m_downloader.setDRMUniqueIdentifier(unid);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE setDRMVerificationInfo(
            VOOSMPVerificationInfo info)
    {
        if (m_downloader != null) {
            return m_downloader.setDRMVerificationInfo(info);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public void setExtStubtitleUrl(String strURL)
    {
        m_sExtSubtitleUrl = strURL;
    }

    public void setInputUrl(String url)
    {
        m_sInputUrl = url;
    }

    public void setUIContext(Context context) 
    {
        m_cUIContext = context;
    }

    public void setVerificationString(String verificationString)
    {
        m_verificationString = verificationString;
    }

    /**
     * Records the current input URL as the one downloading, whatever return code start gives.
     */
    public VO_OSMP_RETURN_CODE start() {
        if (m_downloader != null) {
            VO_OSMP_RETURN_CODE returnCode = m_downloader.start();
                        
            CommonFunc.saveStringPreferenceValue("DOWNLOADING_URL", getInputUrl());
            
            return returnCode;
            
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    public VO_OSMP_RETURN_CODE stop() {
        if (m_downloader != null) {
            VO_OSMP_RETURN_CODE returnCode = m_downloader.stop();
            
            // Clears the recorded downloading URL to an empty string after stopping, whatever stop
            // returns.
            CommonFunc.saveStringPreferenceValue("DOWNLOADING_URL", "");

            return returnCode;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
    }

    /**
     * Lets the user decide after a problem DRM key status. Stop stops and closes the download.
     * Continue opens the asset dialog just as a good status would. The back key only dismisses the
     * prompt, leaving the downloader open without showing the asset dialog.
     */
    private void PopMsgForDRMStatus(String msgInfo)
    {
        if(m_cUIContext == null || ((Activity) m_cUIContext).isFinishing())
        	return;
        AlertDialog alertDialog = new AlertDialog.Builder(m_cUIContext)
                .setTitle("Warning")
                .setMessage(msgInfo)
                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {

                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                        }
                        return false;
                    }
                })
                .setPositiveButton("Stop", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton)

                    {
                        stop();
                        close();

                        dialog.dismiss();

                    }

                })
                .setNegativeButton("Continue", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Dialog dlg = getDownloadAssertDialog();
                        if (dlg != null) {
                            dlg.show();
                        }

                        dialog.dismiss();
                    }
                }).create();// create alertDialog
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.show();
    }
}
