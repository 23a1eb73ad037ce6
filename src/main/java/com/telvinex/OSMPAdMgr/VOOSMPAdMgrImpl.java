/*
 * Connects a native ads manager library to an Android app. The library is loaded once, most public
 * calls check the loaded flag first, and requests are forwarded to native code with the native
 * context handle. Events arrive as Parcels whose fields are read in a fixed order. Ad events
 * become info objects for VOOSMPAdEventListener, and tracking events become
 * VOOSMPTrackingEventInfoImpl objects for VOOSMPTrackingEventListener. View commands drive three
 * ad view player slots and a non-linear overlay ImageButton. All state lives in fields of one
 * eagerly created singleton, so init must run first, and setAdCallUrl must supply an Activity
 * context and a view with a RelativeLayout parent before ad views or overlays are shown.
 */
package com.telvinex.OSMPAdMgr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.telvinex.OSMPAdMgr.VOOSMPAdBreakInfoImpl.VOOSMP_AD_BREAK_TYPE;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_AD_RETURN_CODE;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_APP_NOTIFICATION_ID;
import com.telvinex.OSMPAdMgr.VOOSMPAdType.VO_OSMP_SDK_ID;
import com.telvinex.OSMPUtils.voLoadJNI;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.zip.GZIPInputStream;

/**
 * Implements the ad manager API. It also listens for global layout passes of the content view's
 * parent, and onAppNotify registers that listener after a view size change.
 */
public class VOOSMPAdMgrImpl implements VOOSMPAdMgr,
		ViewTreeObserver.OnGlobalLayoutListener {
	public final static String LIB_NAME = "voAdsMgr";
	public final static String TAG = "@@@VOOSMPAdMgrImpl";
	/**
	 * Error codes sent with AD_VIEW_EVENT_AD_ERROR. The timeout code reuses the no-source value 2,
	 * so the native side receives the same number for both cases.
	 */
	public final static long 	ADS_AD_VIEW_ERROR_UNKNOWN			= 1;
	public final static long 	ADS_AD_VIEW_ERROR_NETWORK_NO_SOURCE 	= 2;
	public final static long 	ADS_AD_VIEW_ERROR_SRC_NOT_SUPPORTED 	= 3;
	public final static long 	ADS_AD_VIEW_ERROR_TIMEOUT 				= ADS_AD_VIEW_ERROR_NETWORK_NO_SOURCE;
	/**
	 * Process-wide flag set by loadJNI. Most public methods check it first and return a fallback
	 * while it is false: VO_OSMP_AD_ERR_JNI, null, -1, 0, false, or true for currPeriodIsContent.
	 */
	public static boolean mJNILoaded = false;
	
	/**
	 * Singleton created at class load and returned by getInstance. The instance fields below are
	 * the shared state behind every call.
	 */
	public static VOOSMPAdMgrImpl mAdMgr = new VOOSMPAdMgrImpl();

	/**
	 * Handle passed as the first argument to every native method except nativeInit.
	 */
	public long mNativeContext;
	public VOOSMPAdEventListener mAdEventListener = null;
	public VOOSMPTrackingEventListener mTrackingEventListener = null;

	/**
	 * Maps VO_OSMP_SDK_ID to the enabled VOOSMPTrackingAdaptorBase. A key is present only after
	 * both native registration and Java SDK initialization succeed in enableSDK, and enableSDK
	 * rejects a second entry for the same id.
	 */
	public HashMap mTrackingAdaptors = new HashMap<>();
	public Object mPlayerSet = null;

	/**
	 * mAdsService is passed to the attached player in setPlayer, wrapped in a Long.
	 */
	public long mAdsService;
	public long mAdsInfoCallback;
	public long mAdsCtrlCallback;

	/**
	 * mCtxt is cast to Activity when hiding or restoring the content view and when a VPAID click
	 * opens a URL, so it must be an Activity.
	 */
	public Context mCtxt = null;
	/**
	 * Content view. Its parent hosts the ad view players and the overlay button, and it is the
	 * view moved off-screen while an ad plays.
	 */
	public View mView = null;
	/**
	 * mViewIsHidden and mViewTranslationX work as a pair. hideContentView saves the original
	 * translation and shifts the view off-screen, unhideContentView restores it, and the flag
	 * makes both calls idempotent.
	 */
	public boolean mViewIsHidden = false;
	public float mViewTranslationX = 0.0f;
	public RelativeLayout mrl = null;
	public ImageButton mImgBtn = null;
	public int mCC = 0;
	/**
	 * Downloaded overlay bitmap. It is kept across size-change redraws and dropped when
	 * eraseImageButton is asked to recycle it.
	 */
	public Bitmap mBm = null;
	/**
	 * True only while the redraw triggered by a finished download runs, so that redraw keeps the
	 * bitmap it just stored.
	 */
	private boolean mBmDownloaded = false;

	/**
	 * Non-linear creative data read in getAdInfo and cleared in handleAdEnd. A non-null
	 * mNonLinearUrl means an overlay should be shown.
	 */
	public String mNonLinearUrl = null;
	public int mWidth	= 0;
	public int mHeight = 0;
	public boolean mScalable = false;
	public boolean mMaintainRatio = false;
	public String mNonLinearClickThroughUrl = null;
	public boolean mIsContentViewHidden = false;
	/**
	 * Mirrors the pause state reported by the VPAID page through onPause. startAdView re-pauses a
	 * newly started player, and resumeAdView skips resuming, while this is true.
	 */
	public boolean mIsAdViewPaused = false;
	public String mVPAIDPage = null;
	public String mVPAIDAdWrap = null;
	/**
	 * Three player slots. mAdViewPlayer is showing, mNextAdViewPlayer is loaded but not started,
	 * and mAdViewPlayerToBeRemoved is stopped but kept until the new ad reports a non-zero time.
	 */
	public VOOSMPAdViewPlayer mAdViewPlayer = null;
	public VOOSMPAdViewPlayer mNextAdViewPlayer = null;
	public VOOSMPAdViewPlayer mAdViewPlayerToBeRemoved = null;
	/**
	 * UI configuration applied to the loading player in onAdLoaded. An empty string skips
	 * configureUI.
	 */
	public String mVPAIDUIConf = "";
	/**
	 * Number of global layout passes still to watch for a parent size change. A view size change
	 * sets it to 5.
	 */
	public int mLayoutObserveCnt = 0;
	/**
	 * Parent size last seen, captured in startAdView and onGlobalLayout, so onGlobalLayout can
	 * detect the pass that brings a new size.
	 */
	public int mParentWidth = 0;
	public int mParentHeight = 0;
	/**
	 * Decides in setAdCallUrl between a fixed configuration with all controls off and the
	 * configuration supplied by the caller.
	 */
	public boolean mHasVPAIDLicense = false;

	/**
	 * Loads the library at most once per process. After a success the flag short-circuits later
	 * calls; after a failure the flag stays false, so a later call tries again.
	 */
	public static boolean loadJNI(String libPath) {
		voLog.i(TAG, "voAdsMgr load JNI library");
		if (mJNILoaded)
			return mJNILoaded;
		mJNILoaded = voLoadJNI.loadProductLib(libPath, LIB_NAME);
		if (mJNILoaded == false)
			voLog.e(TAG, "Fail to load JNI library");
		voLog.i(TAG, "voAdsMgr JNI library mJNILoaded is " + mJNILoaded);
		return mJNILoaded;
	}

	/**
	 * Created by initEventHandler on the looper of the thread that called init, or on the main
	 * looper. Overlay draw and erase requests and download completions run on it.
	 */
	public EventHandler mEventHandler = null;

	public static final int msgDrawImgButton = 1;
	public static final int msgEraseImgButton = 2;

	/**
	 * Runs overlay work on the handler's looper. msgDrawImgButton redraws without a Configuration;
	 * msgEraseImgButton erases the button and drops the bitmap when arg1 is 0, keeping it
	 * otherwise.
	 */
	public class EventHandler extends Handler {
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msgDrawImgButton == msg.what) {

				drawImageButton(true, true, null);

            } else if (msgEraseImgButton == msg.what) {

				// handleAdEnd sends arg1 as 0, so the erase also drops the bitmap.
				eraseImageButton((0 != msg.arg1) ? false : true);

			}
		}
	}

	/**
	 * Returns the singleton instance of the class
	 *
	 * @return The instance of the class
	 */
    public static VOOSMPAdMgrImpl getInstance() {
        return mAdMgr;
    }

	/**
	 * Decodes a Base64 encoded, gzip compressed string.
	 *
	 * @param encoded
	 *            Base64 text of the compressed data.
	 * @return The decompressed text, or an empty string on a read error.
	 */
	private String VPAIDDec(String encoded) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		try {
			byte[] compressed = Base64.decode(encoded, Base64.DEFAULT);
			GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(compressed));
			byte[] buffer = new byte[1024];
			int len;
			while ((len = gzis.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			gzis.close();
			return out.toString();
		} catch (IOException e) {
			voLog.i(TAG, "VPAIDDec exception");
			return "";
		}
	}

	private boolean checkSDKLevel(int level) {
		return Build.VERSION.SDK_INT >= level;
	}

	/**
	 * initialize AdsMgr instance.
	 *
	 * @param param
	 *            AdsMgr initialization parameters; cannot be <code>null</code>.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE init(VOOSMPAdInitParam param) {
		// A null param returns UNINITIALIZE without touching the library or the handler.
		VO_OSMP_AD_RETURN_CODE retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		if (param == null)
			return retVal;
		// Logging is pointed at the same library path before the ads library loads. Once the
		// library is loaded, later init calls skip both steps.
		if (mJNILoaded == false) {
			String libraryPath = param.getLibraryPath();
			voLog.initLogLib(libraryPath);
			if (!loadJNI(libraryPath)) {
				return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
			}
		}
		// Binds the event handler before the native manager is created. Every later overlay
		// message and download completion goes through this handler.
		initEventHandler();
		voLog.i(TAG, "Calling nativeInit");
		retVal = VO_OSMP_AD_RETURN_CODE.valueOf(nativeInit(param));
		return retVal;
	}


	/**
	 * Uninitialize AdsMgr instance.
	 *
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE unInit() {
		VO_OSMP_AD_RETURN_CODE retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}

		// Adaptor entries are only removed from the map. Unlike disableSDK, no per-adaptor native
		// disable or Java SDK uninitialization runs here.
		mTrackingAdaptors.clear();

		retVal = VO_OSMP_AD_RETURN_CODE.valueOf(nativeUnInit(mNativeContext));
		return retVal;
	}


	/**
	 * Set ads call URL.
	 *
	 * @param adCallParam
	 *            Represents ads call URL networks and parameters; cannot be <code>null</code>.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE setAdCallUrl(VOOSMPAdCallParam adCallParam) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}

		if (adCallParam == null) {
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		}

		// View and context are stored before the native call, so overlay and ad view code can use
		// them even if the native call fails.
		mView = adCallParam.getView();
		mCtxt = adCallParam.getContext();
		// without a VPAID license a minimal UI configuration is used
		mVPAIDUIConf = !mHasVPAIDLicense ?
				"{\"pause\":false, \"mute\":false, \"skipAd\":false, \"learnMore\":false}" : adCallParam.getVPAIDUIConfiguration();
		// Per-call state starts fresh: the content-hidden and paused flags are reset for the new
		// ad call.
		mIsContentViewHidden = false;
		mIsAdViewPaused = false;
		return VO_OSMP_AD_RETURN_CODE.valueOf(nativeSetAdCallUrl(mNativeContext, adCallParam));
	}


	/**
	 * Forwards an application notification to the ads manager;
	 * VO_OSMP_APP_NOTIFICATION_VIEW_SIZE_CHANGE redraws the non-linear ad instead.
	 *
	 * @param notificationID
	 *            Contains notification id.
	 * @param param1
	 *            Param 1 object.
	 * @param param2
	 *            Param 2 object.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE onAppNotify(VO_OSMP_APP_NOTIFICATION_ID notificationID,
											  Object param1, Object param2) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		VO_OSMP_AD_RETURN_CODE retVal;
		// A size change is handled entirely in Java and always returns NONE; no native call is
		// made. param1 is later cast to Configuration in drawImageButton, so it must be one or
		// null.
		if (VO_OSMP_APP_NOTIFICATION_ID.VO_OSMP_APP_NOTIFICATION_VIEW_SIZE_CHANGE == notificationID) {
			// mView must already have a parent, or this call throws. Up to five layout passes are
			// then watched by onGlobalLayout.
			mLayoutObserveCnt = 5;
			( (View)mView.getParent() ).getViewTreeObserver().addOnGlobalLayoutListener(this);
			drawImageButton(true, true, param1);
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
		} else {
			// Every other notification goes to the native layer as the enum's int value, including
			// CLICK_THROUGH from the overlay and from VPAID clicks.
			retVal = VO_OSMP_AD_RETURN_CODE.valueOf(nativeOnAppNotify(mNativeContext, notificationID.getValue(), param1, param2));
		}
		return retVal;
	}

    /**
     * Re-adjusts the ad views once the parent view has been laid out with a new size.
     */
	@Override
	public void onGlobalLayout() {
		// If the view has no parent, the listener stays registered and the count is not touched.
		View parent = (View)mView.getParent();
		if( null != parent ) {
			int w = parent.getWidth();
			int h = parent.getHeight();
			// The listener removes itself on the first pass whose parent size differs from the
			// last one seen, or when the count runs out. Because of the short-circuit, the count
			// drops only on unchanged passes: starting from 5, the fifth unchanged pass reaches 0.
			// Example: last seen 1280x720, this pass reports 720x1280, so both players re-adjust
			// at once.
			if( w != mParentWidth || h != mParentHeight ||
					0 == --mLayoutObserveCnt ) {
				mParentWidth = w;
				mParentHeight = h;
				mLayoutObserveCnt = 0;
				parent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				if( null != mAdViewPlayer ) {
					mAdViewPlayer.adjustUIOffset();
				}
				if( null != mNextAdViewPlayer ) {
					mNextAdViewPlayer.adjustUIOffset();
				}
			}
		}
	}


	/**
	 * Set a parameter of an enabled SDK.
	 *
	 * @param sdkId
	 *            Represents SDK id.
	 * @param key
	 *            Represents key name of the SDK parameter.
	 * @param value
	 *            Represents value of the SDK parameter.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE setSDKParam(VO_OSMP_SDK_ID sdkId, String key, Object value) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		VO_OSMP_AD_RETURN_CODE retVal;
		// Parameters are set on the Java adaptor only; the native layer is not called. An SDK that
		// is not enabled gives UNINITIALIZE.
		VOOSMPTrackingAdaptorBase adaptor = (VOOSMPTrackingAdaptorBase)mTrackingAdaptors.get(sdkId);
		if (adaptor != null) {
			adaptor.setParam(key, value);
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
		} else {
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		}
		return retVal;
	}


	/**
	 * Get a parameter of a single SDK; the key "enabled" tells whether the SDK is enabled.
	 *
	 * @param sdkId
	 *            Represents SDK id.
	 * @param key
	 *            Represents key name of the SDK parameter.
	 * @return <code>Object</code> parameter value
	 *         <code>null</code> no parameter (or more information will provide later).
	 */
	@Override
	public Object getSDKParam(VO_OSMP_SDK_ID sdkId, String key) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return null;
		}
		VOOSMPTrackingAdaptorBase adaptor = (VOOSMPTrackingAdaptorBase)mTrackingAdaptors.get(sdkId);
		// key must be non-null. The key "enabled" is answered from map presence, even for an SDK
		// never enabled. Any other key for a missing adaptor returns null.
		if (key.equals("enabled")) {
			return new Boolean(adaptor != null);
		}
		if (adaptor == null) return null;
		return adaptor.getParam(key);
	}


	/**
	 * Enable an SDK.
	 *
	 * @param sdkId
	 *            Represents SDK id.
	 * @param sdkParams
	 *            Represents the SDK parameters.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE enableSDK(VO_OSMP_SDK_ID sdkId, HashMap sdkParams) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		// A second enable for an already enabled id is rejected, and the existing adaptor is left
		// unchanged.
		VOOSMPTrackingAdaptorBase adaptor = (VOOSMPTrackingAdaptorBase)mTrackingAdaptors.get(sdkId);
		if (adaptor != null) {
			voLog.e(TAG, "Tracking was already enabled for " + sdkId);
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		}

		adaptor = null;

        // Each supported SDK id maps to one adaptor class. Any other id falls to default and is
        // rejected just below.
        switch (sdkId) {
            case VO_OSMP_SDK_ADOBE_HEARTBEAT:
                adaptor = new VOOSMPAdobeHBTrackingController();
                break;
            case VO_OSMP_SDK_COMSCORE:
                adaptor = new VOOSMPComScoreTrackingAdaptor();
                break;
            case VO_OSMP_SDK_MEDIATAILOR:
                adaptor = new VOOSMPMediaTailorTrackingAdaptor();
                break;
            case VO_OSMP_SDK_NIELSEN:
                adaptor = new VOOSMPNielsenTrackingAdaptor();
                break;
            case VO_OSMP_SDK_DW:
                adaptor = new VOOSMPDWTrackingAdaptor();
                break;
            case VO_OSMP_SDK_IMADAI:
                adaptor = new VOOSMPIMADAITrackingAdaptor();
                break;
            default:
                adaptor = null;
                break;
        }
        if (adaptor == null) {
            voLog.e(TAG, "SDK adaptor not implemented for " + sdkId);
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
        }

        VO_OSMP_AD_RETURN_CODE retVal;
        // Parameters reach the adaptor before the availability check and before native
        // registration. A failed check returns without any native call.
        adaptor.setParams(sdkParams);
        if (!adaptor.isSDKAvailable()) { // Don't enter native layer if the Java SDK is not available
            voLog.e(TAG, "Java SDK not available for " + sdkId);
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
        }
        // The adaptor object itself is handed to the native layer with the id's int value. A
        // non-NONE result is returned as is, and nothing is stored.
        int nRet = nativeEnableTrackingAdaptor(mNativeContext, sdkId.getValue(), adaptor);
        VO_OSMP_AD_RETURN_CODE errCode = VO_OSMP_AD_RETURN_CODE.valueOf(nRet);
        if (errCode != VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE) { // Log error and return, skip Java SDK initialization
            voLog.e(TAG, "Tracking adaptor initialization failed for " + sdkId + ". Returned value=" + nRet +
                    " (" + errCode + ")");
            return errCode;
        }
        // If native layer reached, then continue with Java SDK initialization
        mTrackingAdaptors.put(sdkId, adaptor);
        if (!adaptor.initializeJavaSDK()) { // Roll back the native adaptor if the Java SDK fails to initialize
            // Rollback order is native disable first, then map removal, so a failed Java
            // initialization leaves the SDK registered in neither layer.
            nativeDisableTrackingAdaptor(mNativeContext, sdkId.getValue());
            voLog.e(TAG, "Java SDK initialization failed for " + sdkId);
            mTrackingAdaptors.remove(sdkId);
            return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
        }
        retVal = errCode;
        return retVal;
    }

	@Override
	public VO_OSMP_AD_RETURN_CODE execSDKAction(VO_OSMP_SDK_ID sdkId, String sdkParams) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}

		// Passes the action string to the enabled adaptor and returns that adaptor's code; no
		// native call is made.
		VOOSMPTrackingAdaptorBase adaptor = (VOOSMPTrackingAdaptorBase) mTrackingAdaptors.get(sdkId);
		if (adaptor != null) {
			voLog.i(TAG, "Calling " + sdkId + " execSDKAction(" + sdkParams + ")");
			return adaptor.execSDKAction(sdkParams);
		}

		voLog.w(TAG, "Could not find adaptor for " + sdkId);
		return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
	}


	/**
	 * Disable a previously enabled SDK.
	 *
	 * @param sdkId
	 *            Represents SDK id.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE disableSDK(VO_OSMP_SDK_ID sdkId) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		VO_OSMP_AD_RETURN_CODE retVal;
		VOOSMPTrackingAdaptorBase adaptor = (VOOSMPTrackingAdaptorBase)mTrackingAdaptors.get(sdkId);
		if (adaptor == null) {
			voLog.e(TAG, "SDK was not enabled: " + sdkId);
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		}

		// Native disable and map removal happen before the Java SDK uninitialization. The SDK
		// therefore counts as disabled even when uninitialization fails and UNINITIALIZE is
		// returned. Otherwise the native result decides the return code.
		int nRet = nativeDisableTrackingAdaptor(mNativeContext, sdkId.getValue());
		mTrackingAdaptors.remove(sdkId);
		voLog.i(TAG, "Disabled SDK: " + sdkId);

		boolean bInitOK = adaptor.unInitializeJavaSDK();
		if (!bInitOK) {
			voLog.e(TAG, "Java SDK unInitialization failed for " + sdkId);
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		}
		voLog.i(TAG, "Uninitialized SDK: " + sdkId);

		retVal = VO_OSMP_AD_RETURN_CODE.valueOf(nRet);
		return retVal;
	}


	/**
	 * Set ads event's listener
	 *
	 * @param adEventListener
	 *            ads event's listener; <code>null</code> disables ad events.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE setAdEventListener(VOOSMPAdEventListener adEventListener) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}

		mAdEventListener = adEventListener;
		// The native side is told only whether a listener exists. With a null listener,
		// onAdEventCallback would also drop events and return NONE.
		nativeEnableAdEventListener(mNativeContext, mAdEventListener != null ? true : false);
		return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
	}


	/**
	 * Set tracking events' listener
	 *
	 * @param trackingEventListener
	 *            ads' tracking events' listener; <code>null</code> disables tracking events.
	 * @return <code>VO_OSMP_AD_ERR_NONE</code> successfully executed;
	 *         <code>VO_OSMP_AD_ERR_JNI</code> load JNI library failed or more information will provide later;
	 */
	@Override
	public VO_OSMP_AD_RETURN_CODE setTrackingEventListener(VOOSMPTrackingEventListener trackingEventListener) {
		if (mJNILoaded == false) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}

		mTrackingEventListener = trackingEventListener;
		boolean bEnabledVASTEvents = false;
		if (mTrackingEventListener != null) {
			// The listener decides through handleVASTEvents whether VAST events are wanted. With
			// no listener, both flags passed to native are false.
			bEnabledVASTEvents = mTrackingEventListener.handleVASTEvents();
		}
		nativeEnableTrackingEventListener(mNativeContext, mTrackingEventListener != null ? true : false, bEnabledVASTEvents);
		return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
	}


	/**
	 * Reads an ad event from the parcel and passes it to the ad event listener.
	 *
	 * @param parcelOut
	 *            Contains data of adevent.
	 */
	private int onAdEventCallback(Parcel parcelOut) {
		VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID eventID = null;
		VO_OSMP_AD_RETURN_CODE retVal;

		// With no listener or no parcel, the event is dropped and NONE is returned; the parcel is
		// then not recycled here.
		if (mAdEventListener == null) {
			voLog.i(TAG, "mAdEventListener is null");
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
		} else if (parcelOut == null) {
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
		} else {
			// Reading restarts at offset 0. The first int is the event id, and the fields that
			// follow depend on it, read in the order the helper methods below show.
			parcelOut.setDataPosition(0);
			eventID = VOOSMPAdEventListener.VO_OSMP_AD_EVENT_ID.valueOf(parcelOut.readInt());
			voLog.i(TAG, "onAdEventCallback " + eventID);

			VOOSMPAdEventInfo adEventInfo = null;

			// AD_BREAK_END and AD_END run Java cleanup and deliver null info. POD_END and unknown
			// ids also deliver null info.
			switch (eventID) {
				case VO_OSMP_AD_EVENT_AD_BREAK_START:
					adEventInfo = getAdBreakInfo(parcelOut);
					break;
				case VO_OSMP_AD_EVENT_AD_BREAK_END:
					handleAdBreakEnd();
					break;
				case VO_OSMP_AD_EVENT_AD_POD_START:
					adEventInfo = getAdPodInfo(parcelOut);
					break;
				case VO_OSMP_AD_EVENT_AD_POD_END:
					break;
				case VO_OSMP_AD_EVENT_AD_START:
					adEventInfo = getAdInfo(parcelOut);
					break;
				case VO_OSMP_AD_EVENT_AD_END:
					handleAdEnd();
					break;
				case VO_OSMP_AD_EVENT_AD_CUE_POINTS:
					adEventInfo = getAdCuePoints(parcelOut);
					break;
				case VO_OSMP_AD_EVENT_SDK_EVENT:
					adEventInfo = getSDKEvent(parcelOut);
					break;
				case VO_OSMP_AD_EVENT_NO_AD_VAST:
					adEventInfo = getNoAdVASTInfo(parcelOut);
					break;
				default:
					break;
			}
			// Recycled after every field is read and before the listener runs, so info objects
			// must not keep a reference to the parcel.
			parcelOut.recycle();
			retVal = mAdEventListener.onAdEvent(eventID, adEventInfo);
		}
		return retVal.getValue();
	}

	/**
	 * Reads a single string field. The resulting info object also holds this manager.
	 */
	private VOOSMPAdEventInfo getSDKEvent(Parcel data) {
		String sdkEventInfo = data.readString();
		return new VOOSMPSDKEventInfoImpl(this, sdkEventInfo);
	}

	private VOOSMPAdEventInfo getNoAdVASTInfo(Parcel data) {
		String url = data.readString();
		return new VOOSMPNoAdVASTInfoImpl(url);
	}

	/**
	 * Destroys the showing player and restores the content view. A next player that is loaded but
	 * not started is kept and only logged.
	 */
	private void handleAdBreakEnd() {
		if (mAdViewPlayer != null) {
			destroyAdView(mAdViewPlayer);
			mAdViewPlayer = null;
		}

		if( null != mNextAdViewPlayer ) {
			voLog.i(TAG, "mNextAdViewPlayer is not null (back-to-back Ad break?)");
		}

		unhideContentView();
		mIsAdViewPaused = false;
	}

	/**
	 * Acts only when a non-linear overlay was active. It clears the overlay fields, then erases
	 * the button and drops the bitmap, either directly on the main thread or through the handler
	 * otherwise.
	 */
	private void handleAdEnd() {
		if (mNonLinearUrl != null) {
			mNonLinearUrl = null;
			mWidth	= 0;
			mHeight = 0;
			mScalable = false;
			mMaintainRatio = false;
			mNonLinearClickThroughUrl = null;
			mBm = null;
			if (Looper.myLooper() == Looper.getMainLooper()) { // UI thread can handle it
				eraseImageButton(true);
			} else { // Non-UI thread => send to the UI thread through the message queue
				mEventHandler.sendMessage(mEventHandler.obtainMessage(msgEraseImgButton, 0, 0, this));
			}
		}
	}

	private VOOSMPAdEventInfo getAdPodInfo(Parcel data) {
		VOOSMPAdEventInfo adEventInfo;
		int adPosition = data.readInt();

		adEventInfo = new VOOSMPAdPodInfoImpl(adPosition);
		return adEventInfo;
	}

	/**
	 * Field order is four strings (url or data, ad parameters, click-through URL, base URL) then
	 * four ints (skip offset, isUrl, display, isVPAID), and it must match the writer. display is
	 * only logged.
	 */
	private void loadAdView(Parcel parcelIn) {
		String urlOrData	= parcelIn.readString();
		String adParam		= parcelIn.readString();
		String clickThroughUrl = parcelIn.readString();
		String baseUrl		= parcelIn.readString();
		int skipOffset = parcelIn.readInt();
		int isUrl = parcelIn.readInt();
		int display = parcelIn.readInt();
		int isVPAID = parcelIn.readInt();
		// A previously loaded but unstarted player is destroyed, so only one next player is kept.
		if( null != mNextAdViewPlayer ) {
			destroyAdView(mNextAdViewPlayer);
			mNextAdViewPlayer = null;
		}
		voLog.i(TAG, "isUrl: ".concat(Integer.toString(isUrl)).concat(" display: ").concat(Integer.toString(display)));
		voLog.i(TAG, "urlOrData: " + urlOrData);
		voLog.i(TAG, "adParam: " + adParam);
		voLog.i(TAG, "clickThroughUrl: " + clickThroughUrl);
		voLog.i(TAG, "baseUrl: " + baseUrl);
		voLog.i(TAG, "skipOffset: " + skipOffset);
		voLog.i(TAG, "isVPAID: " + isVPAID);

		// New players attach to the content view's parent, so mView must have one.
		ViewGroup parent = (ViewGroup) mView.getParent();
		// VPAID ads load mVPAIDPage in a web view player. isUrl == 1 passes urlOrData as the VPAID
		// URL; otherwise mVPAIDAdWrap is passed as data. The skip offset is divided by 1000 with
		// truncation, so 5500 gives 5.
		if (isVPAID != 0) {
			AppAdViewInterface adIf = null;
			if( 1 == isUrl ) {
				adIf = new AppAdViewInterface(adParam, urlOrData, null, clickThroughUrl, skipOffset/1000);
			} else {
				adIf = new AppAdViewInterface(adParam, null, mVPAIDAdWrap, clickThroughUrl, skipOffset/1000);
			}
			mNextAdViewPlayer = new VOOSMPWebViewPlayer(mCtxt, parent, adIf);
			mNextAdViewPlayer.load(mVPAIDPage, false, baseUrl, true);
		} else {
			// Other ads play urlOrData directly in a video view player. The interface still
			// carries ad parameters, click-through URL and skip offset.
			AppAdViewInterface adIf = new AppAdViewInterface(adParam, null, null, clickThroughUrl, skipOffset/1000);
			mNextAdViewPlayer = new VOOSMPVideoViewPlayer(mCtxt, parent, adIf);
			mNextAdViewPlayer.load(urlOrData, true, null, true);
		}
	}

	/**
	 * Promotes the next player. The content view is hidden, the showing player is stopped and
	 * parked for removal, and the parent size is captured for onGlobalLayout. The new player is
	 * then shown and started, and a pause carried over from the previous ad is re-applied by
	 * toggling playPause.
	 */
	private void startAdView() {
		if( null != mNextAdViewPlayer ) {
			hideContentView();
			endLatestAdView();

			mAdViewPlayer = mNextAdViewPlayer;
			mNextAdViewPlayer = null;
			mParentWidth = ((View)mView.getParent()).getWidth();
			mParentHeight = ((View)mView.getParent()).getHeight();
			mAdViewPlayer.unhide();
			mAdViewPlayer.start();
			if( mIsAdViewPaused ) {
				playPauseAdView();
			}
		} else {
			voLog.i(TAG, "mNextAdViewPlayer is not ready (null)");
		}
	}

	/**
	 * A skip only stops and parks the showing player; the next player, if any, is untouched.
	 */
	private void skipAdView() {
		endLatestAdView();
	}

	/**
	 * An abort destroys only the showing player; the content view stays as it is.
	 */
	private void abortAdView() {
		if( null != mAdViewPlayer ) {
			destroyAdView(mAdViewPlayer);
			mAdViewPlayer = null;
		}
	}

	/**
	 * Restores the content view, then destroys all three slots in the order parked, showing, next.
	 */
	private void clearAdView() {
		unhideContentView();
		if( null != mAdViewPlayerToBeRemoved ) {
			destroyAdView(mAdViewPlayerToBeRemoved);
			mAdViewPlayerToBeRemoved = null;
		}
		if( null != mAdViewPlayer ) {
			destroyAdView(mAdViewPlayer);
			mAdViewPlayer = null;
		}
		if( null != mNextAdViewPlayer ) {
			destroyAdView(mNextAdViewPlayer);
			mNextAdViewPlayer = null;
		}
	}

	private void suspendAdView() {
		if( null != mAdViewPlayer ) {
			mAdViewPlayer.suspend();
		}
	}

	/**
	 * Suspend is unconditional, but resume is skipped while the ad is paused, so a paused ad stays
	 * paused after a resume command.
	 */
	private void resumeAdView() {
		if( null != mAdViewPlayer ) {
			if( ! mIsAdViewPaused ) {
				mAdViewPlayer.resume();
			}
		}
	}

	private void toggleAdViewAudio() {
		if( null != mAdViewPlayer ) {
			mAdViewPlayer.toggleAudio();
		}
	}

	private void playPauseAdView() {
		if( null != mAdViewPlayer ) {
			mAdViewPlayer.playPause();
		}
	}

	/**
	 * Stops the showing player and parks it. An older parked player is destroyed first, so at most
	 * one waits. onTimeUpdate destroys the parked player once the new ad reports a non-zero time,
	 * so the old view stays until then.
	 */
	private void endLatestAdView() {
		if( null != mAdViewPlayer	) {
			mAdViewPlayer.stop();
			if( null != mAdViewPlayerToBeRemoved ) {
				destroyAdView(mAdViewPlayerToBeRemoved);
				mAdViewPlayerToBeRemoved = null;
			}
			mAdViewPlayerToBeRemoved = mAdViewPlayer; // keep latest view to be removed when playback begins
			mAdViewPlayer = null;
		}
	}
	/**
	 * Stops, then destroys. Callers clear their own slot afterwards.
	 */
	private void destroyAdView(VOOSMPAdViewPlayer adViewPlayer) {
		adViewPlayer.stop();
		adViewPlayer.destroy();
	}

	/**
	 * Runs on the UI thread through the Activity; mCtxt must be an Activity or the cast throws.
	 */
	private void unhideContentView() {
		((Activity)mCtxt).runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if( null != mView && mViewIsHidden ) {
							mView.setTranslationX(mViewTranslationX);
							mViewTranslationX = 0;
							mViewIsHidden = false;
						}
					}
				} );
	}

	/**
	 * Shifts the content view right by its own width plus the screen width, for example 1280 +
	 * 1920 = 3200 px. This moves it off-screen without changing visibility or layout, and the
	 * original translation is saved for unhideContentView.
	 */
	private void hideContentView() {
		((Activity)mCtxt).runOnUiThread(
				new Runnable() {
					@Override
					public void run() {
						if( null != mView && ! mViewIsHidden ) {
							WindowManager wm = (WindowManager) mCtxt.getSystemService(Context.WINDOW_SERVICE);
							DisplayMetrics dm = new DisplayMetrics();
							wm.getDefaultDisplay().getMetrics(dm);
							mViewTranslationX = mView.getTranslationX();
							mView.setTranslationX(mView.getWidth() + dm.widthPixels);
							mViewIsHidden = true;
						}
					}
				} );
	}

	/**
	 * Dispatches view commands by id. Ids 11 to 13, and unknown values mapped to ADSMGR_EVENT_MAX,
	 * are ignored, and only LOAD reads further fields. The parcel is recycled in every case.
	 */
	private void onAdsMgrEventCallback(Parcel parcel) {
		parcel.setDataPosition(0);
		ADSMGR_EVENT_ID eventID = ADSMGR_EVENT_ID.valueOf(parcel.readInt());
		voLog.i(TAG, "onAdsMgrEventCallback " + eventID);

		switch (eventID) {
			case ADSMGR_EVENT_LOAD_AD_VIEW:
				loadAdView(parcel);
				break;
			case ADSMGR_EVENT_START_AD_VIEW:
				startAdView();
				break;
			case ADSMGR_EVENT_ABORT_AD_VIEW:
				abortAdView();
				break;
			case ADSMGR_EVENT_CLEAR_AD_VIEW:
				clearAdView();
				break;
			case ADSMGR_EVENT_SUSPEND_AD_VIEW:
				suspendAdView();
				break;
			case ADSMGR_EVENT_RESUME_AD_VIEW:
				resumeAdView();
				break;
			// Mute and unmute both call the same toggle, so two such commands in a row flip the
			// audio twice.
			case ADSMGR_EVENT_MUTE_AD_VIEW:
			case ADSMGR_EVENT_UNMUTE_AD_VIEW:
				toggleAdViewAudio();
				break;
			case ADSMGR_EVENT_PAUSE_AD_VIEW:
			case ADSMGR_EVENT_UNPAUSE_AD_VIEW:
				playPauseAdView();
				break;
			case ADSMGR_EVENT_SKIP_AD_VIEW:
				skipAdView();
				// A skip command also reports AD_SKIP back to native with param 0.
				nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_SKIP.getValue(), 0); // for tracking
				break;
			default:
				break;
		}
		parcel.recycle();
	}

	/**
	 * Same pattern as onAdEventCallback: with no listener or no parcel the event is dropped and
	 * NONE returned; otherwise the parcel is read, recycled, and the listener called.
	 */
	private int onTrackingEventCallback(Parcel parcelOut) {
		VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID eventID = null;
		VO_OSMP_AD_RETURN_CODE retVal;
		if (mTrackingEventListener == null) {
			voLog.i(TAG, "mTrackingEventListener is null");
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
		} else if (parcelOut == null) {
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
		} else {
			parcelOut.setDataPosition(0);
			eventID = VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID.valueOf(parcelOut.readInt());
			voLog.i(TAG, "onTrackingEventCallback " + eventID);

			VOOSMPTrackingEventInfo eventInfo = getTrackingEventInfo(eventID, parcelOut);
			parcelOut.recycle();

			retVal = mTrackingEventListener.onTrackingEvent(eventID, eventInfo);
		}
		return retVal.getValue();
	}

	/**
	 * Field order after the id: int flag, long reached position, double viewed percentage, then
	 * five longs (duration, current, ad, content, seek target). Next come an int skipped flag (1
	 * means true) and three strings (asset URL, ad id, creative id). The last fields are an int
	 * VAST error code, a string tracking URL, and ints for part number, total parts and
	 * open-complete status.
	 */
	private VOOSMPTrackingEventInfo getTrackingEventInfo(VOOSMPTrackingEventListener.VO_OSMP_TRACKING_EVENT_ID eventID, Parcel data) {
		VOOSMPTrackingEventInfo eventInfo = null;
		long timeInStream;
		double doubleValue;
		VOOSMPTrackingEventInfoImpl trackingEventInfo;

		trackingEventInfo = new VOOSMPTrackingEventInfoImpl();
		trackingEventInfo.setType(eventID);
		trackingEventInfo.setFlag(data.readInt());

		timeInStream = data.readLong();
		trackingEventInfo.setTriggerReachedPosition(timeInStream);

		doubleValue = data.readDouble();
		trackingEventInfo.setTriggerViewedPercentage(doubleValue);

		trackingEventInfo.setDuration(data.readLong());
		trackingEventInfo.setCurrPos(data.readLong());
		trackingEventInfo.setAdPos(data.readLong());
		trackingEventInfo.setContentPos(data.readLong());
		trackingEventInfo.setSeekTarget(data.readLong());

		boolean isAdSkipped = data.readInt() == 1 /* boolean true */;
		trackingEventInfo.setIsAdSkipped(isAdSkipped);

		trackingEventInfo.setAssetUrl(data.readString());
		trackingEventInfo.setAdId(data.readString());
		trackingEventInfo.setCreativeId(data.readString());

		trackingEventInfo.setVASTErrorCode(data.readInt());
		trackingEventInfo.setVASTTrackingUrl(data.readString());
		trackingEventInfo.setPartNumber(data.readInt());
		trackingEventInfo.setTotalParts(data.readInt());
		trackingEventInfo.setOpenCompleteStatus(data.readInt());
		eventInfo = trackingEventInfo;
		return eventInfo;
	}

	/**
	 * Reads type, bumper flag and position. Types 0, 1 and 2 map to pre-, mid- and post-roll; any
	 * other value maps to VO_OSMP_AD_BREAK_TYPE_MAX.
	 */
	private VOOSMPAdEventInfo getAdBreakInfo(Parcel data) {
		VOOSMPAdEventInfo adEventInfo;
		int adBreakType = data.readInt();
        VOOSMP_AD_BREAK_TYPE adBreakTypeEnum =
				(adBreakType == 0) ? VOOSMP_AD_BREAK_TYPE.VO_OSMP_AD_BREAK_PRE_ROLL :
				(adBreakType == 1) ? VOOSMP_AD_BREAK_TYPE.VO_OSMP_AD_BREAK_MID_ROLL :
				(adBreakType == 2) ? VOOSMP_AD_BREAK_TYPE.VO_OSMP_AD_BREAK_POST_ROLL:
									VOOSMP_AD_BREAK_TYPE.VO_OSMP_AD_BREAK_TYPE_MAX;
		boolean isBumper = (data.readInt() == 1 /* boolean true */);
        int adBreakPos = data.readInt();
		VOOSMPAdBreakInfo adBreakInfo = new VOOSMPAdBreakInfoImpl(adBreakTypeEnum, adBreakPos, isBumper);
		adEventInfo = adBreakInfo;
		return adEventInfo;
	}

	private VOOSMPAdEventInfo getAdCuePoints(Parcel data) {
		VOOSMPAdEventInfo adEventInfo;
		VOOSMPAdCuePointsInfoImpl adCuePointInfo = new VOOSMPAdCuePointsInfoImpl();

		// The count is read first and sizes the array. readFloatArray then reads its own length
		// prefix and throws if it differs, so the writer must emit both.
		int midCuePointNum = data.readInt();
		float[] midCuePoints = new float[midCuePointNum];
		data.readFloatArray(midCuePoints);
		adCuePointInfo.setAdCuePoints(midCuePoints);
		adEventInfo = adCuePointInfo;
		return adEventInfo;
	}

	/**
	 * Common fields come first: ad id, title, creative id, long duration, int pod position, int
	 * skippable flag, long skip offset, click-through URL, int VPAID flag, then int creative type.
	 */
	private VOOSMPAdEventInfo getAdInfo(Parcel data) {
		VOOSMPAdEventInfo adEventInfo;
		VOOSMPAdInfoImpl adInfo = new VOOSMPAdInfoImpl();
		adInfo.setAdId(data.readString());
		adInfo.setAdTitle(data.readString());
		adInfo.setCreativeId(data.readString());
		adInfo.setDuration(data.readLong());
		adInfo.setAdPodPos(data.readInt());
		boolean isSkippable = data.readInt() == 1/*boolean true*/;
		long skipableTimeOffset = data.readLong();
		adInfo.setSkippable(isSkippable, skipableTimeOffset);
		String clickThroughUrl = data.readString();
		adInfo.setClickThroughUrl(clickThroughUrl);

		boolean isVPAID = data.readInt() == 1/*boolean true*/;
		adInfo.setVPAID(isVPAID);

		adEventInfo = adInfo;

		int creativeType = data.readInt();
		// Only non-linear creatives carry overlay data: URL, width, height, scalable flag,
		// keep-ratio flag and click-through URL. These fields persist until handleAdEnd.
		if (creativeType == VOOSMPAdType.VO_OSMP_AD_CREATIVE_TYPE.VO_OSMP_AD_CREATIVE_NONLINEAR.getValue()) {
			mNonLinearUrl = data.readString();
			mWidth = data.readInt();
			mHeight = data.readInt();
			mScalable = (data.readInt() == 1/*boolean true*/);
			mMaintainRatio = (data.readInt() == 1/*boolean true*/);
			mNonLinearClickThroughUrl = data.readString();
			voLog.i(TAG, "NonLinear info mNonLinearUrl " + mNonLinearUrl + " mWidth " + mWidth + " mHeight " + mHeight + " mScalable " + mScalable + " mMaintainRatio " + mMaintainRatio + " mNonLinearClickThroughUrl " + mNonLinearClickThroughUrl);
			if (Looper.myLooper() == Looper.getMainLooper()) { // UI thread can handle it
				drawImageButton(true, true, null);
			} else { // Non-UI thread => send to the UI thread through the message queue
				mEventHandler.sendMessage(mEventHandler.obtainMessage(msgDrawImgButton, 0, 0, this));
			}
		}
		return adEventInfo;
	}

	/**
	 * Builds or refreshes the non-linear overlay, and does nothing without a view, context or
	 * overlay URL. With bNeedToCheck false it only sets mrl's visibility from bApplicable.
	 * Otherwise it removes the old button, fetches a bitmap if one is missing, then sizes the
	 * button, anchors it bottom-center and adds it to mView's parent; bApplicable is not read on
	 * that path.
	 */
	private void drawImageButton(boolean bApplicable, boolean bNeedToCheck, Object param1) {
		if (mView == null || mCtxt == null || mNonLinearUrl == null) {
			voLog.i(TAG, "View or context or non linear url is not available " + mView + " " + mCtxt + " " + mNonLinearUrl);
			return;
		}

		voLog.i(TAG, "drawImageButton starts");

		if (bNeedToCheck == false) {
			if (mrl != null) {
				if (bApplicable) {
					mrl.setVisibility(View.VISIBLE);
				} else {
					mrl.setVisibility(View.GONE);
				}
			}
			return;
		}

		RelativeLayout.LayoutParams rlp;
		int width = 0;
		int height = 0;
		int outWidth = 0;
		int outHeight = 0;
		// Only a redraw without a Configuration drops the bitmap, unless it follows a finished
		// download, and that leads to a fresh download. A size-change redraw (param1 set) reuses
		// the bitmap already held.
		eraseImageButton(param1 == null && !mBmDownloaded);

		mImgBtn = new ImageButton(mCtxt);

		// With a Configuration and no bitmap, no download starts and the method stops at the next
		// check.
		if (param1 == null && null == mBm) {
			setImageBitmapFromUrl(mNonLinearUrl);
		}

		// draw again once the bitmap has been downloaded
		if (null == mBm) {
			voLog.i(TAG, "Wait for ImageButton");
			return;
		}

		width = mBm.getWidth();
		height = mBm.getHeight();
		voLog.i(TAG, "BITMAP width " + mBm.getWidth() + " height " + mBm.getHeight());

		// The parent must be a RelativeLayout; the cast throws otherwise.
		RelativeLayout parent = (RelativeLayout) mView.getParent();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) parent.getLayoutParams();
		int prlpWidth = parent.getWidth();
		int prlpHeight = parent.getHeight();

		// During a size change the parent may still report its old size, so width and height are
		// set by the new orientation: portrait uses the smaller side as width, landscape the
		// larger. Example: the parent reports 1280x720 with a portrait Configuration, giving
		// 720x1280.
		if (param1 != null) {
			Configuration config = (Configuration)param1;
			int orientation = config.orientation;
			if (Configuration.ORIENTATION_PORTRAIT == orientation) {
				prlpWidth = (prlpWidth >= prlpHeight) ? prlpHeight : prlpWidth;
				prlpHeight = (parent.getWidth() >= parent.getHeight()) ? parent.getWidth() : parent.getHeight();
			} else { // orientation == Configuration.ORIENTATION_LANDSCAPE
				prlpWidth = (prlpWidth >= prlpHeight) ? prlpWidth : prlpHeight;
				prlpHeight = (parent.getWidth() >= parent.getHeight()) ? parent.getHeight() : parent.getWidth();
			}
		}
		voLog.i(TAG, "prlpWidth ".concat(Integer.toString(prlpWidth)).concat(" prlpHeight ").concat(Integer.toString(prlpHeight)));

		// Fits the declared creative size into the parent while keeping its ratio. When both sides
		// overflow, the parent's longer axis decides; when one side overflows, that side is
		// clamped. Example: a 1920x200 creative in 1280x720 overflows only in width, giving 1280
		// by 1280*200/1920 = 133. A 1920x1080 creative gives 1280x720, and a creative that fits
		// keeps its size.
		final int biWidth = mWidth;
		final int biHeight = mHeight;
		int testSizeWidth = biWidth;
		int testSizeHeight = biHeight;

		if (biHeight >= prlpHeight && biWidth >= prlpWidth) {
			if (prlpWidth >= prlpHeight) {
				testSizeWidth = prlpWidth;
				testSizeHeight = prlpWidth * biHeight / biWidth;
			} else {
				testSizeWidth = prlpHeight * biWidth / biHeight;
				testSizeHeight = prlpHeight;
			}
		} else if (biHeight >= prlpHeight) {
			testSizeWidth = prlpHeight * biWidth / biHeight;
			testSizeHeight = prlpHeight;
		} else if (biWidth >= prlpWidth) {
			testSizeWidth = prlpWidth;
			testSizeHeight = prlpWidth * biHeight / biWidth;
		}
		rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Scalable overlays use the fitted size as layout size and a scaled bitmap. Other overlays
		// use the bitmap's own pixel size without scaling.
		if (mScalable) {
			rlp.height = testSizeHeight;
			rlp.width = testSizeWidth;

			if (mMaintainRatio) {
				outWidth = (testSizeHeight < testSizeHeight) ? testSizeHeight : testSizeWidth;

				// Keeps the bitmap's ratio. A wide bitmap keeps outWidth: 400x100 with outWidth
				// 1280 gives height 320. A tall bitmap uses outWidth as height: 100x400 with 600
				// gives 150x600.
				if (width >= height) {
					outHeight = (outWidth * height) / width;
				} else {
					outHeight = outWidth;
					outWidth = (outWidth * width) / height;
				}
			} else {
				outWidth = testSizeWidth;
				outHeight = testSizeHeight;
			}
			voLog.i(TAG, "outWidth ".concat(Integer.toString(outWidth)).concat(" outHeight ").concat(Integer.toString(outHeight)));

			Bitmap scaledBm = Bitmap.createScaledBitmap(mBm, outWidth, outHeight, true);
			mImgBtn.setImageBitmap(scaledBm);
		} else { // if( mScalable )
			rlp.height = height;
			rlp.width = width;

			mImgBtn.setImageBitmap(mBm);
		}
		rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		// A click first notifies native of CLICK_THROUGH, which takes the non-size branch of
		// onAppNotify. It then opens the URL only if some activity can handle the intent.
		mImgBtn.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//click event
						if (mNonLinearClickThroughUrl != null) {
							onAppNotify(VOOSMPAdType.VO_OSMP_APP_NOTIFICATION_ID.VO_OSMP_APP_NOTIFICATION_CLICK_THROUGH, mNonLinearClickThroughUrl, null);
							Uri uri = Uri.parse(mNonLinearClickThroughUrl);
							Intent it  = new Intent(Intent.ACTION_VIEW,uri);
							if(it.resolveActivity(mCtxt.getPackageManager()) != null) {
								mCtxt.startActivity(it);
							}
						}
					}
				});

		parent.addView(mImgBtn, rlp);
	}

	/**
	 * Removes the button from the parent if present. The bitmap is dropped only on request, so a
	 * size-change redraw can reuse it.
	 */
	private void eraseImageButton(boolean bRecycleBitmap) {
		if (mView == null) {
			voLog.i(TAG, "View is not available " + mView);
			return;
		}

		voLog.i(TAG, "eraseImageButton starts");

		RelativeLayout parent = (RelativeLayout) mView.getParent();
		if (mImgBtn != null) {
			parent.removeView(mImgBtn);
			mImgBtn = null;
		}

		if( true == bRecycleBitmap ) {
			mBm = null;
		}
	}

	private void setImageBitmapFromUrl(final String localUrlStr) {

		// mBm is cleared before the download thread starts, so drawImageButton draws this
		// download and not a bitmap left over from an earlier ad.
		mBm = null;
		// Download and decode run on a new thread, and the result is posted to mEventHandler. It
		// is applied only if decoding succeeded and the overlay URL still matches, so a late
		// download for an earlier ad is dropped. mBmDownloaded brackets the redraw so that
		// eraseImageButton keeps the bitmap just stored.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL aURL = new URL(localUrlStr);
					Object content =  aURL.getContent();
					final Bitmap bm = BitmapFactory.decodeStream((InputStream) content);
					mEventHandler.post(new Runnable() {
						@Override
						public void run() {
							if (null != bm && localUrlStr.equals(mNonLinearUrl)) {
								mBm = bm;
								mBmDownloaded = true;
								drawImageButton(true, true, null);
								mBmDownloaded = false;
							}
						}
					});
				} catch (MalformedURLException e) {
					// On these exceptions nothing is posted, so mBm stays null and the overlay
					// stays undrawn until the next draw request starts another download.
					System.out.print(e.getMessage());
				} catch (IOException e) {
					System.out.print(e.getMessage());
				}
			}
		}).start();

	}// end setImageBitmapFromUrl

	public class AppAdViewInterface {
		// members to be passed into Javascript Applet
		public String mAdParameters = null;
		public String mVPAIDUrl = null;
		public String mVPAIDDData = null;
		public String mClickThroughUrl = null;
		public int mSkipOffset = 0;
		public boolean mIsEnded = false;

		// methods for Javascript Applet
		@JavascriptInterface
		public String getAdParameters() {
			return mAdParameters;
		}

		@JavascriptInterface
		public String getVPAIDUrl() {
			return mVPAIDUrl;
		}

		@JavascriptInterface
		public String getVPAIDData() {
			return mVPAIDDData;
		}

		@JavascriptInterface
		public String getClickThroughUrl() {
			return mClickThroughUrl;
		}

		@JavascriptInterface
		public int getSkipOffset() {
			return mSkipOffset;
		}

		// callback to from Javascript Applet
		@JavascriptInterface
		public void onAdLoaded() {
			// The UI configuration goes to the next player, the one still loading. With none
			// loaded, only the native LOADED event is sent.
			voLog.i(TAG, "AppAdViewInterface.onAdLoaded()");
			if( null != mNextAdViewPlayer ) {
				if( ! mVPAIDUIConf.isEmpty() ) {
					mNextAdViewPlayer.configureUI(mVPAIDUIConf);
				}
			}
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_LOADED.getValue(), 0); // for tracking
		}

		@JavascriptInterface
		public void onDurationChanged(double duration) {
			// Rounded to the nearest whole value, so 29.5 gives 30.
			long dur = Math.round(duration);
			voLog.i(TAG, "AppAdViewInterface.onDurationChanged duration: ".concat(Long.toString(dur)));
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_DURATION.getValue(), dur); // for tracking
		}

		@JavascriptInterface
		public void onEnded() {
			// AD_END is sent at most once per interface, even if the page reports the end again.
			if( mIsEnded ) {
				voLog.i(TAG, "onEnded(): AdView has already ended (skip).");
			} else {
				voLog.i(TAG, "AppAdViewInterface.onEnded()");
				mIsEnded = true;
				nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_END.getValue(), 0); // for tracking
			}
		}

		@JavascriptInterface
		public void onError(long el) {
			voLog.i(TAG, "AppAdViewInterface.onError()");
			// The page's error code is passed to native unchanged.
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_ERROR.getValue(), el); // for tracking
		}

		@JavascriptInterface
		public void onEvent(String evt) {
			voLog.i(TAG, "AppAdViewInterface.onEvent(): " + evt);
			// Acts only on AD_CLICKED with a non-empty click-through URL: native is notified, then
			// the URL is opened from the Activity.
			if( evt.equals("AD_CLICKED") ) {
				if( ( null != mClickThroughUrl ) && ( ! mClickThroughUrl.equals("") ) ) {
					onAppNotify(VOOSMPAdType.VO_OSMP_APP_NOTIFICATION_ID.VO_OSMP_APP_NOTIFICATION_CLICK_THROUGH, mClickThroughUrl, null);
					Uri uri = Uri.parse(mClickThroughUrl);
					Intent it  = new Intent(Intent.ACTION_VIEW,uri);
					((Activity)mCtxt).startActivity(it);
				}
			}
		}

		@JavascriptInterface
		public void onJSLog(String msg) {
			voLog.i("JSConsole:", msg);
		}

		@JavascriptInterface
		public void onMute(boolean mute) {
			voLog.i(TAG, "AppAdViewInterface.onMute() ".concat(Boolean.toString(mute)));
			long param = 0;
			// Mute and pause flags cross the native boundary as 1 or 0.
			if( mute == true ) {
				param = 1;
			}
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_MUTE.getValue(), param); // for tracking
		}

		@JavascriptInterface
		public void onPause(boolean pause) {
			voLog.i(TAG, "AppAdViewInterface.onPause() ".concat(Boolean.toString(pause)));
			// Stored so that startAdView and resumeAdView respect a pause made by the user.
			mIsAdViewPaused = pause;
			long param = 0;
			if( pause == true ) {
				param = 1;
			}
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_PAUSE.getValue(), param); // for tracking
		}

		@JavascriptInterface
		public void onPlay() {
			voLog.i(TAG, "AppAdViewInterface.onPlay()");
		}

		@JavascriptInterface
		public void onSkipAd() {
			voLog.i(TAG, "AppAdViewInterface.onSkipAd()");
			// Reports AD_SKIP only. Stopping the player happens through the skip command handled
			// in onAdsMgrEventCallback.
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_SKIP.getValue(), 0); // for tracking
		}

		@JavascriptInterface
		public void onStart() {
			voLog.i(TAG, "AppAdViewInterface.onStart()");
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_START.getValue(), 0); // for tracking
		}

		@JavascriptInterface
		public void onStop() {
			voLog.i(TAG, "AppAdViewInterface.onStop()");
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_STOP.getValue(), 0); // for tracking
		}

		@JavascriptInterface
		public void onTimeUpdate(double time) {
			// Floored, so 12.7 reports 12. A non-zero time means the new ad is playing, so the
			// parked previous player is destroyed then; a time of 0.0 keeps it.
			long pos = (long)Math.floor(time);
			voLog.i(TAG, "AppAdViewInterface.onTimeUpdate(): ".concat(Long.toString(pos)));
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_POSITION.getValue(), pos); // for tracking
			if( null != mAdViewPlayerToBeRemoved ) {
				if( time != 0.0 ) {
					destroyAdView(mAdViewPlayerToBeRemoved);
					mAdViewPlayerToBeRemoved = null;
				}
			}
		}

		@JavascriptInterface
		public void onTimeout() {
			voLog.i(TAG, "AppAdViewInterface.onTimeout()");
			// A timeout reuses the error event with code 2, the same value as no-source.
			nativeSendAdViewEvent(mNativeContext, AD_VIEW_EVENT_ID.AD_VIEW_EVENT_AD_ERROR.getValue(), ADS_AD_VIEW_ERROR_TIMEOUT); // for tracking
		}

		public AppAdViewInterface(String params, String url, String data, String clickThruUrl, int skipOffset) {
			mAdParameters = params;
			mVPAIDUrl = url;
			mVPAIDDData = data;
			mClickThroughUrl = clickThruUrl;
			mSkipOffset = skipOffset;
		}

	}

	@Override
	public long getAdPosition() {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		// Same result as getCurrAdPos, with -1 when the library is not loaded.
		return getCurrAdPos();
	}

	@Override
	public VO_OSMP_AD_RETURN_CODE requestAdPercentageViewedTrackingEvent(double adViewPct) {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		return VO_OSMP_AD_RETURN_CODE.valueOf(nativeRequestAdPercentageViewedTrackingEvent(mNativeContext, adViewPct));
	}

	@Override
	public VO_OSMP_AD_RETURN_CODE requestAdReachedPositionTrackingEvent(long adAbsolutePosSinceStart) {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		return VO_OSMP_AD_RETURN_CODE.valueOf(nativeRequestAdReachedPositionTrackingEvent(mNativeContext, adAbsolutePosSinceStart));
	}

	/**
	 * Each query below returns false, 0, -1 or null when the library is not loaded, except
	 * currPeriodIsContent, which falls back to true. Otherwise each forwards directly to its
	 * native counterpart.
	 */
	public boolean hasPreRoll() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return false;
		}
		return nativeHasPreRoll(mNativeContext);
	}

	public boolean hasPostRoll() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return false;
		}
		return nativeHasPostRoll(mNativeContext);
	}

	public long getNumberOfAdBreaks() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return 0;
		}
		return nativeGetNumberOfAdBreaks(mNativeContext);
	}
	
	public long	getContentDuration() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetContentDuration(mNativeContext);
	}
	
	public long	getMainStreamDuration() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetMainStreamDuration(mNativeContext);
	}
	
	public long	getCurrPos() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrPos(mNativeContext);
	}
	
	public long	getCurrAdOrContentPos() {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		// The native lock spans both the period check and the position read, so both refer to the
		// same period. finally releases it on either return.
		try {
			lockAdsMgr();
			if( currPeriodIsAd() ) {
				return getAdPosition();
			} else {
				return getCurrContentPos();
			}
		} finally {
			unlockAdsMgr();
		}
	}
	
	public boolean	currPeriodIsContent() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return true;
		}
		return nativeCurrPeriodIsContent(mNativeContext);
	}
	
	public boolean	currPeriodIsAd() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return false;
		}
		return nativeCurrPeriodIsAd(mNativeContext);
	}
	
	public long	getCurrContentPos() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrContentPos(mNativeContext);
	}

	public long	getCurrTotalParts() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return 0;
		}
		return nativeGetCurrTotalParts(mNativeContext);
	}

	public long	getCurrPartNumber() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return 0;
		}
		return nativeGetCurrPartNumber(mNativeContext);
	}

	public long	getCurrAdPos() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrAdPos(mNativeContext);
	}
	
	public String getCurrAdID() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return null;
		}
		return nativeGetCurrAdID(mNativeContext);
	}
	
	public String getCurrCreativeID() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return null;
		}
		return nativeGetCurrCreativeID(mNativeContext);
	}
	
	public String getCurrAdTitle() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return null;
		}
		return nativeGetCurrAdTitle(mNativeContext);
	}
	
	public String getCurrAdMediaURL() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return null;
		}
		return nativeGetCurrAdMediaURL(mNativeContext);
	}
	
	public long getCurrAdDuration() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrAdDuration(mNativeContext);
	}
	
	public long getCurrAdPosInPod() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrAdPosInPod(mNativeContext);
	}
	
	public long getCurrAdBreakIdx() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrAdBreakIdx(mNativeContext);
	}
	
	public long getCurrContentPeriodStartPos() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrContentPeriodStartPos(mNativeContext);
	}
	
	public long getCurrContentPeriodDuration() {
		if( false == mJNILoaded ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return -1;
		}
		return nativeGetCurrContentPeriodDuration(mNativeContext);
	}
	
	public boolean isLive() {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return false;
		}
		return nativeIsLive(mNativeContext);
	}
	@Override
	public VO_OSMP_AD_RETURN_CODE skipAd() {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		return VO_OSMP_AD_RETURN_CODE.valueOf(nativeSkipAd(mNativeContext));
	}
	/**
	 * Lock and unlock must be paired, as getCurrAdOrContentPos does with finally. Both do nothing
	 * when the library is not loaded.
	 */
	public void lockAdsMgr() {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return;
		}
		nativeLockAdsMgr(mNativeContext);
	}
	public void unlockAdsMgr() {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return;
		}
		nativeUnlockAdsMgr(mNativeContext);
	}
	
	@Override
	public VO_OSMP_AD_RETURN_CODE setPlayer(Object player) {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		voLog.i(TAG, "in setPlayer(" + player + ")");
		// Attach and detach alternate: null detaches only a player already set, and non-null
		// attaches only when none is set. Attaching requires the player to be an instance of the
		// named player class, found by reflection; mAdsService is then passed through its
		// setParameter(int, Object). retVal is set to null as a success mark, so a missing class,
		// wrong type or thrown exception leaves UNINITIALIZE.
		VO_OSMP_AD_RETURN_CODE retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		if( player == null ) {
			if( mPlayerSet == null ) {
				voLog.e(TAG, "setPlayer(null) called when there is no player attached");
				retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
			} else {
				mPlayerSet = null;
				voLog.i(TAG, "mPlayerSet = null;");
				nativeUnRegisterPlayer(mNativeContext);
				retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
			}
		} else {
			if( mPlayerSet != null ) {
				voLog.e(TAG, "setPlayer(player) called when there is a player attached");
				retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
			} else {
				try {
					Class<?> cls = Class.forName ("com.telvinex.OSMPPlayer.VOCommonPlayer");
					if( cls.isInstance(player) ) {
						Method method = cls.getMethod ("setParameter", int.class, Object.class);
						voLog.i(TAG, "mAdsService " + Long.toHexString(mAdsService));
						method.invoke(player, 65568, new Long(mAdsService));
						retVal = null;
					}
				} catch (Exception e) {
				}
				if( retVal == null ) {
					mPlayerSet = player;
					voLog.i(TAG, "mPlayerSet = " + mPlayerSet + ";");
					retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
				}
			}
		}
		return retVal;
	}
	@Override
	public VO_OSMP_AD_RETURN_CODE setSDKParams(VO_OSMP_SDK_ID sdkId, HashMap params) {
		if( mJNILoaded == false ) {
			voLog.e(TAG, "AdsMgr JNI was not loaded");
			return VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_JNI;
		}
		VO_OSMP_AD_RETURN_CODE retVal;
		// Like setSDKParam, but applies a whole map to the Java adaptor only; no native call is
		// made.
		VOOSMPTrackingAdaptorBase adaptor = (VOOSMPTrackingAdaptorBase)mTrackingAdaptors.get(sdkId);
		if (adaptor != null) {
			adaptor.setParams(params);
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
		} else {
			retVal = VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNINITIALIZE;
		}
		return retVal;
	}

	/**
	 * Native entry points; every one except nativeInit takes the handle in mNativeContext. Callers
	 * map int results through VO_OSMP_AD_RETURN_CODE.valueOf.
	 */
	private native int	nativeInit(VOOSMPAdInitParam param);
	private native int nativeUnInit(long nativeContext);
	private native int nativeSetAdCallUrl(long nativeContext, VOOSMPAdCallParam adCallParam);
	private native long nativeGetContentDuration(long nativeContext);
	private native long nativeGetMainStreamDuration(long nativeContext);
	private native long nativeGetCurrPos(long nativeContext);
	private native long nativeGetCurrContentPos(long nativeContext);
	private native long nativeGetCurrAdPos(long nativeContext);
	private native long nativeGetCurrAdDuration(long nativeContext);
	private native long nativeGetCurrAdPosInPod(long nativeContext);
	private native long nativeGetCurrAdBreakIdx(long nativeContext);
	private native long nativeGetCurrContentPeriodStartPos(long nativeContext);
	private native long nativeGetCurrContentPeriodDuration(long nativeContext);
	private native long nativeGetCurrTotalParts(long nativeContext);
	private native long nativeGetCurrPartNumber(long nativeContext);
	private native String nativeGetCurrAdID(long nativeContext);
	private native String nativeGetCurrAdTitle(long nativeContext);
	private native String nativeGetCurrAdMediaURL(long nativeContext);
	private native String nativeGetCurrCreativeID(long nativeContext);
	
	private native boolean nativeHasPreRoll(long nativeContext);
	private native boolean nativeHasPostRoll(long nativeContext);
	private native boolean nativeCurrPeriodIsAd(long nativeContext);
	private native boolean nativeCurrPeriodIsContent(long nativeContext);
	private native boolean nativeIsLive(long nativeContext);
	private native long nativeGetNumberOfAdBreaks(long nativeContext);
	private native int nativeRequestAdPercentageViewedTrackingEvent(long nativeContext, double adViewPct);
	private native int nativeRequestAdReachedPositionTrackingEvent(long nativeContext, long adAbsolutePosSinceStart);
	private native void nativeEnableAdEventListener(long nativeContext, boolean enable);
	private native void nativeEnableTrackingEventListener(long nativeContext, boolean enable, boolean isHandleVASTEvents);
	private native int nativeEnableTrackingAdaptor(long nativeContext, int adaptorType, Object adaptor);
	private native int nativeDisableTrackingAdaptor(long nativeContext, int adaptorType);
	private native int nativeSkipAd(long nativeContext);
	private native void nativeLockAdsMgr(long nativeContext);
	private native void nativeUnlockAdsMgr(long nativeContext);
	private native void nativeUnRegisterPlayer(long nativeContext);
	private native int nativeOnAppNotify(long nativeContext, int notificationId, Object param1, Object param2);
	private native void nativeSendAdViewEvent(long nativeContext, int eventId, long param1);

	/**
	 * Command ids carried in the first int of onAdsMgrEventCallback parcels.
	 */
	public static enum ADSMGR_EVENT_ID {
		ADSMGR_EVENT_LOAD_AD_VIEW(0),
		ADSMGR_EVENT_START_AD_VIEW(1),
		ADSMGR_EVENT_ABORT_AD_VIEW(2),
		ADSMGR_EVENT_CLEAR_AD_VIEW(3),
		ADSMGR_EVENT_SUSPEND_AD_VIEW(4),
		ADSMGR_EVENT_RESUME_AD_VIEW(5),
		ADSMGR_EVENT_MUTE_AD_VIEW(6),
		ADSMGR_EVENT_UNMUTE_AD_VIEW(7),
		ADSMGR_EVENT_PAUSE_AD_VIEW(8),
		ADSMGR_EVENT_UNPAUSE_AD_VIEW(9),
		ADSMGR_EVENT_SKIP_AD_VIEW(10),
		ADSMGR_EVENT_CHECK_VPAID_CAPABILITY(11),
		ADSMGR_EVENT_CHECK_FORCE_VPAID(12),
		ADSMGR_EVENT_VIEW_SIZE_CHANGED(13),

		ADSMGR_EVENT_MAX(0x7fffffff);

		public int value;

		private ADSMGR_EVENT_ID(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}

		/**
		 * Scans the values linearly and maps any unknown int to ADSMGR_EVENT_MAX, so the
		 * dispatcher falls through to its default case.
		 */
		public static ADSMGR_EVENT_ID valueOf(int value) {
			for(int i=0; i<ADSMGR_EVENT_ID.values().length; i++) {
				if(ADSMGR_EVENT_ID.values()[i].getValue() == value) {
					return ADSMGR_EVENT_ID.values()[i];
				}
			}
			return ADSMGR_EVENT_MAX;
		}
	};

	/**
	 * Prefers the calling thread's looper, so init on a worker thread that has a looper binds
	 * overlay work to that thread. Without one, the main looper is used.
	 */
	private void initEventHandler()
	{
		if (Looper.myLooper() != null)
		{
			mEventHandler = new EventHandler(Looper.myLooper());
			voLog.v(TAG,"Looper.myLooper()");
		}else
		{
			if (Looper.getMainLooper() != null)
			{
				mEventHandler = new EventHandler(Looper.getMainLooper());
				voLog.v(TAG,"getMainLooper()");
			}
			else
				mEventHandler = null;
		}
	}

}
