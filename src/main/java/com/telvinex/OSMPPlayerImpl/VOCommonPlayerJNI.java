/*
 * Bridges the Java player to the native voOSPlayer library. loadJNI loads the shared library once
 * per process, the native methods call into it, and osmpCallBack carries native events back to the
 * owning VOCommonPlayerImpl. The native side keeps its own state; Java sees it only through
 * nativeContext_, which isAvailable treats as present when non-zero. loadJNI must succeed before
 * any native method is used, and setSubtitlePath checks the same static flag before it calls
 * nativeSetParam.
 */
package com.telvinex.OSMPPlayerImpl;

import android.util.Log;

import com.telvinex.OSMPUtils.voLoadJNI;

import java.io.File;
import java.io.IOException;

/**
 * <p>
 * The internal class hide  closure to call the player proxy related native APIs.<br/>
 * </p>
 *
 */



@SuppressWarnings("unused")
public class VOCommonPlayerJNI {

	public static final String TAG="@@@VOCommonPlayerJNI";

	/**
	 * Set by the constructor and cleared by destroy; osmpCallBack forwards every event to it.
	 */
	public VOCommonPlayerImpl mPlayerImpl=null;

	/**
	 * Zero means there is no native context; isAvailable reads nothing else.
	 */
	public long nativeContext_ = 0;

	/**
	 * Static, so one successful load serves every instance in the process; it stays false until
	 * loadJNI succeeds.
	 */
	public static boolean mJNILoaded;

	public static final String LIB_NAME = "voOSPlayer";

	public VOCommonPlayerJNI(VOCommonPlayerImpl playerImpl) {
		mPlayerImpl=playerImpl;
	}

	// Callback for Native SDK.
	private void osmpCallBack(int eventId, long ext1, long ext2, Object obj) {
		// Has no Java caller in this class; the event id, both extra values and the object are
		// passed on unchanged.
		mPlayerImpl.onVOEventInternal(eventId, ext1, ext2, obj);
	}

	public void destroy()
	{
		// Only drops the player reference; it does not call nativeDestroy and does not reset
		// nativeContext_.
		mPlayerImpl=null;
	}

	public boolean isAvailable()
	{
		return 0 != nativeContext_ ;
	}

	public static boolean loadJNI(String strSOPath)
	{
		// A successful load is remembered, so later calls return true at once; a failure is not
		// remembered, so each later call tries both loaders again.
		if (mJNILoaded) {
			return mJNILoaded;
		}

		// Tries strSOPath on its own first. Only if that fails does it fall back to loadProductLib
		// with LIB_NAME, and an error is logged only when both attempts fail.
		mJNILoaded = voLoadJNI.loadOneLibInPath(strSOPath);
		if (mJNILoaded)
		{
			return mJNILoaded;
		}

		mJNILoaded =voLoadJNI.loadProductLib(strSOPath, LIB_NAME);

		if(!mJNILoaded) {
			Log.e(TAG, "Fail to load JNI library");
		}
		return mJNILoaded;
	}

	/**
	 * Called from java code, to update subtitle path.
	 * <p>
	 * @param path			The path for subtitle source.
	 */
	public int setSubtitlePath(String path)
	{
		// Returns a fixed error code instead of calling nativeSetParam, which would throw
		// UnsatisfiedLinkError while the library is not loaded.
		if(!mJNILoaded)
		{
			// native library not loaded
			return -2147483633;
		}
		int ret;
		// A null path throws NullPointerException here, before the length check.
		String patchLower = path.toLowerCase();
		if (path.length() > 0)
		{
			if (patchLower.startsWith("file:///"))
			{
				path = path.substring(7);
			}

			try
			{
				// The temp file is created only to learn the temp directory's path; deleteOnExit
				// removes it if the VM exits normally.
				File file = File.createTempFile("subtitle_downloaded", ".sdld");
				file.deleteOnExit();
				String outPath = file.getPath();
				int endIndex = outPath.lastIndexOf("/");
				// Keeps everything before the last slash, so
				// "/data/cache/subtitle_downloaded123.sdld" gives "/data/cache"; with no slash, or
				// only a leading one, the full path is kept.
				if (endIndex > 0)
				{
					outPath = outPath.substring(0, endIndex);
				}
				// The directory goes to native parameter 110 before the subtitle path goes to 111;
				// this call's result is overwritten by the later one.
				ret = nativeSetParam(110, outPath);
			} catch (IOException e)
			{
				e.printStackTrace();
			}

		} else
		{
			// An empty path returns 0 without any native call.
			return 0;
		}

		// The method returns the result of this call, whatever the outcome of the earlier
		// directory step.
		ret = nativeSetParam(111,path);
		return ret;
	}

	//////// natives
	public native int nativeAddAnalyticsInfo(String info_name, String info_value);
	/**
	 * Each native declaration is bound through JNI to a symbol in the loaded library, so calling
	 * one before loadJNI succeeds throws UnsatisfiedLinkError. This class does not check the int
	 * results these calls return.
	 */
	public native int nativeAddConfiguration(String config);
	public native boolean nativeCanPlayIframeOnly();
	public native int nativeClearSelection();
	public native int nativeClose();
	public native int nativeCommitSelection();
	public native int nativeDestroy();
	public native int nativeDisableClientDVR();
	public native int nativeEnableAnalytics(int type);
	public native int nativeEnableAnalyticsAgent(boolean enable);
	public native int nativeEnableAnalyticsDisplay(int enable);
	public native int nativeEnableAnalyticsExportEvent();
	public native int nativeEnableAnalyticsFoundation(boolean enable);
	public native int nativeEnableAnalyticsVoExportEvent();
	public native int nativeEnableAudioEffect(boolean enable);
	public native int nativeEnableAudioOnlyAdaptation(boolean enable);
	public native int nativeEnableAudioStream(boolean enable);
	public native int nativeEnableCPUAdaptation(boolean enable);
	public native int nativeEnableClientDVR(long bufferTime, long capacity);
	public native int nativeEnableDRMOfflineMode(boolean enable);
	public native int nativeEnableDeblock(boolean enable);
	public native int nativeEnablePCMOutput(boolean enable);
	public native int nativeEnableRTSPOverHTTP(boolean enable);
	public native int nativeEnableSEI(int enableMask);
	public native int nativeEnableSphericalVideo(boolean enable);
	public native int nativeEnableSubtitle(boolean enable);
	public native int nativeEnableSubtitleAutoAdjustment(boolean enable);
	public native int nativeEnableVideoStream(boolean enable);
	public native int nativeEnableAntiMirror(boolean enable);
	public native int nativeEnableDolbyLibrary(boolean enable);
	public native int nativeEnableAudioDecoderLibrary(int option, boolean enable);
	public native int nativeEnableHTTPGzipRequest(boolean enable);
	public native int nativeEnableLiveStreamingDVRPosition(boolean enable);
	public native int nativeEnableLowLatencyMode(boolean enable);
	public native int nativeEnableLowLatencyVideo(boolean enable);
	public native int nativeEnableCardBoardVideo(boolean enable);
	public native int nativeEnableCubemapVideo(boolean enable);
	public native int nativeEnableTunnelingModeByCheckingLicense();
	public native int nativeGetAudioCount();
	public native Object nativeGetAudioProperty(int index);
	public native int nativeSetAudioEffectEndpointType(int endPointType);
	public native Object nativeGetCurrentSelection();
	public native int nativeGetDownloadStatus(int status);
	public native long nativeGetDuration();
	public native long nativeGetMaxCPUFrequency();
	public native long nativeGetMaxPosition();
	public native long nativeGetMinPosition();
	public native int nativeGetNumberOfCores();
	public native long nativeGetPTSPosition();
	public native Object nativeGetParam(long id, Object value);
	public native int nativeGetPlayerState();
	public native int nativeGetPlayerStatus();
	public native Object nativeGetPlayingAsset();
	public native long nativeGetPosition();
	public native Object nativeGetRTSPStatistics();
	public native int nativeGetSubtitleCount();
	public native Object nativeGetSubtitleProperty(int index);
	public native long nativeGetUTCPosition();
	public native int nativeGetValidBufferDuration();
	public native int nativeGetVideoCount();
	public native Object nativeGetVideoProperty(int index);
	public native float nativeGetAnalyticsFPS();
	public native boolean nativeHasNeon();
	public native int nativeInit(int libType, Object initParam);
	public native boolean nativeIsLiveStreaming();
	public native boolean nativeIsOutputControlActive(int type);
	public native boolean nativeIsOutputControlEnforce(int type);
	public native boolean nativeIsThumbnailAvailable();
	public native int nativeMute();
	public native void nativeOnLog(int type, String tag, String msg);
	public native int nativeOpen(String source, int param, int flag, Object surfaceView,
								  Object logo);
	public native int nativeOpenSource(long source, int flag);
	public native int nativePause();
	public native int nativePrepare(String source, Object listener);
	public native int nativePreviewSubtitle(String source, Object surfaceViewLogo);
	public native int nativeRequestThumbnails(long beginPos, long interval, int number, long startChunkIndex);
	public native int nativeResetSubtitleParameter();
	public native int nativeResume();
	public native int nativeSelectAudio(int index);
	public native int nativeSelectSubtitle(int index);
	public native int nativeSelectVideo(int index);
	public native int nativeSetAnalyticsAgentAppID(String appID);
	public native int nativeSetAnalyticsAgentCUID(String cuid);
	public native int nativeSetAnalyticsDisplayType(int type);
	public native int nativeSetAnalyticsFoundationCUID(String cuid);
	public native int nativeSetAudioPlaybackSpeed(float speed);
	public native int nativeSetBitrateThreshold(int downThreshold, int upThreshold);
	public native int nativeSetDRMFilePath(String path);
	public native int nativeSetDRMLibrary(String dllName, String dllPath);
	public native int nativeSetDRMUniqueIdentifier(String id);
	public native int nativeSetDRMVerificationInfo(Object info);
	public native int nativeSetDeviceCapabilityByFile(String filepath);
	public native int nativeSetHDCPPolicy(int level);
	public native int nativeSetHTTPHeader(String key, String value);
	public native int nativeSetHTTPProxy(Object proxyInfo);
	public native int nativeSetHTTPRetryTimeout(int timeout);
	public native int nativeSetHTTPVerificationInfo(Object info);
	public native int nativeSetHWDecoderMaxResolution(int width, int height);
	public native int nativeSetInitialBitrate(int initialBitrate);
	public native int nativeSetInitialBufferingTime(int initialBufferingTime);
	public native int nativeSetLicenseContent(byte[] buffer);
	public native int nativeSetLicenseFilePath(String path);
	public native int nativeSetLowBacklightEnhanceLevel(float[] levels);
	public native int nativeSetLowLatencyBufferingThreshold(int lowWatermarkMS, int highWatermarkMS);
	public native int nativeSetMaxBufferingTime(int bufferingTime);
	public native long nativeSetMaxPosition(long dropCount);
	public native long nativeSetMinPosition(long bufferTime);
	public native int nativeSetPDConnectionRetryCount(int audioStreamIndex);
	/**
	 * A generic setter keyed by a numeric id, with an untyped value; in this class only
	 * setSubtitlePath calls it, with ids 110 and 111.
	 */
	public native int nativeSetParam(long id, Object value);
	public native int nativeSetPlayIFrameFPS(int fps);
	public native int nativeSetPlayIFrameOnly(boolean action, float fps);
	public native int nativeSetPlaybackBufferingTime(int playbackBufferingTime);
	public native long nativeSetPosition(long position);
	public native int nativeSetPreAgreedLicense(String agreedName);
	public native int nativeSetPreference(int configFlag);
	public native int nativeSetPresentationDelay(int delay);
	public native int nativeSetRTSPConnectionPort(Object portArray);
	public native int nativeSetRTSPConnectionTimeout(int timeout);
	public native int nativeSetRTSPConnectionType(int type);
	public native int nativeSetRTSPMaxSocketErrorCount(int count);
	public native int nativeSetRTSPOverHTTPConnectionPort(int port);
	public native int nativeSetSegmentDownloadRetryCount(int segmentRetryCount);
	public native int nativeSetSphericalVideoView(float x, float y, float z);
	public native int nativeSetSubtitleBoundingBox(int width, int height, int offsetX, int offsetY);
	public native int nativeSetSubtitleFontBackgroundColor(int backgroundColor);
	public native int nativeSetSubtitleFontBackgroundOpacity(int opacity);
	public native int nativeSetSubtitleFontColor(int color);
	public native int nativeSetSubtitleFontEdgeColor(int fontEdgeColor);
	public native int nativeSetSubtitleFontEdgeOpacity(int fontEdgeOpacity);
	public native int nativeSetSubtitleFontEdgeType(int fontEdgeType);
	public native int nativeSetSubtitleFontItalic(boolean italic);
	public native int nativeSetSubtitleFontName(String fontName);
	public native int nativeSetSubtitleFontOpacity(int opacity);
	public native int nativeSetSubtitleFontSizeScale(int scale);
	public native int nativeSetSubtitleFontUnderline(boolean underline);
	public native int nativeSetSubtitleGravity(int xGravity, int yGravity);
	public native int nativeSetSubtitleImageSizeScale(int scale);
	public native int nativeSetSubtitleTrim(String trimSeq);
	public native int nativeSetSubtitleWindowBackgroundColor(int backgroundColor);
	public native int nativeSetSubtitleWindowBackgroundOpacity(int opacity);
	public native int nativeSetThumbnailMaxHeight(int height);
	public native int nativeSetThumbnailURI(String uri);
	public native int nativeSetURLQueryString(String queryString);
	public native long nativeSetUTCPosition(long position);
	public native int nativeSetView(Object surfaceView);
	public native int nativeSetViewSize(int width, int height);
	public native int nativeSetZoomMode(int method, int[] rect);
	public native int nativeStSubtitleFontBold(boolean bold);
	public native int nativeStart();
	public native int nativeStop();
	public native int nativeSuspend(boolean bMediaLost);
	public native int nativeUnmute();
	public native int nativeUpdateSourceURL(String url);
	public native String nativeGetDRMUniqueIdentifier();
	public native String nativeGetVersion(int versionType);
	public native boolean nativeIsAudioAvailable(int subtitleIndex);
	public native boolean nativeIsSubtitleAvailable(int subtitleIndex);
	public native boolean nativeIsVideoAvailable(int videoIndex);
	public native int nativePreloadSource();
	public native Object nativeGetSEIInfo(long pts, int format);
	public native int nativeStartSEINotification(int flags);
	public native int nativeStopSEINotification();


	///============= Analytics
	public native int nativeStartAnalyticsNotification(int flags, Object listener);
	public native int nativeStopAnalyticsNotification();
	/**
	 * Reached from reportAnalyticsData, which maps its own arguments onto these four slots.
	 */
	public native int native_Analytics_Report(int type, Object subType,
											   Object data1, Object data2);
	public native String nativeGetAnalyticsExportPacket();
	public native String nativeGetAnalyticsVoExportPacket();
	public native Object nativeGetAnalytics(Object key);

	/**
	 * Shifts its arguments by one slot: the int code of eventSubType goes into the native type
	 * slot, and data1, data2 and data3 fill subType, data1 and data2. A null eventSubType throws
	 * NullPointerException before any native call is made.
	 */
	public int reportAnalyticsData(VOOSAnalytics.VOAC_EVENT_SUBTYPE eventSubType, Object data1,
							Object data2, Object data3)
	{
		return native_Analytics_Report(eventSubType.getValue(), data1, data2, data3);
	}

}
