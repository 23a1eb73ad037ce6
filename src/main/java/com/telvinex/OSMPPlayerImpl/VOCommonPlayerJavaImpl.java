/*
 * Bridges the native OSMP player engine, reached through VOCommonPlayerJNI, with the Android side:
 * views and surfaces, audio rendering, decoders, HDMI and Bluetooth state, output control, DRM and
 * the app's event listener. Calls from the owning VOCommonPlayerImpl usually run in the order
 * init, setView or setSurface, open, start, stop and destroy, and nearly every native call is
 * first guarded by mJNILoaded. Native callbacks enter onVOEventInternal, where CheckCallBackParam
 * turns Parcel payloads into typed objects. Most events are then posted as Messages to
 * EventHandler, which applies side effects on its looper thread and forwards them to
 * mEventListener through sendVOEvent. mView, mSurface and mSurfaceHolder describe the current
 * video target and are shared by setView, setSurface, open and start, while mutex_ keeps destroy
 * and synchronous listener events apart.
 */
package com.telvinex.OSMPPlayerImpl;

import static com.telvinex.OSMPPlayerImpl.VOCommonPlayerJNI.mJNILoaded;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.provider.Settings;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.telvinex.OSMPOutputControl.voOSAudioOutputControllerBase;
import com.telvinex.OSMPOutputControl.voOSDisplayManager;
import com.telvinex.OSMPOutputControl.voOSOutputControlServer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_SYNC_EVENT_ID;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_SRC_CUSTOMERTAGID;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPDRMInit;
import com.telvinex.OSMPPlayer.VOOSMPDrmLicenseManager;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPSphericalVideoView;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_AD_RESUME_MODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ASPECT_RATIO;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_DECODER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_PLAYER_ENGINE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SCREEN_BRIGHTNESS_MODE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FLAG;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_SRC_FORMAT;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_STATE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_ZOOM_MODE;
import com.telvinex.OSMPPlayerImpl.OSMPLicenseManager.VOOSMPLicenseManager;
import com.telvinex.OSMPRender.voAudioRender;
import com.telvinex.OSMPRender.voVSyncHelper;
import com.telvinex.OSMPSubTitle.VOSubtitleRender;
import com.telvinex.OSMPUtils.VOHdmiCapableChangeListener;
import com.telvinex.OSMPUtils.VOSupportEncoding;
import com.telvinex.OSMPUtils.voBluetoothManager;
import com.telvinex.OSMPUtils.voCheckMediaCodecInfo;
import com.telvinex.OSMPUtils.voCustomerTagWrap;
import com.telvinex.OSMPUtils.voDRMHelper;
import com.telvinex.OSMPUtils.voID3Container;
import com.telvinex.OSMPUtils.voID3ContainerImpl;
import com.telvinex.AppPlayerCommonFeatures.voLog;
import com.telvinex.OSMPUtils.voOSAudioFormat;
import com.telvinex.OSMPUtils.voOSAudioFormatImpl;
import com.telvinex.OSMPUtils.voOSAudioRenderFormat;
import com.telvinex.OSMPUtils.voOSChunkInfo;
import com.telvinex.OSMPUtils.voOSChunkInfoImpl;
import com.telvinex.OSMPUtils.voOSChunkSampleImpl;
import com.telvinex.OSMPUtils.voOSConnectPortInfoImpl;
import com.telvinex.OSMPUtils.voOSDRMInit;
import com.telvinex.OSMPUtils.voOSHTTPHeader;
import com.telvinex.OSMPUtils.voOSIOFailedDesc;
import com.telvinex.OSMPUtils.voOSIOFailedDescImpl;
import com.telvinex.OSMPUtils.voOSLoadAudioCodec;
import com.telvinex.OSMPUtils.voOSMPDRM;
import com.telvinex.OSMPUtils.voOSPCMBufferImpl;
import com.telvinex.OSMPUtils.voOSPerformanceData;
import com.telvinex.OSMPUtils.voOSPlaylistDataImpl;
import com.telvinex.OSMPUtils.voOSRect;
import com.telvinex.OSMPUtils.voOSRectImpl;
import com.telvinex.OSMPUtils.voOSSEIPicTiming;
import com.telvinex.OSMPUtils.voOSSEIPicTimingImpl;
import com.telvinex.OSMPUtils.voOSSEIUserDataImpl;
import com.telvinex.OSMPUtils.voOSSessionDataImpl;
import com.telvinex.OSMPUtils.voOSSrcBAThreshold;
import com.telvinex.OSMPUtils.voOSTimedTag;
import com.telvinex.OSMPUtils.voOSTimedTagImpl;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_AUDIO_CODINGTYPE;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_OUTPUT_CONTROL_TYPE;
import com.telvinex.OSMPUtils.voOSType.VOOSMP_SEI_EVENT_FLAG;
import com.telvinex.OSMPUtils.voOSVideoPerformance;
import com.telvinex.OSMPUtils.voUnifyDecoderManager;
import com.telvinex.OSMPUtils.voVideoViewController;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

/**
 * Each implemented listener interface lets a helper component (audio render, view controller,
 * output control, Bluetooth, HDMI, unified decoder, audio output controller, ID3 wrapper) call
 * back into this object, which then either forwards the request to native code or posts a Message
 * to mEventHandler.
 */
public class VOCommonPlayerJavaImpl implements voCustomerTagWrap.onID3Listener, voAudioRender.onAudioRenderListener,
        voVideoViewController.onViewChangeListener, voOSOutputControlServer.onOutputControlListener,
        voBluetoothManager.onStatusChangeListener, VOHdmiCapableChangeListener.Listener,
        voUnifyDecoderManager.onUnifyDecoderListener, voOSAudioOutputControllerBase.audioOutputControllerListener {
    /**
     * Private Message codes posted to EventHandler next to native event IDs. handleMessage checks
     * these before it checks native IDs: messageSetView finishes setView on the main looper,
     * messageBluetooth carries a debounced Bluetooth state, and messageCustomerTag carries
     * timed-tag data.
     */
    public static final String TAG = "@@@VOCommonPlayerJavaImpl";
    public static final int messageBluetooth = -252706801;
    public static final int messageCCSetView = -252706803;
    public static final int messageCustomerTag = -252706814;
    public static final int messageSetView = -252706807;
    /**
     * Render format codes are assigned in the static block. onHdmiConnectChanged ORs them into
     * 0x200000, so AC3 gives 0x200000 | 9 = 0x200009, which setParameter logs as a reconfig when
     * the value is "NULL". E-AC3 gives 0x200000 | 19 = 0x200013, which goes straight to native
     * code.
     */
    public static final int RENDER_FORMAT_PCM;
    public static final int RENDER_FORMAT_AC3;
    public static final int RENDER_FORMAT_EAC3;
    /**
     * Shared by all instances and created once in the static block. isSupportMaxResolution reads
     * its reported maximum width and height.
     */
    public static voCheckMediaCodecInfo mCheckInfo;
    /**
     * True for two manufacturer strings. When it is true, a Bluetooth status change in
     * EventHandler always forces a re-seek to the current position, even when the audio render's
     * DSP clock is enabled.
     */
    public static final boolean IS_FORCE_SEEK_BLUETOOTH_DISCONNECTED = Build.MANUFACTURER.equals("Google") ||
            Build.MANUFACTURER.equals("Sony");
    /**
     * Matches one exact device model string. On that model init adds a JSON configuration to
     * native code, and EventHandler treats event 72 like the playback-head-position error, forcing
     * a seek by the reported offset.
     */
    public static final boolean IS_DNA_TV =
            Build.MODEL.equals("DNA Android TV");
    public VOOSAnalytics mAnalytics;
    public voOSAudioFormatImpl mAudioFormat;
    public voAudioRender mAudioRender;
    public int mHeightVideo;
    public View mOverWritedView;
    public Surface mSurface;
    public SurfaceHolder mSurfaceHolder;
    public View mView;
    public int mWidthVideo;
    public VO_OSMP_RENDER_TYPE m_RenderType;
    public VOCommonPlayerImpl mPlayer = null;
    public VOCommonPlayerJNI mJNI = null;
    public VOSubtitleRender mSubtitleRender = null;
    public VOSubtitleRender mAnaRender = null;
    /**
     * Held by destroy for the whole teardown and taken with a 100 ms timeout by
     * trylockAndSendSyncEvent, so a synchronous listener event cannot run while the player is
     * being torn down.
     */
    public final ReentrantLock mutex_ = new ReentrantLock();
    public voOSOutputControlServer mOutputControlServer = null;
    public voVideoViewController mVideoViewCtrl = new voVideoViewController();
    public voOSAudioOutputControllerBase mAudioCtrl = null;
    public voOSMPDRM mDRMWrap = null;
    public VOCommonPlayerListener mEventListener = null;
    /**
     * No-op listeners are the defaults, so the analytics branch in EventHandler has a callable
     * target before the app registers its own listener. The setters replace them without a null
     * check.
     */
    public VOOSMPAnalyticsExportListener mAnalyticsExportListener = new NullAnalyticsExportListener();
    public VOOSMPAnalyticsExportListener mAnalyticsVoExportListener = new NullAnalyticsExportListener();
    /**
     * Read only through getVideoLRC. Nothing shown here assigns it beyond the initial 0.
     */
    public int mvlRC = 0;

    public final voID3Container mID3Container = new voID3ContainerImpl();
    public voUnifyDecoderManager mUnifyDecoderManager = new voUnifyDecoderManager();

    // Default: software video and audio decoders
    public int mCodeType =
            VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();

    public VO_OSMP_PLAYER_ENGINE mPlayerType = null;
    public String mLibPath = null;

    public long mNativeContextAudio = 0;

    public VOOSMPDrmLicenseManager mUnifiedDrmLicMgr = null;
    /**
     * Set only after creatDRM succeeds in setDRMAdapter. destroy calls destoryDRM only when this
     * is true, so a wrapper whose creation failed is dropped without being destroyed.
     */
    public boolean m_bCreateDRMSuccess = false;

    public voVSyncHelper mVSyncHelper = null;
    public voBluetoothManager mBluetoothManager = null;
    public VOHdmiCapableChangeListener mHdmiMgr = null;
    /**
     * 0 means no session. enableTunneling generates a session once, on Lollipop and later, and
     * reuses it on later calls; close resets it to 0 so the next tunneling request gets a fresh
     * ID.
     */
    public int mAudioSessionID = 0;

    /**
     * Gates the audio-focus branches of SetParam, which start or pause mPlayer, and the
     * startPlayback and endPlayback calls on mAudioCtrl in start and stop. When it is false, focus
     * changes are only logged.
     */
    public boolean audioFocusManagement = false;
    /**
     * Starts as 16-bit PCM only and is replaced by each HDMI capability report in
     * onHdmiConnectChanged.
     */
    public VOSupportEncoding currentEncoding = new VOSupportEncoding(new int[]{AudioFormat.ENCODING_PCM_16BIT}, 0);
    public EventHandler mEventHandler;
    public Context mContext;

    static {
        RENDER_FORMAT_PCM = 1;
        RENDER_FORMAT_AC3 = 9;
        RENDER_FORMAT_EAC3 = 19;
        mCheckInfo = new voCheckMediaCodecInfo();
    }

    /**
     * The handler binds to the calling thread's looper, or to the main looper when the caller has
     * none, so all posted events are handled on that thread. The view-controller listener and
     * software-scaling settings made here are applied again in init after the controller is reset.
     */
    public VOCommonPlayerJavaImpl(VOCommonPlayerImpl voCommonPlayerImpl, VOCommonPlayerJNI vOOnStreamSDKJNI) {
        mPlayer = voCommonPlayerImpl;
        mJNI = vOOnStreamSDKJNI;
        Looper looper = null;
        looper = Looper.myLooper();
        if (looper != null) {
            mEventHandler = new EventHandler(looper);
            if (voLog.enablePrintLog()) {
                voLog.i(TAG, "myLooper()" + looper.getThread().getId());
            }
        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                mEventHandler = new EventHandler(looper);
                if (voLog.enablePrintLog()) {
                    voLog.i(TAG, "getMainLooper()" + looper.getThread().getId());
                }
            } else {
                mEventHandler = null;
            }
        }

        mEventListener = null;
        mContext = null;
        mPlayerType = null;
        mVideoViewCtrl.setViewChangeListener(this);
        mVideoViewCtrl.withEnforceSWVideoScaling(false);
        mUnifyDecoderManager.setListener(this);
        voLog.i(TAG, "VOCommonPlayerImpl construct.");
    }

    /**
     * Does nothing if analytics already exists. Otherwise it creates the analytics subtitle render
     * bound to the current mView and hands it to native code through 0x11005 before initialising
     * analytics. mContext must already be set by init.
     */
    private int CreateAnalytics() {
        if (mAnalytics != null)
            return 0;

        mAnalytics = new VOOSAnalytics();
        if (mAnalytics == null)
            return 0x80000007;
        if (mAnaRender == null) {
            mAnaRender = new VOSubtitleRender();
            mAnaRender.setSurfaceView(mView);
            setParameter(0x11005, mAnaRender);
        }

        return mAnalytics.Init(mJNI, mContext);
    }

    /**
     * Uninits analytics and clears the reference, so a later CreateAnalytics builds a fresh
     * instance. It returns 0 when analytics was never created.
     */
    private int DestroyAnalytics() {
        if (mAnalytics == null)
            return 0;

        int nRet;
        nRet = mAnalytics.Uninit();
        mAnalytics = null;
        return nRet;
    }

    private int FirstReport() {
        if (mAnalytics == null)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();

        return mAnalytics.FirstReport();
    }

    private String GetAnalyticsUUID() {
        return VOOSAnalytics.getUUID();
    }

    /**
     * Needs mContext, which is set in init and cleared in destroy.
     */
    private String GetCacheDir() {
        return mContext.getCacheDir().getAbsolutePath();
    }

    private Object GetConnectivityManager() {
        return mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Returns 0 on releases the version check rejects and whenever the system setting cannot be
     * read, so a failed read looks the same as mode 0.
     */
    private int GetScreenBrightnessMode() {
        if (!isFroyoOrAbove())
            return 0;

        int intScreenBrightnessMode = 0;
        try {
            intScreenBrightnessMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Exception e) {
            return 0;
        }
        return intScreenBrightnessMode;
    }

    /**
     * Only enabling asks native code to check the license. Disabling always reports
     * VO_OSMP_ERR_NONE, so tunneling can be switched off without a license check.
     */
    private VO_OSMP_RETURN_CODE enableTunnelingModeByCheckingLicense(boolean bEnable) {
        if (bEnable) {
            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableTunnelingModeByCheckingLicense());
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Returns defObj both when JNI is not loaded and when native code returns null. onGetPos
     * relies on this: it passes Long 0 and can then unbox the result without a null check.
     */
    private Object getParameter2WithDefaultValue(int id, Object obj, Object defObj) {
        Object ret = defObj;
        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
            return defObj;
        }
        if (voLog.enablePrintLog())
            voLog.d(TAG, "getParam id:0x%08X", id);
        ret = mJNI.nativeGetParam(id, obj);
        if (ret == null)
            ret = defObj;

        return ret;
    }

    private int getVideoLRC() {
        return mvlRC;
    }

    /**
     * Lazily creates the output control server once, registers this object as its listener and
     * starts its display listener. destroy stops the listener and drops the server.
     */
    private void initOutputControl() {
        if (mOutputControlServer == null) {
            mOutputControlServer = new voOSOutputControlServer(mContext, mEventHandler);
            mOutputControlServer.setOutputControlListener(this);
            mOutputControlServer.startDisplayListener();
        }
    }

    /**
     * Compares prefixes of the release string. "1.6", "2.0.1" and "2.1" return false, while "2.2"
     * and "10" return true, because the first prefix needs the dot after "1".
     */
    private boolean isFroyoOrAbove() {
        if (Build.VERSION.RELEASE.startsWith("1.") ||
                Build.VERSION.RELEASE.startsWith("2.0") ||
                Build.VERSION.RELEASE.startsWith("2.1"))
            return false;

        return true;
    }

    /**
     * Chooses a branch by the enum's ordinal. Ordinal 1 asks the display manager about HDCP on
     * HDMI and ordinal 2 about HDCP on Miracast. ret becomes 0 only when that check passes, and
     * every other case keeps the initial error code.
     */
    private int queryOutputControlCapacity(int param1, int param2) {
        int ret = 0x8000000E;
        VOOSMP_OUTPUT_CONTROL_TYPE type = VOOSMP_OUTPUT_CONTROL_TYPE.valueOf(param1);
        switch (type.ordinal()) {
            case 1:
                // Use the query result from the display manager directly.
                if (new voOSDisplayManager(mContext).isHDCPForHDMI())
                    ret = 0;
                if (voLog.enablePrintLog())
                    voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, param1 is 0x%08X, param2 is 0x%08X. return is %d.", param1, param2, ret);
                break;
            case 2:
                if (new voOSDisplayManager(mContext).isHDCPForMiracast())
                    ret = 0;
                if (voLog.enablePrintLog())
                    voLog.i(TAG, "VOOSMP_CB_Query_Output_Control_Capacity, param1 is 0x%08X, param2 is 0x%08X. return is %d.", param1, param2, ret);
                break;
        }
        return ret;
    }

    /**
     * Detaches the black block-output overlay from its parent but keeps mOverWritedView, so the
     * block-output branch in EventHandler can reattach the same view later.
     */
    private void removeView() {
        if (mOverWritedView != null) {
            ViewGroup viewGroup = (ViewGroup) mOverWritedView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mOverWritedView);
            }
        }
    }

    /**
     * Final hop to the app listener. ID_MAX is swallowed and reported as success, and a missing
     * listener gives VO_OSMP_ERR_UNINITIALIZE. Logging leaves out the two high-frequency streaming
     * and download-start events.
     */
    private VO_OSMP_RETURN_CODE sendVOEvent(
            final VO_OSMP_CB_EVENT_ID nID,
            final int nParam1, final int nParam2, final Object obj) {
        if (VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_EVENT_ID_MAX == nID) {
            if (voLog.enablePrintLog())
                voLog.d(TAG, "Don't send event for onVOEvent (ID_MAX detected). param1 is 0x%X, param2 is 0x%X. ", nParam1, nParam2);
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        } else if (mEventListener == null)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;

        if (voLog.enablePrintLog()) {
            if (VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO != nID &&
                    VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD != nID)
                voLog.i(TAG, "send onVOEvent to listener: " + nID + " - 0x%08X", nID.getValue());
        }

        VO_OSMP_RETURN_CODE nRet = mEventListener.onVOEvent(nID, nParam1, nParam2, obj);

        return nRet;
    }

    /**
     * Splits one decoder bitmask into its audio and video bits. With VIDEO_SW | AUDIO_SW, the
     * audio core receives AUDIO_SW and the video core receives VIDEO_SW. The audio core is set
     * first, and if it fails the video core is not touched and the audio error is returned.
     */
    private VO_OSMP_RETURN_CODE setCodeType(int nCodeType) {
        int nVideoCodeType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue() |
                VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_IOMX.getValue() |
                VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC.getValue() |
                VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_HARDWARE_AUTO_SELECTED.getValue();
        int nAudioCodeType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue() |
                VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_MEDIACODEC.getValue() |
                VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_IOMX.getValue();

        int unifyCodeType = nCodeType & nVideoCodeType;
        // 0x230000: audio core, 0x240000: video core
        int ret = mUnifyDecoderManager.setCodeType(0x230000, nCodeType & nAudioCodeType);
        if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue() != ret)
            return VO_OSMP_RETURN_CODE.valueOf(ret);

        return VO_OSMP_RETURN_CODE.valueOf(mUnifyDecoderManager.setCodeType(0x240000, unifyCodeType));
    }

    /**
     * Runs on the main looper because it hands the view to the view controller and to both
     * subtitle renders. mView is updated only here, so after a posted setView the old mView stays
     * visible to other methods until this message runs.
     */
    private void setViewInMainThread(View view) {
        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
            return;
        }
        mView = view;

        mVideoViewCtrl.withSurfaceView(mView, mSurfaceHolder);
        if (voLog.enablePrintLog())
            voLog.i(TAG, "setViewInMainThread is " + mView);
        if (mSubtitleRender != null)
            mSubtitleRender.setSurfaceView(mView);

        if (mAnaRender != null) {
            mAnaRender.setSurfaceView(mView);
        }
    }

    /**
     * Rebinds the native output surface on the calling thread. The old Surface is released only
     * when the current mView is a TextureView, because that Surface was built here from its
     * SurfaceTexture, while a SurfaceView's surface comes from its holder. A null view passes null
     * to native code, which detaches video output.
     */
    private void setViewInSubThread(View view) {
        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
            return;
        }
        if ((mSurface != null) && (mView instanceof TextureView)) {
            mSurface.release();
        }
        mSurface = null;
        mSurfaceHolder = null;
        if (view == null)
            voLog.w(TAG, "SetView Surface Destroy");
        else {
            if (view instanceof SurfaceView) {
                mSurfaceHolder = ((SurfaceView) view).getHolder();
                if (voLog.enablePrintLog())
                    voLog.i(TAG, "setDisplay surface is " + mSurfaceHolder);
                if (mSurfaceHolder != null) {
                    mSurface = mSurfaceHolder.getSurface();
                }
            } else if (view instanceof TextureView) {
                SurfaceTexture surfaceTexture = ((TextureView) view).getSurfaceTexture();
                mSurface = new Surface(surfaceTexture);
            }
        }
        // An invalid surface is only logged and is still passed to native code.
        if (mSurface != null && !mSurface.isValid()) {
            voLog.e(TAG, "@@@Surface surface is inValid");
        }
        mJNI.nativeSetView(mSurface);
    }

    /**
     * Waits up to 100 ms for mutex_, which destroy holds throughout teardown. On timeout the
     * listener is not called and VO_OSMP_ERR_OUT_OF_TIME is returned. The finally block releases
     * the lock even if the listener throws.
     */
    private VO_OSMP_RETURN_CODE trylockAndSendSyncEvent(final VO_OSMP_CB_SYNC_EVENT_ID nID,
                                                        final int nParam1, final int nParam2, final Object obj) {

        try {
            boolean islock = mutex_.tryLock(100, TimeUnit.MILLISECONDS);
            if (islock) {
                try {
                    VO_OSMP_RETURN_CODE nRet = mEventListener.onVOSyncEvent(nID, nParam1, nParam2, obj);
                    return nRet;
                } finally {
                    mutex_.unlock();
                }
            } else {
                if (voLog.enablePrintLog())
                    voLog.w(TAG, "Lock for event %d fail", nID);
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_OUT_OF_TIME;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Turns a native Parcel payload into a typed object, chosen by event ID and param1. Returning
     * null tells onVOEventInternal to keep the original obj. For example, ID 0x2000030 with param1
     * 6 yields a voOSChunkInfoImpl, and the same ID with param1 7 yields playlist data.
     */
    private Object CheckCallBackParam(int nID, long param1, long param2, Object obj) {
        if (obj == null)
            return null; //don't decode if it has no information

        // 0x2000050: adaptive stream warning, 0x2000030: adaptive streaming info
        if ((0x2000050 == nID) || (0x2000030 == nID)) {
            // Chunk info is decoded for warning codes 1 and 3 and for info codes 4, 5 and 6.
            // EventHandler later copies it into the public VOOSMPChunkInfoImpl for info codes 5
            // and 6 and for warnings.
            if (((0x2000050 == nID) && ((param1 == 1) || (param1 == 3))) ||
                    ((0x2000030 == nID) && ((param1 == 4) || (param1 == 5) || (param1 == 6)))) {
                voOSChunkInfoImpl chunkInfo = new voOSChunkInfoImpl();
                chunkInfo.parse((Parcel) obj);
                return chunkInfo;
            }

            // The Parcel is rewound before parsing, so it is read from the start whatever position
            // native code left it at.
            if (((0x2000030 == nID) && (param1 == 7)) ||
                    ((0x2000050 == nID) && (param1 == 4))) {
                Parcel parcel = (Parcel) obj;
                parcel.setDataPosition(0);
                voOSPlaylistDataImpl data = new voOSPlaylistDataImpl();
                data.parse(parcel);
                return data;
            }

            // Applies to both event IDs. The reads must follow the native write order exactly
            // (int, long, int, long, long, int), or every later field shifts.
            if ((param1 == 11)) {
                Parcel parcel = (Parcel) obj;
                parcel.setDataPosition(0);

                int nSampleSize = parcel.readInt();                           // how many samples
                long nTimeStamp = parcel.readLong();
                int nCSI = parcel.readInt();
                long nDuration = parcel.readLong();
                long nSampleIdx = parcel.readLong();
                int nCTSOffset = parcel.readInt();

                voOSChunkSampleImpl tSampleInfo = new voOSChunkSampleImpl(nSampleSize, nTimeStamp, nCSI, nDuration, nSampleIdx, nCTSOffset);

                return tSampleInfo;
            }

            // Session data for either event ID. EventHandler wraps it into VOOSMPSessionDataImpl
            // when info code 13 arrives.
            if ((param1 == 13)) {
                return voOSSessionDataImpl.parse((Parcel) obj);
            }
        }

        // timed text data
        if (0x2000020 == nID) {
            Parcel parcel = (Parcel) obj;
            parcel.setDataPosition(0);
            long timestamp = parcel.readLong();
            int szsize = parcel.readInt();
            byte[] szTag = null;
            if (szsize > 0) {
                szTag = new byte[szsize];
                parcel.readByteArray(szTag);
            } else {
                szTag = new byte[1];
            }
            int formatSize = parcel.readInt();
            voOSTimedTag tag = new voOSTimedTagImpl(timestamp, szsize, szTag, formatSize, null);
            return tag;
        }

        // DRM init data
        if (0x3000004 == nID) {
            Parcel parcel = (Parcel) obj;
            parcel.setDataPosition(0);
            int uSize = parcel.readInt();
            byte[] dt = null;
            if (uSize > 0) {
                dt = new byte[uSize];
                parcel.readByteArray(dt);
                if (voLog.enablePrintLog())
                    voLog.d(TAG, "CheckCallBackParam  uSize = " + uSize + "  dt = " + new String(dt));
            }
            voOSDRMInit drminitData = new voOSDRMInit(param1, dt);
            return drminitData;
        }

        // 0x3000003: HTTP download failed, 0x3000002: HTTP start download
        if ((0x3000003 == nID) || (0x3000002 == nID)) {
            voOSIOFailedDescImpl voDesc = new voOSIOFailedDescImpl();
            Parcel parcel = (Parcel) obj;
            Object newObj = voDesc;
            voDesc.parse(parcel);
            if (0x3000003 == nID) {
                if (voLog.enablePrintLog())
                    voLog.w(TAG, "DataSource handleRequest, VOOSMP_SRC_CB_IO_HTTP_Download_Failed, ID is %s, reason is %s, response is %s, url is %s",
                            Integer.toHexString(nID), voOSIOFailedDesc.VOOSMP_SRC_IO_DOWNLOAD_FAIL_REASON.valueOf(voDesc.getReason().name()),
                            voDesc.getResponse(), voDesc.getURL());
            } else {
                String URL = voDesc.getURL();
                if (voLog.enablePrintLog())
                    voLog.v(TAG, "DataSource handleRequest, VOOSMP_SRC_CB_IO_HTTP_Start_Download, ID is %s, url is %s", Integer.toHexString(nID), voDesc.getURL());

                newObj = URL;
            }

            return newObj;
        }

        return null;
    }

    @Override
    public long GetAudioData(byte[] data){
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        Integer ret = (Integer) mJNI.nativeGetParam(0x11002L, data);
        if (ret == null)
            return 0;
        else
            return ret;
    }

    public EventHandler GetEventHandler(){
        return mEventHandler;
    }

    /**
     * Native code fills data through parameter 0x11001. The boxed Integer it returns is unboxed
     * directly.
     */
    public long GetVideoData(byte[] data) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

        return (Integer) mJNI.nativeGetParam(0x11001L, data);
    }

    @Override
    public int SetParam(long nID, Object paramValue) {
        if ((0x102D == nID) ||
                (0x1026 == nID) ||
                (0x102E == nID)) {

            if(null == mEventHandler)
                voLog.w(TAG,"Event handler is null");
            else {
                mEventHandler.removeMessages(messageBluetooth);
                mEventHandler.sendMessageDelayed(mEventHandler.obtainMessage(messageBluetooth, paramValue.equals(1)), 1500);
            }
        } else if (0x11013 == nID) {
            voLog.i(TAG, "Audio Focus Gain");
            if (audioFocusManagement) {
                return mPlayer.start().getValue();
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
        } else if (0x11014 == nID) {
            voLog.i(TAG, "Audio Focus Loss");
            if (audioFocusManagement) {
                return mPlayer.sp_Pause().getValue();
            }
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
        }

        return mJNI.nativeSetParam(nID, paramValue);
    }

    public boolean canBePaused() {
        return true;
    }

    /**
     * Closes the internal license manager opened in open. The overlay is removed only when called
     * on the main looper, since it changes the view tree. Clearing mAudioSessionID makes the next
     * enableTunneling generate a new session.
     */
    public void close() {
        if (mUnifiedDrmLicMgr != null &&
                mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager) {
            ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).close();
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            removeView();
        }
        mAudioSessionID = 0;
    }

    /**
     * Releases helpers roughly in reverse order of creation while holding mutex_, so
     * trylockAndSendSyncEvent cannot deliver to the listener mid-teardown. ret stays
     * VO_OSMP_ERR_UNINITIALIZE when mJNI is null, and the finally block releases mutex_ on every
     * return path.
     */
    public VO_OSMP_RETURN_CODE destroy() {
        int ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();

        mutex_.lock();
        try {
            if (mVideoViewCtrl != null) {
                mVideoViewCtrl.destroy();
                mVideoViewCtrl = null;
            }

            if (mAudioCtrl != null) {
                mAudioCtrl.destroy();
                mAudioCtrl = null;
            }

            if (mJNI != null) {
                if (!mJNILoaded)
                    return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
                ret = mJNI.nativeDestroy();
            }
            if (mPlayer != null) {
                mPlayer = null;
            }

            if (mDRMWrap != null) {
                if (m_bCreateDRMSuccess)
                    mDRMWrap.destoryDRM();
                mDRMWrap = null;
            }

            // Detaching the decoder listener first stops onUnifyDecoderEvent from posting to a
            // handler that is about to be cleared.
            mUnifyDecoderManager.setListener(null);
            if (mOutputControlServer != null) {
                mOutputControlServer.stopDisplayListener();
                mOutputControlServer = null;
            }

            // Dropping every pending callback and message means no queued native event reaches
            // handleMessage or the listener after destroy. Later posts from callbacks find
            // mEventHandler null.
            if (mEventHandler != null) {
                mEventHandler.removeCallbacksAndMessages(null);
                mEventHandler = null;
            }

            if (voLog.enablePrintLog())
                voLog.i(TAG, "VOCommonPlayerImpl destroy, return " + Integer.toHexString(ret));

            if (mUnifiedDrmLicMgr != null &&
                    mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager) {
                ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).uninit();
                mUnifiedDrmLicMgr = null;
            }

            if (mVSyncHelper != null) {
                mVSyncHelper.uninit();
                mVSyncHelper = null;
            }

            if (mBluetoothManager != null) {
                mBluetoothManager.uninit();
                mBluetoothManager = null;
            }

            if (mHdmiMgr != null) {
                voLog.i(TAG, "destroy VOHdmiCapableChangeListener object " + mHdmiMgr);
                mHdmiMgr.unregister();
                mHdmiMgr = null;
            }
            resetID3();
            if (mAudioRender != null) {
                mAudioRender.unInit();
                mAudioRender = null;
            }

            mContext = null;

            mEventListener = null;
            mOverWritedView = null;

            // Unregisters this object from the ID3 container so it no longer calls onSendID3Event.
            // The container itself is final and is only reset.
            if (mID3Container != null) {
                mID3Container.setID3Listener(null);
            }

            return VO_OSMP_RETURN_CODE.valueOf(ret);
        } finally {
            mutex_.unlock();
        }
    }

    /**
     * Maps the flag to 1 or 0 for native parameter 139. Events then arrive as 0x5000004 with arg1
     * 0, which EventHandler routes to mAnalyticsExportListener.
     */
    public int enableAnalyticsExport(boolean enable) {
        return setParameter(139, enable ? 1 : 0).getValue();
    }

    public int enableAnalyticsFoundationLocation(boolean enable) {
        if (voLog.enablePrintLog())
            voLog.i(TAG, "VOCommonPlayerImpl enableAnalyticsFoundationLocation(" + enable + ")");

        int ret = setParameter(132, enable ? 1 : 0).getValue();
        return ret;
    }

    public VO_OSMP_RETURN_CODE enableAudioFocusManagement(boolean enable) {
        audioFocusManagement = enable;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * The decoder manager and the view controller are switched before native code, and only the
     * native result is returned. enableCubemapVideo and enableSphericalVideo follow the same
     * order.
     */
    public VO_OSMP_RETURN_CODE enableCardBoardVideo(boolean enable) {
        mUnifyDecoderManager.enableCardBoardVideo(enable);
        mVideoViewCtrl.setCardBoardEnable(enable);
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableCardBoardVideo(enable));
    }

    public VO_OSMP_RETURN_CODE enableCubemapVideo(boolean enable) {
        mUnifyDecoderManager.enableCubemapVideo(enable);
        mVideoViewCtrl.setCubemapEnable(enable);
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableCubemapVideo(enable));
    }

    /**
     * Does nothing until init has created mAudioRender, and always reports success. The DSP clock
     * setting later decides whether a Bluetooth change forces a re-seek.
     */
    public VO_OSMP_RETURN_CODE enableDSPClock(boolean bEnable) {
        if (null != mAudioRender) {
            mAudioRender.setEnableDSPClock(bEnable);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Inverted mapping: allowing recording turns the view controller's secure flag off, and
     * forbidding it turns the flag on.
     */
    public VO_OSMP_RETURN_CODE enableRecording(boolean enable) {
        mVideoViewCtrl.setSecure(!enable);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * The same flag goes to the decoder manager, whose result is ignored, and to native parameter
     * 128, whose result is returned.
     */
    public VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enable) {
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_ENABLE_SEI_POST_PROCESS_VIDEO, enable);
        return setParameter(128, enable ? 1 : 0);
    }

    public VO_OSMP_RETURN_CODE enableSphericalVideo(boolean enable) {
        mUnifyDecoderManager.enableSphericalVideo(enable);
        mVideoViewCtrl.setSphericalEnable(enable);
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeEnableSphericalVideo(enable));
    }

    /**
     * The license check runs first and only when enabling. The render flag is then set before the
     * JNI and render checks, so it can change even when the method later returns an error. When
     * enabling on Lollipop or later, one generated session ID is reused. Native parameter 0x10046
     * always receives the stored mAudioSessionID, which is 0 until one has been generated.
     */
    public VO_OSMP_RETURN_CODE enableTunneling(boolean enable) {
        voLog.i(TAG, "try enableTunneling: " + enable);
        VO_OSMP_RETURN_CODE retCode = enableTunnelingModeByCheckingLicense(enable);
        if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != retCode) {
            voLog.w(TAG, "fail to check Tunneling mode from license!!" + retCode);
            return retCode;
        }

        if (mAudioRender != null) {
            mAudioRender.setEnableTunneledMode(enable);
        }
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;

        if (mAudioRender == null)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;

        if (enable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (0 == mAudioSessionID) {
                AudioManager am = (AudioManager) mContext.getSystemService(
                        Context.AUDIO_SERVICE);
                mAudioSessionID = am.generateAudioSessionId();
            }
            voLog.i(TAG, "Enable Tunneling");
            mAudioRender.SetAudioSessionID(mAudioSessionID);
        } else {
            voLog.i(TAG, "Disable Tunneling");
            mAudioRender.SetAudioSessionID(0);
        }
        mJNI.nativeSetParam(0x10046L, mAudioSessionID);

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Unlike most toggles here, this only reaches the decoder manager, whose result code becomes
     * the return value.
     */
    public VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enable) {
        Object paramValue = enable;
        int result = mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_ADAPTIVE_PLAYBACK, paramValue);
        return VO_OSMP_RETURN_CODE.valueOf(result);
    }

    public VO_OSMP_RETURN_CODE enableLannebexPostProcessVideo(boolean enable) {
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_LANNEBEX, enable);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public int enforceSoftwareVideoScaling(boolean bEnforce) {
        mVideoViewCtrl.withEnforceSWVideoScaling(bEnforce);
        return 0;
    }

    /**
     * Reads ten values from native parameter 32, multiplies each by 8 and reverses their order.
     * Input index 0 becomes output index 9, so temp[0] = 1000 gives bitrate[9] = 8000. The result
     * is null when there is no player.
     */
    public int[] getAudioDecodingBitrate() {
        if (mPlayer == null)
            return null;

        int[] bitrateTemp = new int[10];
        getParameter(32, bitrateTemp);

        int[] bitrate = new int[10];
        for (int i = 0; i < 10; i++) {
            bitrate[9 - i] = bitrateTemp[i] * 8;
        }

        return bitrate;
    }

    /**
     * Looks up a thumbnail string for the given time in the ID3 container filled by timed-tag
     * events. It returns null when there is none.
     */
    public String getFrameScrubbingThumbnail(int time) {
        if (mID3Container != null)
            return mID3Container.getThumbnailByTime(time);

        return null;
    }

    /**
     * Results reach the caller only through obj, filled in by native code. The native return
     * object is only logged, so this reports VO_OSMP_ERR_NONE whenever JNI is loaded.
     */
    public VO_OSMP_RETURN_CODE getParameter(int nID, Object obj) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        Object ret = mJNI.nativeGetParam(nID, obj);
        if (voLog.enablePrintLog())
            voLog.d(TAG, "getParam id:0x%08X ret obj:%p", nID, ret);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Returns whatever native code produces, including null, and returns null when JNI is not
     * loaded. Callers that unbox must handle both cases.
     */
    public Object getParameter2(int id, Object obj) {
        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
            return null;
        }
        if (voLog.enablePrintLog()) {
            voLog.d(TAG, "getParam id:0x%08X", id);
        }
        return mJNI.nativeGetParam(id, obj);
    }

    /**
     * Returns -1 when there is no player. Otherwise it unboxes native parameter 23 directly.
     */
    public int getPlayerType() {
        int ret = -1;
        if (mPlayer == null)
            return ret;
        voLog.i(TAG, "VOCommonPlayerImpl getPlayerType ");
        return (Integer) getParameter2(23, null);
    }

    public String getProcessorType() {
        return Build.CPU_ABI;
    }

    /**
     * Converts the system brightness (0–255) to a percentage by dividing by 2.55. For example, 128
     * gives 50.19, truncated to 50. If the setting cannot be read, the default 255 gives 100.
     */
    public int getScreenBrightness() {
        if (mPlayer == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }

        int brightness = 255;

        try {
            brightness = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
        }

        double nBrightness = (double) brightness / 2.55;

        return (int) (nBrightness);
    }

    /**
     * Returns MODE_MAX as a sentinel when there is no player. Otherwise it maps the raw system
     * mode through the enum.
     */
    public VO_OSMP_SCREEN_BRIGHTNESS_MODE getScreenBrightnessMode() {
        if (mPlayer == null)
            return VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MAX;

        return VO_OSMP_SCREEN_BRIGHTNESS_MODE.valueOf(GetScreenBrightnessMode());
    }

    /**
     * Same scheme as the audio version but with native parameter 33: temp[9 - i] * 8 goes to index
     * i, so temp[9] = 500 gives bitrate[0] = 4000.
     */
    public int[] getVideoDecodingBitrate() {
        if (mPlayer == null)
            return null;

        int[] bitrateTemp = new int[10];
        getParameter(33, bitrateTemp);

        int[] bitrate = new int[10];

        for (int i = 0; i < 10; i++) {
            bitrate[i] = bitrateTemp[9 - i] * 8;
        }
        return bitrate;
    }

    /**
     * Must run before open and start. It stores the context, engine and library path, runs native
     * init, then creates or refreshes the Bluetooth manager, audio render, view controller wiring,
     * subtitle render, audio controller, VSync helper and HDMI listener. The return value is the
     * native init result, but the helper setup runs whatever that result is.
     */
    public VO_OSMP_RETURN_CODE init(VO_OSMP_PLAYER_ENGINE playerEngine, VOOSMPInitParam initParam) {
        int ret = -1;

        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library from Init()");
            return VO_OSMP_RETURN_CODE.valueOf(0x8000000F);
        }
        mContext = initParam.getContext();
        mPlayerType = playerEngine;
        mLibPath = initParam.getLibraryPath();
        m_RenderType = VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW;

        // Registers this object as the ID3 listener, so timed-tag data routed to the container
        // comes back through onSendID3Event.
        mID3Container.setID3Listener(this);

        ret = mJNI.nativeInit(playerEngine.getValue(), initParam);

        if (mBluetoothManager == null) {
            mBluetoothManager = new voBluetoothManager(mContext, this);
            mBluetoothManager.init();
        }
        // The render object survives repeated init calls, but init() is called on it every time.
        if (mAudioRender == null) {
            mAudioRender = new voAudioRender(this);
        }
        mAudioRender.init();

        mVideoViewCtrl.withContext(mContext);

        // The decoder manager gets the context and the shared view controller, so decoders render
        // through the same controller that tracks video size and destination box.
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_CONTEXT, mContext);
        mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_VIEW_CONTROL, mVideoViewCtrl);

        if (mSubtitleRender == null)
            mSubtitleRender = new VOSubtitleRender();

        // Hands the subtitle render to native code through parameter 0x11004. The analytics render
        // uses 0x11005 in CreateAnalytics.
        setParameter(0x11004, mSubtitleRender);

        // After the controller is reset, the listener and the software-scaling setting from the
        // constructor are applied again before the render type is set.
        mVideoViewCtrl.reset();
        mVideoViewCtrl.setViewChangeListener(this);
        mVideoViewCtrl.withEnforceSWVideoScaling(false);
        setRenderType(VO_OSMP_RENDER_TYPE.VO_OSMP_RENDER_TYPE_NATIVE_WINDOW);

        mAudioCtrl = voOSAudioOutputControllerBase.createController((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE), this);

        // init VSync helper
        mVSyncHelper = voVSyncHelper.newVSyncHelper(mContext);
        if (null != mVSyncHelper) {
            mVSyncHelper.init();
            setParameter(0x11010, mVSyncHelper.getContext());
        }

        if (IS_DNA_TV
                && mJNI != null
                && mJNILoaded) {
            String config = "{\"disableBackBuf\": \"true\"}";
            mJNI.nativeAddConfiguration(config);
        }

        // Created and registered once. destroy unregisters it, and its capability reports arrive
        // in onHdmiConnectChanged.
        if (mHdmiMgr == null) {
            mHdmiMgr = new VOHdmiCapableChangeListener(mContext, this);
            voLog.i(TAG, "new VOHdmiCapableChangeListener object " + mHdmiMgr);
            mHdmiMgr.register();
        }

        // setParameter turns the Point into int[2] {x, y} for parameter 0x301000A.
        // onHdmiConnectChanged sends it again when a display is plugged in.
        Object physicalScreenSize = voOSDisplayManager.getPhysicalDisplaySize(mContext);
        setParameter(0x301000A, physicalScreenSize);

        return VO_OSMP_RETURN_CODE.valueOf(ret);
    }

    /**
     * False when the codec check reports no maximum width or no maximum height.
     */
    public boolean isSupportMaxResolution() {
        boolean ret = true;
        if (mCheckInfo.getSupportMaxWidth() == null || mCheckInfo.getSupportMaxHeight() == null)
            ret = false;
        return ret;
    }

    /**
     * Opens the URL asynchronously with auto-detected format and software audio and video
     * decoders. open's own return code is not passed back.
     */
    public VO_OSMP_RETURN_CODE loadAdCall(String szAdCallUrl) {
        VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        VOOSMPOpenParam vSource = new VOOSMPOpenParam();
        // set SW decoder type
        int nType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        vSource.setDecoderType(nType);
        open(szAdCallUrl,
                VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
                VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, vSource);
        return ret;
    }

    /**
     * Same fixed setup as loadAdCall: software decoders, asynchronous open and auto-detected
     * format. open's return code is likewise discarded.
     */
    public VO_OSMP_RETURN_CODE loadVideoByUrl(String szUrl) {
        VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        VOOSMPOpenParam vSource = new VOOSMPOpenParam();

        // set SW decoder type
        int nType = VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_SW.getValue()
                | VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue();
        vSource.setDecoderType(nType);
        open(szUrl,
                VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC,
                VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT, vSource);

        return ret;
    }

    @Override
    public int onAudioRenderEvent(int what, int arg1, int arg2, Object obj) {
        if (mEventHandler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.arg1 = arg1;
            msg.arg2 = arg2;
            msg.obj = obj;
            mEventHandler.sendMessage(msg);
        }
        return 0;
    }

    @Override
    public voOSAudioFormat onGetAudioFormat() {
        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
            return null;
        }

        int[] audioFormatInfo = ((int[]) mJNI.nativeGetParam(20L, null));

        if (mAudioFormat == null)
            mAudioFormat = new voOSAudioFormatImpl(audioFormatInfo[0], audioFormatInfo[1], audioFormatInfo[2]);
        else {
            mAudioFormat.setSampleRate(audioFormatInfo[0]);
            mAudioFormat.setChannels(audioFormatInfo[1]);
            mAudioFormat.setSampleBits(audioFormatInfo[2]);
        }

        return mAudioFormat;
    }

    @Override
    public Object onGetAudioParam(long nID) {
        if (!mJNILoaded) {
            voLog.e(TAG, "Fail to load JNI library");
            return null;
        }

        return mJNI.nativeGetParam(nID, null);
    }

    @Override
    public int onGetFormatID() {
        if (!mJNILoaded) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }
        return (Integer) mJNI.nativeGetParam(88L, null);
    }

    @Override
    public long onGetPos() {
        if (!mJNILoaded) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }

        if (mPlayer == null)
            return 0;
        return (Long) getParameter2WithDefaultValue(0x11009, null,
                Long.valueOf(0));
    }

    @Override
    public void onHdmiConnectChanged(VOSupportEncoding support) {
        synchronized (this) {
            VOSupportEncoding compare = support;
            compare.equals(currentEncoding);
            currentEncoding = compare;
            VO_OSMP_STATE playerState = mPlayer.getPlayerState();
            Object obj = new Integer(0);
            Integer pauseForHdmiIDStatus = null;
            try {
                pauseForHdmiIDStatus = (Integer) getParameter2(291, obj);
            } catch (Exception e) {
                voLog.e(TAG, "Get VOOSMP_PID_ENABLE_PAUSE_FOR_HDMI_OFF failed");
                pauseForHdmiIDStatus = 0;
            }
            if (pauseForHdmiIDStatus != null && pauseForHdmiIDStatus == 1 && compare.getIsPlugged() == 0) {

                if (playerState == VO_OSMP_STATE.VO_OSMP_STATE_PLAYING) {
                    voLog.i(TAG, "will pause player.");
                    mPlayer.pause();
                }
            } else {
                if (compare.getIsPlugged() != 0) {
                    Object physicalScreenSize = voOSDisplayManager.getPhysicalDisplaySize(mContext);
                    setParameter(0x301000A, physicalScreenSize);
                    HashMap<Integer, String> encodings = compare.getCapableEncodings();
                    for (Integer key : encodings.keySet()) {

                        if (AudioFormat.ENCODING_AC3 == key) {
                            // Each format is first set to "NULL" and then to its real value. For
                            // AC3 the ID is 0x200009, so the "NULL" call also logs a reconfig in
                            // setParameter before reaching native code.
                            setParameter(0x200000 | RENDER_FORMAT_AC3, "NULL");
                            setParameter(0x200000 | RENDER_FORMAT_AC3, encodings.get(key));
                            voLog.i(TAG, "support ENCODING_AC3, select.get: " + encodings.get(key));
                        }
                        if (AudioFormat.ENCODING_E_AC3 == key) {
                            setParameter(0x200000 | RENDER_FORMAT_EAC3, "NULL");
                            setParameter(0x200000 | RENDER_FORMAT_EAC3, encodings.get(key));
                            voLog.i(TAG, "support ENCODING_E_AC3, select.get: " + encodings.get(key));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onHdmiDisconnect() {
        if (mAudioRender != null) {
            mAudioRender.hdmiDisConnect();
        }
    }

    @Override
    public int onSendID3Event(int nID, int param1, int param2, Object o) {
        VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

        if (mEventListener == null) {
            voLog.e(TAG, "mRequestListener is null");
            ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        } else if (nID == 0x2000020) {
            voOSTimedTag tag = (voOSTimedTag) o;
            if (tag != null) {
                int customerTagId = VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_MAX.getValue();
                Object timedTagData = null;
                if ((param1 == 1) || (param1 == 99))
                {
                    customerTagId = VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue();
                    timedTagData = tag.Data();
                } else if (param1 == 2)
                {
                    customerTagId = VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAG_DASH_EMSG_BOX.getValue();
                    timedTagData = new String(tag.Data());
                }
                Message msg = Message.obtain(mEventHandler, messageCustomerTag, customerTagId, (int) tag.TimeStamp(), timedTagData);

                mEventHandler.sendMessage(msg);
            }
        } else {
            Message msg = mEventHandler.obtainMessage(nID, param1, param2, o);
            mEventHandler.sendMessage(msg);
        }

        return ret.getValue();
    }

    @Override
    public long onSetAudioParam(int nID, Object obj) {
        if (voLog.enablePrintLog()){
            voLog.i(TAG, "onSetAudioParam nID:" + nID);
        }
        int ret = 0;

        if (!mJNILoaded) {
            ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        } else {
            // 92: audio render format
            if (nID == 92) {
                voOSAudioRenderFormat format = (voOSAudioRenderFormat) obj;
                int param[] = new int[4];
                param[0] = format.getSampleRate();
                param[1] = format.getChannels();
                param[2] = format.getSampleBits();
                param[3] = format.getBufferSize();
                ret = mJNI.nativeSetParam(nID, param);
            } else {
                ret = mJNI.nativeSetParam(nID, obj);
            }
        }

        return ret;
    }

    @Override
    public int onSetParam(long nID, Object obj) {
        if (!mJNILoaded) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }

        return mJNI.nativeSetParam(nID, obj);
    }

    @Override
    public void onUnifyDecoderEvent(int what, int arg1, int arg2, Object obj) {
        Message msg = mEventHandler.obtainMessage(what, arg1, arg2, obj);
        mEventHandler.sendMessage(msg);
    }

    @Override
    public int onUnifyDecoderSetParam(long nID, Object obj) {
        if (!mJNILoaded) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        }

        return mJNI.nativeSetParam(nID, obj);
    }

    /**
     * Entry point for native callbacks, running on whatever thread native code calls from. The
     * payload is first decoded; then video size, destination box and ID3 events are handled here,
     * while everything else is posted to mEventHandler. param1 and param2 are narrowed to int when
     * posted.
     */
    public void onVOEventInternal(int nID, long param1, long param2, Object obj) {
        VO_OSMP_CB_EVENT_ID event = VO_OSMP_CB_EVENT_ID.valueOf(nID);
        if (voLog.enablePrintLog())
            voLog.v(TAG, "osmpCallBack nID is 0x%X, name is %s, param1 is 0x%X, param2 is 0x%X.", nID, event.toString(), param1, param2);
        Object tempObj = CheckCallBackParam(nID, param1, param2, obj);
        // obj is replaced only when decoding produced something, so events without a decoder keep
        // their raw payload.
        if (tempObj != null)
            obj = tempObj;

        // 25: SEI info
        if (25 == nID) {
            if (obj != null) {
                try {
                    if (param1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_EVENT_PIC_TIMING.getValue()) {
                        int[] child = (int[]) obj;
                        obj = voOSSEIPicTimingImpl.parse(child);
                        voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO, VOOSMP_FLAG_SEI_EVENT_PIC_TIMING ok");
                    }

                    if (param1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED.getValue()) {
                        Parcel parcel = (Parcel) obj;
                        voOSSEIUserDataImpl userData = new voOSSEIUserDataImpl();
                        userData.parse(parcel);
                        voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO, VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED ok");
                        obj = userData;
                    }
                } catch (Exception e) {
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_SEI_INFO arg0 is not Parcel object");
                }
            }
        } else if (28 == nID) {
            // The PCM Parcel is repacked so that arg1 is the timestamp, arg2 the buffer size and
            // obj the byte buffer. EventHandler rebuilds VOOSMPPCMBufferImpl from exactly these
            // three fields.
            if (voLog.enablePrintLog())
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT   " + obj);
            if (obj != null) {
                try {
                    Parcel parcel = (Parcel) obj;
                    parcel.setDataPosition(0);
                    voOSPCMBufferImpl voPCMBuffer = new voOSPCMBufferImpl();
                    voPCMBuffer.parse(parcel);
                    param1 = (int) voPCMBuffer.getTimestamp();
                    param2 = voPCMBuffer.getBufferSize();
                    obj = voPCMBuffer.getBuffer();
                } catch (Exception e) {
                    e.printStackTrace();
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT arg0 is not Parcel object");
                }
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_PCM_OUTPUT ok");
            }
        } else if (52 == nID) {
            // Thumbnail updates move the timestamp into param1 and the data size into param2, with
            // the parsed thumbnail as obj.
            if (obj != null) {
                try {
                    Parcel parcel = (Parcel) obj;
                    VOOSMPThumbnailImpl voThumbnail = new VOOSMPThumbnailImpl();
                    voThumbnail.parse(parcel);
                    param1 = voThumbnail.getTimestamp();
                    param2 = voThumbnail.getDataSize();
                    obj = voThumbnail;
                } catch (Exception e) {
                    e.printStackTrace();
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_UPDATE arg0 is not Parcel object");
                }
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_UPDATE ok");
            }
        } else if (64 == nID) {
            if (obj != null) {
                try {
                    Parcel parcel = (Parcel) obj;
                    VOOSMPThumbnailURIImpl voThumbnailURI = new VOOSMPThumbnailURIImpl(parcel);
                    obj = voThumbnailURI;
                } catch (Exception e) {
                    e.printStackTrace();
                    voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE arg0 is not Parcel object");
                }
                voLog.v(TAG, "osmpCallBack, VOOSMP_CB_THUMBNAILS_REQUEST_URI_UPDATE ok");
            }
        } else if (15 == nID) {
            mWidthVideo = (int) param1;
            mHeightVideo = (int) param2;
            mVideoViewCtrl.setVideoSize(mWidthVideo, mHeightVideo);
        } else
            // video destination box
            if (0x500000A == nID) {
                if (obj != null) {
                    try {
                        Parcel parcel = (Parcel) obj;
                        voOSRect rect = voOSRectImpl.parse(parcel);
                        if (voLog.enablePrintLog())
                            voLog.v(TAG, "Rect is l:%d, r:%d, t:%d, b:%d", rect.Left(), rect.Right(), rect.Top(), rect.Bottom());
                        mVideoViewCtrl.setVideoDestBox(rect, (int) param2);
                    } catch (Exception e) {
                        e.printStackTrace();
                        voLog.v(TAG, "osmpCallBack, VOOSMP_CB_VIDEO_DEST_BOX arg0 is not a Parcel object");
                    }
                }
                return;
            } else if (0x2000020 == (nID)) {
                mID3Container.onRequest(nID, (int) param1, (int) param2, obj);
                return;
            }
            else if (68 == (nID))
            {
                Message tempmsg = mEventHandler.obtainMessage(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_MEDIACODEC_CRYPTOEXCEPTION.getValue(),
                        (int) param1, (int) param2, obj);
                mEventHandler.sendMessage(tempmsg);
                return;
            }

        if (0x2000020 == (nID)) {
            voOSTimedTag tag = (voOSTimedTag) obj;
            if (tag != null) {
                Message msg = Message.obtain(mEventHandler, messageCustomerTag, VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue(), (int) tag.TimeStamp(), tag.Data());

                mEventHandler.sendMessage(msg);
            }
        } else if (0x3000004 == (nID)) {
            // DRM init data is not forwarded
        } else if (0x3000001 == (nID)) {
            // not forwarded
        } else if (0x3000003 == (nID)) {
            Message msg;
            if (obj instanceof voOSIOFailedDescImpl) {
                voOSIOFailedDescImpl desc = (voOSIOFailedDescImpl) obj;
                int reasonCode = desc.getReason().getValue();
                VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason = VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.valueOf(reasonCode);
                if (reasonCode == 2) {
                    reason = VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR;
                }
                VOOSMPHTTPDownloadFailure failure = new VOOSMPHTTPDownloadFailureImpl(reason, desc.getResponse(), desc.getURL(),
                        desc.getResponsePayload());

                msg = mEventHandler.obtainMessage(
                        VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue(), (int) param1, (int) param2, failure);
            } else {
                msg = mEventHandler.obtainMessage(
                        VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue(), (int) param1, (int) param2, obj);
            }
            mEventHandler.sendMessage(msg);
            return;
        } else if (0x3000002 == (nID)) {
            Message msg = mEventHandler.obtainMessage(
                    VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue(), (int) param1, (int) param2, obj);
            mEventHandler.sendMessage(msg);
            return;
        } else {
            if (voLog.enablePrintLog())
                voLog.v(TAG, "osmpCallBack, nID is 0x%X, param1 is 0x%X, param2 is 0x%X,", nID, param1, param2);
            Message msg = mEventHandler.obtainMessage(nID, (int) param1, (int) param2, obj);
            mEventHandler.sendMessage(msg);
        }
    }

    /**
     * Needs JNI, a player, a non-null URL and a non-null format; a null URL or format returns
     * VO_OSMP_ERR_PARAMID. For the VOME2 engine a decoder setup failure is reported as
     * VO_OSMP_ERR_IMPLEMENT. DRM setup runs before native open, and bit 0 is always set in the
     * flags passed to nativeOpen, whatever nFlag holds.
     */
    public VO_OSMP_RETURN_CODE open(String szURL, VO_OSMP_SRC_FLAG nFlag,
                                    VO_OSMP_SRC_FORMAT nFormat, VOOSMPOpenParam vSource) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;

        if (mPlayer == null) {
            voLog.e(TAG, "mPlayer cannot be null");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }

        int nRet = 0;

        if ((null != szURL) && (null != nFormat)) {
            if (null != mSurface && !mSurface.isValid()) {
                voLog.e(TAG,"@@@Surface VOCommonPlayerImpl::open surface is inValid -----------");
            }

            mCodeType = vSource.getDecoderType();
            if (mPlayerType == VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER) {
                VO_OSMP_RETURN_CODE ret = setCodeType(mCodeType);
                if (VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE != ret) {
                    return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
                }
            }
            int nFormatV = nFormat.getValue();

            // An internal license manager is replaced by a new instance built from mContext and
            // mLibPath, opened, and given the listener and handler, so setOnEventListener must
            // come before open. Any other manager is turned into JSON DRM data for 0x3010006.
            // Either way the manager's context goes to native code through 0x3010004.
            mUnifiedDrmLicMgr = vSource.getDrmLicenseManager();
            if (mUnifiedDrmLicMgr != null) {
                if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager) {
                    mUnifiedDrmLicMgr = VOOSMPLicenseManager.newLicenseManager(mContext, mLibPath);
                    if (mUnifiedDrmLicMgr == null) {
                        voLog.e(TAG, "DRM license manager initialize failed");
                        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
                    }
                    ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).open();
                    ((VOOSMPLicenseManager) mUnifiedDrmLicMgr).setOnEventListener(mEventListener, mEventHandler);
                } else {
                    JSONObject obj = voDRMHelper.getDRMData(mUnifiedDrmLicMgr.getVenderID(), "DRM_TYPE", mUnifiedDrmLicMgr.getPreference());
                    if (obj != null) {
                        setParameter(0x3010006, obj.toString());
                    }
                }

                setParameter(0x3010004, mUnifiedDrmLicMgr.getContext());
            }

            // A TextureView's Surface is rebuilt from its current SurfaceTexture on every open,
            // and the previous Surface is released first, so native code receives a Surface tied
            // to the live texture.
            if (mView instanceof TextureView) {
                if (mSurface != null)
                    mSurface.release();
                SurfaceTexture surfaceTexture = ((TextureView) mView).getSurfaceTexture();
                mSurface = new Surface(surfaceTexture);
            }

            nRet = mJNI.nativeOpen(szURL, nFlag.getValue() | 1, nFormatV, vSource, mSurface);

            if (voLog.enablePrintLog())
                voLog.i(TAG, "VOCommonPlayerImpl open, return " + nRet);

            return VO_OSMP_RETURN_CODE.valueOf(nRet);
        }

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID;
    }

    /**
     * Pauses only the Java audio render and always returns 0.
     */
    public int pause() {
        if (mAudioRender != null) {
            mAudioRender.pause();
        }
        return 0;
    }

    /**
     * When an internal license manager is active, a prepare that carries a different manager
     * object is rejected with VO_OSMP_ERR_IMPLEMENT. Other manager kinds reuse the DRM data
     * already sent during open.
     */
    public VO_OSMP_RETURN_CODE prepare(VOOSMPOpenParam vSource) {
        VO_OSMP_RETURN_CODE ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;

        if (mUnifiedDrmLicMgr != null) {
            if (mUnifiedDrmLicMgr instanceof VOOSMPLicenseManager) {
                if (mUnifiedDrmLicMgr != vSource.getDrmLicenseManager()) {
                    voLog.w(TAG, "Currently doesn't support switching DRM type when prepare function.");
                    return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT;
                }
            } else {
                voLog.i(TAG, "Reuse DRM information.");
            }
        }
        return ret;
    }

    public int refreshSubtitle() {
        return 0;
    }

    /**
     * Flushes queued audio and tells the render to reconfigure for a seek. seek calls this before
     * clearing ID3 state.
     */
    public void resetAudioRender() {
        final String TAG_RESET = "resetAudioRender";
        if (mAudioRender != null) {
            mAudioRender.flush();
            mAudioRender.notifyReconfigAudioTrack(voAudioRender.UNSTABLE_REASON.SEEK);
        }
        if (voLog.enablePrintLog())
            voLog.i(TAG, TAG_RESET);
    }

    public void resetID3() {
        if (mID3Container != null) {
            mID3Container.reset();
        }
    }

    /**
     * Requires init to have created mSubtitleRender.
     */
    public VO_OSMP_RETURN_CODE resetSubtitleParameter() {
        mSubtitleRender.reset();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    public int resume(VO_OSMP_AD_RESUME_MODE adResumeMode, long param1) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * Accepts a SurfaceView, TextureView or Surface. Views go through setView and a Surface
     * through setSurface, then the view controller gets the object as parameter 59 before native
     * resume. It returns 0 whatever native resume does.
     */
    public int resume(Object oSurfaceHolder) {
        if (!(oSurfaceHolder instanceof SurfaceView) && !(oSurfaceHolder instanceof Surface) && !(oSurfaceHolder instanceof TextureView)) {
            voLog.e(TAG, "parameter should be SurfaceView or Surface");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT.getValue();
        }

        if (mPlayer == null)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();

        if (oSurfaceHolder instanceof View) {
            setView((View) oSurfaceHolder);
        } else if (oSurfaceHolder instanceof Surface) {
            setSurface((Surface) oSurfaceHolder);
        }
        mVideoViewCtrl.SetParam(59L, oSurfaceHolder);

        mJNI.nativeResume();
        return 0;
    }

    /**
     * Makes no native seek call here; msec is only logged. It clears buffered audio and ID3 state
     * so that data from before the seek is not played or reported.
     */
    public int seek(int msec) {
        if (mPlayer == null)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();

        resetAudioRender();

        if (voLog.enablePrintLog())
            voLog.i(TAG, "seek :%d ", msec);
        resetID3();

        return 0;
    }

    /**
     * Stores the listener and asks native code to emit export events. EventHandler delivers event
     * 0x5000004 with arg1 0 here, while arg1 1 goes to the listener set by
     * setAnalyticsVoExportListener.
     */
    public int setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

        mAnalyticsExportListener = listener;
        return mJNI.nativeEnableAnalyticsExportEvent();
    }

    public int setAnalyticsVoExportListener(VOOSMPAnalyticsExportListener listener) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();

        mAnalyticsVoExportListener = listener;
        return mJNI.nativeEnableAnalyticsVoExportEvent();
    }

    public int setColorType(int surfaceViewIndex) {
        return 0;
    }

    /**
     * In create mode the adapter is loaded once from mLibPath and the szAdapterName string. On
     * success the wrapper's handle replaces the name and is sent through 0x300001F, and a second
     * create call returns VO_OSMP_ERR_UNKNOWN. Otherwise the given object is sent through
     * 0x300001F as it is.
     */
    public int setDRMAdapter(Object szAdapterName, boolean toCreateInstance) {
        int nRet = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
        if (toCreateInstance) {
            if (mDRMWrap != null) {
                voLog.e(TAG, "ERROR! Call setDRMAdapter twice.");
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN.getValue();
            }
            voLog.i(TAG, "Initlize DRM Wrap setDRMAdapter ");
            mDRMWrap = new voOSMPDRM();

            nRet = mDRMWrap.creatDRM(mLibPath, (String) szAdapterName);
            if (nRet != VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue())
                return nRet;

            m_bCreateDRMSuccess = true;
            if (voLog.enablePrintLog())
                voLog.i(TAG, "Initlize DRM Wrap setDRMAdapter , handle is %d", mDRMWrap.getmDrmHandle());
            szAdapterName = mDRMWrap.getmDrmHandle();
            nRet = setParameter(0x300001F, szAdapterName).getValue();
        } else {
            nRet = setParameter(0x300001F, szAdapterName).getValue();
        }

        return nRet;
    }

    /**
     * Returns VO_OSMP_ERR_PARAMID when neither part applies. A nonzero function set goes to
     * 0x3000006, and init data is sent only when the data is non-null and the handle is nonzero.
     * When both apply, the second call's result is returned.
     */
    public int setDRMInitData(VOOSMPDRMInit vooDrmInit) {
        int ret = VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();
        long nFuncSet = vooDrmInit.getThirdPartyFunctionSet();
        if (nFuncSet != 0) {
            ret = setParameter(0x3000006, nFuncSet).getValue();
        }
        if ((vooDrmInit.getDRMInitData() != null) && (vooDrmInit.getDRMInitDataHandle() != 0)) {
            voOSDRMInit init = new voOSDRMInit(vooDrmInit.getDRMInitDataHandle(), vooDrmInit.getDRMInitData());
            ret = setParameter(0x3000023, init).getValue();
        }

        return ret;
    }

    /**
     * Wraps the single language into a one-element preference array. setDefaultSubtitleLanguage
     * does the same for subtitles.
     */
    public int setDefaultAudioLanguage(String lang) {
        return setPreferredAudioLanguage(new String[]{lang});
    }

    public int setDefaultSubtitleLanguage(String lang) {
        return setPreferredSubtitleLanguage(new String[]{lang});
    }

    public VO_OSMP_RETURN_CODE setLowBacklightEnhanceLevel(float[] level) {
        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetLowBacklightEnhanceLevel(level));
    }


    /**
     * The listener is read by sendVOEvent, by trylockAndSendSyncEvent and by open, which passes it
     * to an internal license manager. Set it before open so DRM events have a target.
     */
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        mEventListener = listener;

        voLog.i(TAG, "VOCommonPlayerImpl setOnEventListener ");
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * Turns typed Java parameters into the arrays native code expects, and handles some IDs
     * locally. For performance IDs 26 and 0x300000D, an int[10] gets codec, bitrate, width,
     * height, profile level and fps in slots 0–5, and the rest stay 0.
     */
    public VO_OSMP_RETURN_CODE setParameter(int nID, Object paramValue) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        if ((26 == nID) || (0x300000D == nID)) {
            voOSPerformanceData tPerfomanceData = (voOSPerformanceData)paramValue;
            paramValue = new int[10];
            ((int[]) paramValue)[0] = tPerfomanceData.CodecType();
            ((int[]) paramValue)[1] = tPerfomanceData.BitRate();
            ((int[]) paramValue)[2] = tPerfomanceData.VideoWidth();
            ((int[]) paramValue)[3] = tPerfomanceData.VideoHeight();
            ((int[]) paramValue)[4] = tPerfomanceData.ProfileLevel();
            ((int[]) paramValue)[5] = tPerfomanceData.FPS();

            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, paramValue));
        } else if (nID == 0x300001A) {
            String[] httpHeader = new String[2];
            voOSHTTPHeader header = (voOSHTTPHeader) paramValue;
            httpHeader[0] = header.getHeaderName();
            httpHeader[1] = header.getHeaderValue();
            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, httpHeader));
        } else if (nID == 0x300001B) {
            int[] connectPort = new int[2];
            voOSConnectPortInfoImpl info = (voOSConnectPortInfoImpl) paramValue;
            if (voLog.enablePrintLog())
                voLog.e(TAG, "SetParam VOOSMP_SRC_PID_RTSP_CONNECTION_PORT, audio is %d video is %d ",
                        info.AudioConnectPort(), info.VideoConnectPort());
            connectPort[0] = info.AudioConnectPort();
            connectPort[1] = info.VideoConnectPort();
            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, connectPort));
        } else if (nID == 0x3000026) {
            int[] buffer = new int[2];
            voOSSrcBAThreshold svrTOBA = (voOSSrcBAThreshold) paramValue;
            buffer[0] = svrTOBA.getUpper();
            buffer[1] = svrTOBA.getLower();
            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, buffer));
        } else if (nID == 0x3000036) {
            if (paramValue instanceof Integer) {
                return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, Long.valueOf(((Integer) paramValue).intValue())));
            } else if (paramValue instanceof Long) {
                return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, paramValue));
            }
            return VO_OSMP_RETURN_CODE.valueOf(-1);
        } else if ((58 == nID) || (4135 == nID) || (15 == nID) || (0x2902 == nID)) {
            if (58 == nID) {
                if (mSubtitleRender != null)
                    mSubtitleRender.setSurfaceView(null);
            }
            mVideoViewCtrl.SetParam(nID, paramValue);
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        } else if ((69 == nID) && !(paramValue instanceof SurfaceView)) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_ARGUMENT;
        } else if (69 == nID) {
            mView = (SurfaceView) paramValue;
            mSurfaceHolder = ((SurfaceView) paramValue).getHolder();
            if (mSurfaceHolder != null)
                mSurface = mSurfaceHolder.getSurface();
            else
                mSurface = null;
            if (voLog.enablePrintLog())
                voLog.v(TAG, "set VOOSMP_PID_IOMX_PROBE suface is " + mSurfaceHolder + " ID = " + nID + " , mSurface is " + mSurface);
            int ret = mJNI.nativeSetParam(nID, (Object) mSurface);
            if (voLog.enablePrintLog())
                voLog.v(TAG, "set VOOSMP_PID_IOMX_PROBE result is %d ", ret);
            return VO_OSMP_RETURN_CODE.valueOf(ret);
        } else if (nID == 53) {
            if (paramValue == null) {
                voLog.i(TAG, "Param data is NULL!");
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
            }
            voOSVideoPerformance performanceData = (voOSVideoPerformance) paramValue;

            int[] tempInt = new int[30];

            tempInt[0] = performanceData.LastTime();
            tempInt[6] = performanceData.SourceTimeNum();
            tempInt[7] = performanceData.CodecTimeNum();
            tempInt[8] = performanceData.RenderTimeNum();
            tempInt[9] = performanceData.JitterNum();
            tempInt[12] = performanceData.CPULoad();

            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, tempInt));
        } else if (nID == 92) {
            int[] tempInt = new int[4];
            voOSAudioRenderFormat format = (voOSAudioRenderFormat) paramValue;
            tempInt[0] = format.getSampleRate();
            tempInt[1] = format.getChannels();
            tempInt[2] = format.getSampleBits();
            tempInt[3] = format.getBufferSize();
            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, tempInt));
        }
        else if (nID == 102) {
            voLog.i(TAG,"VOOSMP_PID_SECOND_SURFACE");
            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, paramValue));
        }
        else if (103 == nID) {
            VOOSMP_AUDIO_CODINGTYPE key = ((voOSLoadAudioCodec) paramValue).getCodec();
            boolean enabled = ((voOSLoadAudioCodec) paramValue).isEnable();
            int tempUsed[] = new int[]{key.getValue(), enabled?1:0};
            int ret = mJNI.nativeSetParam(nID, tempUsed);
            if (((voOSLoadAudioCodec) paramValue).getCodec() == VOOSMP_AUDIO_CODINGTYPE.VOOSMP_AUDIO_CodingDOLBY)
                mJNI.nativeSetParam(39L, tempUsed[1]);

            return VO_OSMP_RETURN_CODE.valueOf(ret);
        }
        else if (96 == nID) {
            int ret = mJNI.nativeSetParam(nID, paramValue);
            if (null != mOutputControlServer)
            {
                mOutputControlServer.startDisplayListener();
            }

            return VO_OSMP_RETURN_CODE.valueOf(ret);
        }
        else if (0x200009 == nID) {
            if (((String) paramValue).equals("NULL")) {
                voLog.i(TAG, "[RECONFIG] notifyReconfigAudioTrack");
            }
        } else if (nID == 0x1000A) {
            int vsyncScheme = (Integer) paramValue;
            if (mVSyncHelper != null && vsyncScheme >= 0 && vsyncScheme <= 3) {
                mVSyncHelper.setVSyncScheme(vsyncScheme);
            }
        }
        else if (0x301000A == nID)
        {
            int[] tempInt = new int[2];
            Point physicalDisplaySize = (Point)paramValue;
            tempInt[0] = physicalDisplaySize.x;
            tempInt[1] = physicalDisplaySize.y;
            return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, tempInt));
        }
        else if (292 == nID)
        {
            int nSoftRender = -1;
            if (paramValue != null){
                nSoftRender = (Integer)paramValue;
            }
            boolean paramDis = false;
            if (nSoftRender == 1) {
                paramDis = true;
            }

            return VO_OSMP_RETURN_CODE.valueOf(paramValue!=null?
                    mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_DISABLE_FORCE_OPENGL,paramDis):0);
        }

        return VO_OSMP_RETURN_CODE.valueOf(mJNI.nativeSetParam(nID, paramValue));
    }

    public int setPreferredAudioLanguage(String[] lang) {
        return setParameter(0x3000031, lang).getValue();
    }

    public int setPreferredSubtitleLanguage(String[] lang) {
        return setParameter(0x3000032, lang).getValue();
    }

    /**
     * Records the type and passes its value to the decoder manager, whose result is returned.
     * Native code is not told here.
     */
    public VO_OSMP_RETURN_CODE setRenderType(VO_OSMP_RENDER_TYPE vO_OSMP_RENDER_TYPE) {
        if (voLog.enablePrintLog())
            voLog.i(TAG, "VOCommonPlayerImpl setRenderType: " + vO_OSMP_RENDER_TYPE.toString());
        m_RenderType = vO_OSMP_RENDER_TYPE;

        return VO_OSMP_RETURN_CODE.valueOf(mUnifyDecoderManager.setParam(voUnifyDecoderManager.VARSKEY.VARSKEY_RENDER_TYPE, Integer.valueOf(m_RenderType.getValue())));
    }

    /**
     * Sets the brightness of the Activity window, not the system setting. The percentage is scaled
     * to 0–1, so 50 gives 0.5, and 0 is raised to 0.1. mView's context must be an Activity.
     */
    public int setScreenBrightness(int brightness) {
        Activity activity = (Activity) mView.getContext();

        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

        float nScreenBrightness = (float) (brightness * 0.01);

        lp.screenBrightness = (nScreenBrightness == 0) ? 0.1F : nScreenBrightness;
        activity.getWindow().setAttributes(lp);

        return 0;
    }

    /**
     * Only MANUAL and AUTOMATIC are written as they are; any other mode writes 0. Any exception
     * from the settings write, such as a missing settings-write permission, returns the error
     * code.
     */
    public int setScreenBrightnessMode(VO_OSMP_SCREEN_BRIGHTNESS_MODE mode) {
        if (!isFroyoOrAbove())
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_IMPLEMENT.getValue();

        int modeReset = 0;

        if ((mode == VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_MANUAL) || (mode == VO_OSMP_SCREEN_BRIGHTNESS_MODE.VO_OSMP_SCREEN_BRIGHTNESS_MODE_AUTOMATIC)) {
            modeReset = mode.getValue();
        }

        try {
            Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, modeReset);
        } catch (Exception e) {
            return 0x8000000E;
        }

        return 0;
    }

    public int setSmoothBAWhiteListFile(String fileName) {
        return mUnifyDecoderManager.setSmoothBAWhiteListFile(fileName);
    }

    public VO_OSMP_RETURN_CODE setSphericalVideoView(float scaleValue, float offsetX, float offsetY) {
        return VO_OSMP_RETURN_CODE.valueOf(mVideoViewCtrl.setSphericalVideoView(scaleValue, offsetX, offsetY));
    }

    public VO_OSMP_RETURN_CODE setSphericalVideoView(VOOSMPSphericalVideoView vooSphericalVideoView) {
        return VO_OSMP_RETURN_CODE.valueOf(mVideoViewCtrl.setSphericalVideoView(vooSphericalVideoView));
    }

    public int setSubtitleTrim(String text) {
        if (mSubtitleRender != null) {
            mSubtitleRender.setSubtitleTrim(text);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    public int setSubtitleTypeface(Typeface typeface) {
        if (mSubtitleRender != null) {
            mSubtitleRender.setTypeface(typeface);
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * An invalid Surface is stored as null. mView and mSurfaceHolder are cleared so later code
     * treats the Surface as the only video target, and the result goes to native code.
     */
    public int setSurface(Surface surface) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        if ((surface != null) && (!surface.isValid())) {
            voLog.e(TAG, "@@@Surface voOnStreamSDK::SetSurface surface is inValid");
            mSurface = null;
        } else
            mSurface = surface;
        mView = null;
        mSurfaceHolder = null;

        if (voLog.enablePrintLog())
            voLog.i(TAG, "@@@setDisplay surface is " + mSurface);
        return mJNI.nativeSetView(mSurface);
    }

    /**
     * Parameter 4135 is one of the IDs setParameter routes only to the view controller.
     */
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        mVideoViewCtrl.SetParam(4135L, 1);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * The native result of setParameter is ignored, and success is always reported.
     */
    public int setVideoAspectRatio(VO_OSMP_ASPECT_RATIO eAspectRatio) {
        setParameter(48, eAspectRatio.getValue());
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * Accepts null (detach), SurfaceView or TextureView; anything else returns
     * VO_OSMP_ERR_PARAMID. Setting the same TextureView again skips the surface rebuild. The
     * native surface changes on the calling thread, while view bookkeeping runs on the main
     * looper, directly or through messageSetView.
     */
    public int setView(View view) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI.getValue();
        if (view != null && !(view instanceof SurfaceView) && !(view instanceof TextureView)) {
            voLog.e(TAG, "SetView parameter should be SurfaceView or TextureView or voSurfaceView or voTextureView.");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_PARAMID.getValue();
        }
        if (view instanceof TextureView && view == mView) {
            voLog.i(TAG, "No need to set TextureView again.");
        } else {
            setViewInSubThread(view);
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setViewInMainThread(view);
        } else {
            mEventHandler.sendMessage(mEventHandler.obtainMessage(messageSetView, view));
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    public int setViewSize(int width, int height) {
        mVideoViewCtrl.setViewSize(width, height);
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue();
    }

    /**
     * Requires init to have created mAudioRender.
     */
    public VO_OSMP_RETURN_CODE setVolume(float leftVolume, float rightVolume) {
        mAudioRender.arsetVolume(leftVolume, rightVolume);

        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /**
     * A null rect is sent as four zeros. The view controller is told the mode before the native
     * call, whose result is returned.
     */
    public VO_OSMP_RETURN_CODE setZoomMode(VO_OSMP_ZOOM_MODE eZoomMode, Rect rect) {
        if (!mJNILoaded)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_JNI;
        if (voLog.enablePrintLog()) {
            if (rect != null) {
                voLog.i2("mode: %s, rect: left: %d - top: %d - right: %d - bottom: %d", eZoomMode.toString(), rect.left, rect.top, rect.right, rect.bottom);
            } else {
                voLog.i2("mode: %s", eZoomMode.toString());
            }
        }

        if (mPlayer == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }

        mVideoViewCtrl.setZoomMode(eZoomMode.getValue());
        VO_OSMP_RETURN_CODE ret = (rect == null) ? VO_OSMP_RETURN_CODE.valueOf(
                mJNI.nativeSetZoomMode(eZoomMode.getValue(), new int[] { 0, 0, 0, 0 }) ) :
                VO_OSMP_RETURN_CODE.valueOf(
                mJNI.nativeSetZoomMode(eZoomMode.getValue(), new int[] { rect.left, rect.top, rect.right, rect.bottom }));

        return ret;
    }

    /**
     * Fails unless a Surface or a view has been set. It then starts the audio render, audio focus
     * handling (when enabled) and analytics, and enables VSync and sends its context to native
     * code again through 0x11010.
     */
    public int start() {
        if ((mSurface == null) && (mView == null)) {
            voLog.e(TAG, "SurfaceView/Surface should be set before open function");
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();
        }

        mAudioRender.run();
        if ((mAudioCtrl != null) && (audioFocusManagement))
            mAudioCtrl.startPlayback();
        if (mAnalytics != null)
            mAnalytics.start();

        if (null != mVSyncHelper) {
            mVSyncHelper.enable();
            setParameter(0x11010, mVSyncHelper.getContext());
        }

        return 0;
    }

    /**
     * Stops in roughly the reverse order of start. The native VSync context is cleared with 0L
     * before the helper is disabled, so native code stops using it first. The result is
     * stopRender's value.
     */
    public int stop() {
        if (mPlayer == null)
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE.getValue();

        if (mAnalytics != null)
            mAnalytics.stop();

        int ret = stopRender();

        if (mVideoViewCtrl != null)
            mVideoViewCtrl.stop();

        if ((mAudioCtrl != null) && (audioFocusManagement))
            mAudioCtrl.endPlayback();
        if (voLog.enablePrintLog())
            voLog.i(TAG, "stop, return " + ret);

        if (null != mVSyncHelper) {
            setParameter(0x11010, 0L);
            mVSyncHelper.disable();
        }

        resetID3();

        return ret;
    }

    public int stopRender() {
        if (mAudioRender != null) {
            mAudioRender.stop();
        }
        return 0;
    }

    /**
     * Detaching through setView(null) releases a TextureView's Surface and passes null to native
     * code. It does nothing when only a Surface was set.
     */
    public int suspend() {
        if (mView != null)
            setView(null);

        return 0;
    }

    /**
     * No-op listener used as the default export target. The private constructor limits creation to
     * this class.
     */
    public static final class NullAnalyticsExportListener implements VOOSMPAnalyticsExportListener {

        private NullAnalyticsExportListener() {
        }

        @Override
        public void onVOAnalyticsEvent() {

        }
    }

    /**
     * Handles events on the looper chosen in the constructor. Private codes and special event IDs
     * are checked first; branches that return consume the message, and all others fall through to
     * the generic forward to the listener at the end.
     */
    public class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // Events left in the queue after the native player has gone away are dropped instead
            // of being forwarded.
            if (!mJNI.isAvailable()) {
                voLog.w(TAG, "vomeplayer went away with unhandled events");
                return;
            }

            if (!mJNILoaded) {
                voLog.e(TAG, "Fail to load JNI library");
                return;
            }

            if (voLog.enablePrintLog()) {
                voLog.v(TAG, "handleMessage id:0x%08x", msg.what);
            }

            // The listener receives the tag first. The decoded value is built only for the log
            // line, as a String from bytes for timed tags or used directly for DASH emsg.
            if (messageCustomerTag == msg.what) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG, msg.arg1, msg.arg2, msg.obj);
                String value = "";
                if (msg.arg1 == VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAGID_TIMEDTAG.getValue()) {
                    value =  new String((byte[]) msg.obj);
                } else if (msg.arg1 == VO_OSMP_SRC_CUSTOMERTAGID.VO_OSMP_SRC_CUSTOMERTAG_DASH_EMSG_BOX.getValue()) {
                    value = (String) msg.obj;
                }
                if (voLog.enablePrintLog())
                {
                    voLog.v(TAG, "messageCustomerTag sendVOEvent VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CUSTOMER_TAG timestamp is %d, %s", msg.arg2, value);
                }
                return;
            } else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD.getValue()) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_START_DOWNLOAD, msg.arg1, msg.arg2, msg.obj);
                return;
            } else if (msg.what == VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL.getValue()) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, msg.arg1, msg.arg2, msg.obj);
                return;
            } else if (messageSetView == msg.what) {
                setViewInMainThread((View) msg.obj);
                return;
            } else if (messageBluetooth == msg.what) {
                mAudioRender.setBluetoothStatus((boolean) msg.obj);
                if ((IS_FORCE_SEEK_BLUETOOTH_DISCONNECTED || !mAudioRender.DSPClockEnable()) && mPlayer != null) {
                    long lastpos = mPlayer.getPosition();
                    mPlayer.setPosition(lastpos);
                }
                return;
            } else if (0x8000001B == msg.what ||
                    (IS_DNA_TV && 72 == msg.what)) {
                // playback head position error: force a seek by the reported offset
                long position = mPlayer.getPosition() + msg.arg1;
                mPlayer.setPosition(position);
                voLog.e(TAG, "OnPlaybackHeadPosError , notify VOMP_CB_NeedToForceSeek !  SeekOffset :" + msg.arg1);
                return;
            } else if ((messageCCSetView == msg.what) || (0x2001 == msg.what)) {
                return;
            } else if (0x5000004 == msg.what) {
                if (mAnalyticsExportListener != null && msg.arg1 == 0) {
                    mAnalyticsExportListener.onVOAnalyticsEvent();
                }
                if (mAnalyticsVoExportListener != null && msg.arg1 == 1) {
                    mAnalyticsVoExportListener.onVOAnalyticsEvent();
                }
                return;
            } else if (15 == msg.what) {
                if (mVideoViewCtrl != null)
                    mVideoViewCtrl.handleExternalMessage(msg);
            } else if (0x3000005 == msg.what) {
                setParameter(96, msg.obj);
                voLog.v(TAG, "Receive VOOSMP_SRC_CB_Output_Control_Settings, SetParam VOOSMP_PID_OUTPUT_CONTROL_SETTINGS.");
                return;
            } else if (37 == msg.what) {
                if (voLog.enablePrintLog())
                    voLog.v(TAG, "Receive VOOSMP_CB_Block_Output, output control type is 0x%X, value is %d", msg.arg1, msg.arg2);
                if (((msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ANTI_MIRRORING.getValue()) > 0) &&
                        ((msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY.getValue()) == 0)) {
                    if (mOutputControlServer != null && msg.arg2 == 0){
                        mOutputControlServer.closeMiracast();
                    }
                } else if (((msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_ALL_DISPLAY.getValue()) > 0) ||
                        ((msg.arg1 & VOOSMP_OUTPUT_CONTROL_TYPE.VOOSMP_OUTPUT_CONTROL_TYPE_HDCP.getValue()) > 0)) {
                    if ((mView != null) && (msg.arg2 == 0)) {
                        if (mOverWritedView == null) {
                            mOverWritedView = new View(mContext);
                            mOverWritedView.setBackgroundColor(android.graphics.Color.BLACK);
                        }
                        ViewParent mOverWritedViewParent = mOverWritedView.getParent();
                        ViewGroup.LayoutParams vg = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        ViewParent targetViewParent = mView.getParent();
                        if ((targetViewParent instanceof RelativeLayout) ||
                                (targetViewParent instanceof FrameLayout)) {
                            // If the overlay already sits in the right parent it is only raised to
                            // the top. Otherwise it is moved from its old parent into the parent
                            // of the playback view.
                            if (targetViewParent.equals(mOverWritedViewParent)) {
                                mOverWritedView.bringToFront();
                            } else {
                                if (mOverWritedViewParent != null)
                                    ((ViewGroup) mOverWritedViewParent).removeView(mOverWritedView);
                                ((ViewGroup) targetViewParent).addView(mOverWritedView, vg);
                            }
                        } else {
                            voLog.e(TAG, "Receive VOOSMP_CB_Block_Output, Current playback view's parent layout isn't RelativeLayout or FrameLayout, don't implement block all display function.");
                        }
                    } else if ((mView != null) && (msg.arg2 == 1)) {
                        removeView();
                    }
                }
            } else if (42 == msg.what ||
                    46 == msg.what) {
                if (mVideoViewCtrl != null)
                    mVideoViewCtrl.handleExternalMessage(msg);
            } else if (33 == msg.what) {
                mJNI.nativeSetParam(114L, 1);
            } else if (18 == msg.what) {
                VO_OSMP_CB_EVENT_ID nCBID = VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO;
                int param3 = msg.arg1;
                VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT param1 = VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_MEDIATYPE_CHANGE;
                sendVOEvent(nCBID, param1.getValue(), param3, msg.obj);
                return;
            } else if (0x2000030 == msg.what) {
                Object obj = null;
                if (msg.arg1 == 6) {
                    voLog.d(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK");
                    if (msg.obj != null) {
                        voOSChunkInfo tmpObj = (voOSChunkInfo) msg.obj;
                        obj = new VOOSMPChunkInfoImpl(tmpObj.Type(), tmpObj.RootUrl(), tmpObj.Url(), tmpObj.StartTime(), tmpObj.Duration(),
                                tmpObj.TimeScale(), tmpObj.ErrorType().getValue(), tmpObj.ErrorCode(), tmpObj.ChunkID(),
                                tmpObj.DownloadTime(), tmpObj.DownloadSize(), tmpObj.Bitrate());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DOWNLOADOK.getValue(), 0, obj);
                    return;
                } else if (msg.arg1 == 5) {
                    voLog.d(TAG, "VOOSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED");
                    if (msg.obj != null) {
                        voOSChunkInfo tmpObj = (voOSChunkInfo) msg.obj;
                        obj = new VOOSMPChunkInfoImpl(tmpObj.Type(), tmpObj.RootUrl(), tmpObj.Url(), tmpObj.StartTime(), tmpObj.Duration(),
                                tmpObj.TimeScale(), tmpObj.ErrorType().getValue(), tmpObj.ErrorCode(), tmpObj.ChunkID(),
                                tmpObj.DownloadTime(), tmpObj.DownloadSize(), tmpObj.Bitrate());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_CHUNK_DROPPED.getValue(), 0, obj);
                    return;
                }
                else if (msg.arg1 == 13) {
                    if (msg.obj != null) {
                        voOSSessionDataImpl sessionData = (voOSSessionDataImpl) msg.obj;
                        obj = new VOOSMPSessionDataImpl(sessionData.getItems());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_SESSION_DATA.getValue(), 0, obj);
                    return;
                }
                else if (msg.arg1 == 7) {
                    if (msg.obj != null) {
                        voOSPlaylistDataImpl tmpObj = (voOSPlaylistDataImpl) msg.obj;
                        obj = new VOOSMPPlaylistDataImpl(tmpObj.getSZRootUrl(), tmpObj.getSZUrl(), tmpObj.getSZNewUrl(),
                                tmpObj.getData(), tmpObj.getDataSize(), tmpObj.getPlaylistType().getValue(),
                                tmpObj.getErrorType().getValue(), tmpObj.getErrorCode());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_INFO, VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT.VO_OSMP_SRC_ADAPTIVE_STREAMING_INFO_EVENT_PLAYLIST_DOWNLOADOK.getValue(), 0, obj);
                    return;
                }
            } else if (0x2000050 == msg.what) {
                Object obj = null;
                if (msg.arg1 == 1 || msg.arg1 == 2 || msg.arg1 == 3) {
                    if (voLog.enablePrintLog())
                        voLog.d(TAG, "VOOSMP_SRC_CB_Adaptive_Stream_Warning :%d", msg.arg1);
                    if (msg.obj != null) {
                        voOSChunkInfo tmpObj = (voOSChunkInfo) msg.obj;
                        obj = new VOOSMPChunkInfoImpl(tmpObj.Type(), tmpObj.RootUrl(), tmpObj.Url(), tmpObj.StartTime(), tmpObj.Duration(),
                                tmpObj.TimeScale(), tmpObj.ErrorType().getValue(), tmpObj.ErrorCode(), tmpObj.ChunkID(),
                                tmpObj.DownloadTime(), tmpObj.DownloadSize(), tmpObj.Bitrate());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, msg.arg1, 0, obj);
                    return;
                } else if (msg.arg1 == 4) {
                    if (msg.obj != null) {
                        voOSPlaylistDataImpl tmpObj = (voOSPlaylistDataImpl) msg.obj;
                        obj = new VOOSMPPlaylistDataImpl(tmpObj.getSZRootUrl(), tmpObj.getSZUrl(), tmpObj.getSZNewUrl(),
                                tmpObj.getData(), tmpObj.getDataSize(), tmpObj.getPlaylistType().getValue(),
                                tmpObj.getErrorType().getValue(), tmpObj.getErrorCode());
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_WARNING, msg.arg1, 0, obj);
                    return;
                }
            } else if (28 == msg.what) {
                VOOSMPPCMBufferImpl voPCMBuffer = new VOOSMPPCMBufferImpl(msg.arg1, msg.arg2, (byte[]) msg.obj);
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PCM_OUTPUT, 0, 0, voPCMBuffer);
                return;
            } else if (68 == msg.what) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_MEDIACODEC_CRYPTOEXCEPTION, msg.arg1, msg.arg2, msg.obj);
                return;
            } else if (70 == msg.what) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_MEDIACODEC_ILLEGAL_STATE_EXCEPTION, msg.arg1, msg.arg2, msg.obj);
                return;
            } else if (25 == msg.what) {
                if (msg.arg1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_EVENT_PIC_TIMING.getValue()) {
                    if (voLog.enablePrintLog())
                        voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 is %d", msg.arg1);
                    Object obj = msg.obj;
                    obj = (obj == null) ? null : new VOOSMPSEIPicTimingImpl((voOSSEIPicTiming)obj);

                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO, msg.arg1, 0, obj);
                    return;
                } else if (msg.arg1 == VOOSMP_SEI_EVENT_FLAG.VOOSMP_FLAG_SEI_USER_DATA_UNREGISTERED.getValue()) {
                    VOOSMPSEIUserDataUnregisteredImpl obj = null;
                    if (msg.obj != null) {
                        obj = new VOOSMPSEIUserDataUnregisteredImpl();
                        obj.setData((voOSSEIUserDataImpl)msg.obj);
                    }
                    if (voLog.enablePrintLog()) {
                        if (null == obj) {
                            voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 is %d", msg.arg1);
                        } else {
                            voLog.v(TAG, "VO_OSMP_CB_SEI_INFO event, SEI type, param1 = %d,FieldCount = %d, FieldLength = %d", msg.arg1, obj.getFieldCount(), obj.getFieldLength(0));
                        }
                    }
                    sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEI_INFO, msg.arg1, 0, obj);
                    return;
                }
            } else if (13 == msg.what) {
                voLog.e(TAG, "mbSeeking  mAudioRender " + mAudioRender);
                if (mAudioRender != null) {
                    mAudioRender.setSeekComplete();
                }

                if (voLog.enablePrintLog())
                    voLog.v(TAG, "java VOOSMP_CB_SeekComplete, param1 is %d, param2 is :%d vo_ads_manager", msg.arg1, msg.arg2);
            } else if ((5 == msg.what) || (3 == msg.what)) {
                if (mAudioRender != null) {
                    mAudioRender.resetAudioDSPClock();
                }
            } else if (0x2000010 == msg.what) {
                int m_status = msg.arg1;
                if (0 != m_status) {
                    mJNI.nativeClose();
                }
            } else if (71 == msg.what) {
                sendVOEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_RECOVER_NORMALPLAYBACK, msg.arg1, msg.arg2, msg.obj);
                return;
            }

            // Generic forward: the Message code is mapped back to an event ID with valueOf, and no
            // listener means nothing is sent.
            if (mEventListener != null)
                sendVOEvent(VO_OSMP_CB_EVENT_ID.valueOf(msg.what), msg.arg1, msg.arg2, msg.obj);
        }
    }
}
