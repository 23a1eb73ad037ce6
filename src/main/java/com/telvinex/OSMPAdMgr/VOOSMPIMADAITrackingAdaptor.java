/*
 * Connects the IMA dynamic ad insertion SDK to the ad manager. The constructor checks that the SDK
 * classes are present and sets up a main-thread handler. init, unInit, ID3 delivery and ad UI
 * container changes are posted as messages and run on the main thread. initInt reads the
 * base-class parameters, creates the loader and the display container, registers this object as
 * listener, and requests a live or VOD stream. The SDK then calls back to store the stream
 * manager, to report events and errors, and to drive the inline VideoStreamPlayer. Each of these
 * becomes a JSON SDK event passed through a native call, with the shared cue-point cache and the
 * callback list cleared on teardown.
 */
package com.telvinex.OSMPAdMgr;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdError;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.AdProgressInfo;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.CuePoint;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.ads.interactivemedia.v3.api.StreamDisplayContainer;
import com.google.ads.interactivemedia.v3.api.StreamManager;
import com.google.ads.interactivemedia.v3.api.StreamRequest;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;
import com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("PMD.AvoidUsingShortType")
public class VOOSMPIMADAITrackingAdaptor
        extends VOOSMPTrackingAdaptorBase
        implements
        AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener,
        AdsLoader.AdsLoadedListener {
    public static final String TAG = "@@@VOOSMPIMADAITrackingAdaptor";

    // Parameters
    public Context mContext = null;

    /**
     * Chooses between the live and the VOD request in buildStreamRequest. initInt reads it from
     * the "isLive" parameter, with false when the parameter is not set.
     */
    public boolean mIsLive = false;
    /**
     * These keys are copied from the parameter store while the request is built and are also
     * logged. The asset key is read only for live streams; the content source id and video id only
     * for VOD.
     */
    public String mApiKey = null;
    public String mAssetKey = null;
    public String mContentSourceId = null;
    public String mVideoId = null;
    /**
     * Written by setAdUiContainerInt only when the "adUiContainer" parameter holds a ViewGroup.
     */
    public ViewGroup mAdUiContainer = null;

    // fields
    public AdsLoader mAdsLoader;
    /**
     * Set in initInt and used again in onAdsManagerLoaded to build rendering settings; unInitInt
     * sets it back to null.
     */
    public ImaSdkFactory mSdkFactory;
    /**
     * Created in initInt before the stream request, because both the request and the video stream
     * player are bound to this container.
     */
    public StreamDisplayContainer mDisplayContainer;
    /**
     * Stays null until the SDK reports a loaded ads manager, so sendMetadataToAdsMgr and the
     * progress logging in onAdEvent both check it first.
     */
    public StreamManager mStreamManager = null;
    /**
     * Raw list of VideoStreamPlayerCallback objects that the SDK registers through the player.
     * initInt creates it before the player exists, and sendID3Int walks it.
     */
    public List mPlayerCallbacks;

    /**
     * Filled once, from the first non-null getCuePoints result, by either sendMetadataToAdsMgr or
     * a CUEPOINTS_CHANGED event. Later lists are logged but do not replace it; unInitInt resets it
     * so the next session reads it again.
     */
    public List mCuePointList = null; // a cached list of cue points

    // Counter used to name the extra objects passed to the ad manager
    public long mExtraObjCnt = 0;

    // messages
    public int nextMsg = 0;
    /**
     * Instance field initializers run in declaration order, so the ids become msgInit=1,
     * msgUnInit=2, msgSetAdUiContainer=3, msgSendID3=4, and nextMsg ends at 4.
     * handleMessageOnMainThread matches msg.what against these values.
     */
    public final int msgInit = nextMsg = nextMsg + 1;
    public final int msgUnInit = nextMsg = nextMsg + 1;
    public final int msgSetAdUiContainer = nextMsg = nextMsg + 1;
    public final int msgSendID3 = nextMsg = nextMsg + 1;

    /**
     * Set at the end of initInt, once the stream has been requested rather than once it has
     * loaded. The player's progress and volume answers depend on it, and unInitInt clears it.
     */
    public boolean mIsInitialized = false;

    // Reference to this instance, checked in the constructor
    public final VOOSMPIMADAITrackingAdaptor mAdaptor = this;

    // Constructor

    public VOOSMPIMADAITrackingAdaptor() {
        voLog.i(TAG, "Constructing VOOSMPIMADAITrackingAdaptor");

        // Check that mAdaptor refers to this instance
        if (mAdaptor != this)
            voLog.e(TAG, "mAdaptor != this");

        // Continue only if IMADAI SDK is built into the project
        if (!isIMADAISDKAvailable())
            return;

        // Runs only when every SDK class checked by isIMADAISDKAvailable exists; otherwise the
        // constructor returns before any handler is set up.
        initEventHandlerOnMainThread();
    }

    // Build the stream request. This is called from initInt.
    private StreamRequest buildStreamRequest() {

        // Set up the video player callback.
        VideoStreamPlayer imaVideoStreamPlayer = createVideoStreamPlayer();

        // The player has to be attached to the display container before the request is built from
        // that container.
        voLog.i(TAG, "[IMADAI: calling mDisplayContainer.setVideoStreamPlayer("
                + imaVideoStreamPlayer + ")]");

        mDisplayContainer.setVideoStreamPlayer(imaVideoStreamPlayer);
        // Also attaches the ad UI container, if the parameter is already set, before the SDK
        // receives the request.
        setAdUiContainerInt();

        // Get the new params.
        mApiKey = getStringParam("apiKey");

        StreamRequest request;
        // A live request takes the asset key and API key. A VOD request takes the content source
        // id, video id and API key. Unset parameters are passed through exactly as getStringParam
        // returns them.
        if (mIsLive) {

            mAssetKey = getStringParam("assetKey");
            voLog.i(TAG, "[IMADAI: calling createLiveStreamRequest(" + mAssetKey + ", "
                    + mApiKey + ", " + mDisplayContainer + "]");
            request = mSdkFactory.createLiveStreamRequest(mAssetKey, mApiKey,
                    mDisplayContainer);

        } else {
            // It is a VOD content stream
            mContentSourceId = getStringParam("contentSourceId");
            mVideoId = getStringParam("videoId");

            voLog.i(TAG, "[IMADAI: calling createVodStreamRequest(" +
                    mContentSourceId + ", " + mVideoId + ", " + mApiKey + ", " +
                    mDisplayContainer + "]");

            request = mSdkFactory.createVodStreamRequest(mContentSourceId, mVideoId,
                    mApiKey, mDisplayContainer);
        }

        return request;
    }

    // Creates the ads loader. This is called from initInt.
    private void createAdsLoader() {

        voLog.i(TAG, "[IMADAI: calling new ImaSdkSettings()]");

        ImaSdkSettings settings = ImaSdkFactory.getInstance()
                .createImaSdkSettings();

        // playerType and debugMode are applied to the settings object only when their parameters
        // are set.
        String playerType = getStringParam("playerType");

        if (playerType != null) {
            voLog.i(TAG,
                    "[IMADAI: calling settings.setPlayerType(" + playerType + ")]");
            settings.setPlayerType(playerType);
        }

        Boolean debugMode = getBooleanParamObj("debugMode");

        if (debugMode != null) {
            voLog.i(TAG, "[IMADAI: calling settings.setDebugMode(" + debugMode + ")]");
            settings.setDebugMode(debugMode);
        }

        voLog.i(TAG, "[IMADAI: calling mSdkFactory.createAdsLoader(" + mContext + ")]");

        // Instantiate an AdsLoader to request ads for the video stream.
        mAdsLoader = mSdkFactory.createAdsLoader(mContext);
    }

    /**
     * Builds the player object that the SDK drives. The SDK hands it the stream URL, adds or
     * removes callbacks, and polls it for progress, which comes from the base-class playback
     * position.
     */
    private VideoStreamPlayer createVideoStreamPlayer() {
        return new VideoStreamPlayer() {

            @Override
            public void loadUrl(String url, List subtitles) {
                voLog.i(TAG,
                        "[IMADAI: Stream loaded, URL: " + url + ", subtitles: "
                                + subtitles.toString() + " ]");

                // Forwards the URL and subtitles as a streamLoaded event. A false result, for
                // example when the stream manager is not yet known, is only logged.
                if (!sendMetadataToAdsMgr(url, subtitles))
                    voLog.i(TAG, "[IMADAI: failed to send stream data to app]");

            }

            @Override
            public void addCallback(VideoStreamPlayerCallback callback) {
                voLog.i(TAG, "[IMADAI: adding stream player Callback]");
                // Callbacks stored here are the ones that later receive ID3 text in sendID3Int.
                mPlayerCallbacks.add(callback);
            }

            @Override
            public void removeCallback(VideoStreamPlayerCallback callback) {
                voLog.i(TAG, "[IMADAI: removing stream player Callback]");
                mPlayerCallbacks.remove(callback);
            }

            @Override
            public VideoProgressUpdate getContentProgress() {

                // Until initInt has finished, the SDK is told that time is not ready instead of
                // receiving a zero position.
                if (!mIsInitialized) {
                    voLog.i(TAG,
                            "[IMADAI: not initialized, return VIDEO_TIME_NOT_READY (this: "
                                    + this + "]");
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                long pos = getCurrPos();
                long duration = getMainStreamDuration();

                // A position of -1 from getCurrPos means it is unknown. Otherwise, for example,
                // pos 12000 and duration 60000 produce VideoProgressUpdate(12000, 60000), in
                // whatever units the base class uses.
                if (pos == -1) {
                    voLog.i(TAG, "[IMADAI: pos is -1, return VIDEO_TIME_NOT_READY]");
                    return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                }

                voLog.i(TAG, "[IMADAI: return VideoProgressUpdate(" + pos + ", " +
                        duration + ")]");

                // Return an updated video progress.
                return new VideoProgressUpdate(pos, duration);
            }

            @Override
            public int getVolume() {

                // No real volume is read: the answer is 0 before initialization and always 100
                // after it.
                if (!mIsInitialized) {
                    return 0;
                }

                return 100;
            }

            @Override
            public void seek(long position) {
                if (mIsInitialized) {
                    // Seeking is not handled by this adaptor
                }
            }

            // The ad period and ad break hooks only write to the log.
            public void onAdPeriodStarted() {
                voLog.i(TAG, "[IMADAI: ad period started]");
            }

            public void onAdPeriodEnded() {
                voLog.i(TAG, "[IMADAI: ad period ended]");
            }

            public void onAdBreakStarted() {
                voLog.i(TAG, "[IMADAI: ad break started]");
            }

            public void onAdBreakEnded() {
                voLog.i(TAG, "[IMADAI: ad break ended]");
            }
        };
    }

    private void dumpCuePoint(CuePoint cp) {
        if (cp == null) {
            voLog.w(TAG, "CuePoint: <null>");
        } else {
            voLog.i(TAG, "CuePoint: start: " + cp.getStartTime() +
                    ", end: " + cp.getEndTime() + ", played: " + cp.isPlayed());
        }
    }

    /**
     * Each element is cast to CuePoint, so a list holding other types throws ClassCastException.
     */
    private void dumpCuePointList(List list) {
        if (list == null) {
            voLog.e(TAG, "Got null cuePointList");
        } else {
            voLog.i(TAG, "CuePointList:");
            for (Object o : list) {
                CuePoint cp = (CuePoint) o;
                dumpCuePoint(cp);
            }
        }
    }

    @SuppressWarnings("static-access")
    public static boolean isIMADAISDKAvailable() {
        // Every class listed here is checked by name through areClassesAvailable under the
        // "IMADAI" label. A single missing class makes the result false, which both the
        // constructor and isSDKAvailable rely on.
        List<String> classesToVerify = Arrays.asList(
                "com.google.ads.interactivemedia.v3.api.AdError",
                "com.google.ads.interactivemedia.v3.api.AdErrorEvent",
                "com.google.ads.interactivemedia.v3.api.AdEvent",
                "com.google.ads.interactivemedia.v3.api.AdsLoader",
                "com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent",
                "com.google.ads.interactivemedia.v3.api.CuePoint",
                "com.google.ads.interactivemedia.v3.api.ImaSdkFactory",
                "com.google.ads.interactivemedia.v3.api.ImaSdkSettings",
                "com.google.ads.interactivemedia.v3.api.StreamDisplayContainer",
                "com.google.ads.interactivemedia.v3.api.StreamManager",
                "com.google.ads.interactivemedia.v3.api.StreamRequest",
                "com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate",
                "com.google.ads.interactivemedia.v3.api.player.VideoStreamPlayer");

        boolean res = areClassesAvailable("IMADAI", classesToVerify);
        voLog.i(TAG, "returning " + res);
        return res;
    }

    /**
     * Receives the ad details gathered for a STARTED event, together with the native context.
     */
    private native void nativeSetAdDetails(long nativeCtx,
            int position,
            int quartile,
            boolean skippable,
            int skipAfterInMS,
            String adId,
            String contentId,
            String contentTitle);

    /**
     * Every SDK event begins with these two keys. That is why a streamLoaded event with a length
     * of 2 carries no metadata.
     */
    private JSONObject newSDKEvent(String eventSource, String eventType) {
        JSONObject res = new JSONObject();

        JSONObjectPutString(res, "eventSource", eventSource);
        JSONObjectPutString(res, "eventType", eventType);

        return res;
    }

    private native void nativeSendSDKEventToAdsMgr(long nativeContext, String sdkEvent);

    /**
     * The JSON is serialized once, so the logged text and the string passed to the native side are
     * identical.
     */
    private void logAndSendSDKEvent(JSONObject sdkEvent) {
        final String src = sdkEvent.toString();

        voLog.i(TAG, "SDK Event: " + src);
        nativeSendSDKEventToAdsMgr(getNativeContext(), src);
    }



    /**
     * Keys and values are cast to String, so a non-String entry throws ClassCastException. A key
     * that JSONObject.put rejects is logged and left out, and the rest of the map is still copied.
     */
    private JSONObject hashStrStrToJson(HashMap map) {
        JSONObject res = new JSONObject();

        Set s = map.keySet();

        for (Object key : s) {
            String strKey = (String) key;
            String strVal = (String) map.get(key);

            try {
                res.put(strKey, strVal);

            } catch (JSONException e) {
                voLog.w(TAG, "failed to set key " + strKey
                        + " = " + strVal + " : " + e.getMessage());
            }
        }

        return res;
    }

    /**
     * Reports whether voLog printing is enabled and logs the answer.
     */
    private boolean isDebug() {
        boolean res = voLog.enablePrintLog();
        voLog.i(TAG, "debug is " + (res ? "on" : "off"));
        return res;
    }

    /**
     * Runs on the main thread through msgSendID3. A non-String payload is dropped. When no
     * callbacks are registered the text is dropped with a warning; otherwise each callback
     * receives onUserTextReceived in the order the callbacks were added.
     */
    private void sendID3Int(Object obj) {

        String id3 = null;

        if (obj instanceof String) {
            id3 = (String) obj;
        } else {
            voLog.e(TAG, "obj is not a String");
            return;
        }

        // Send to the callbacks the IMA SDK gave us through the stream player
        if (mPlayerCallbacks == null || mPlayerCallbacks.isEmpty()) {
            voLog.w(TAG, "There is no player callback to receive ID3: " + id3);
            return;
        }

        for (Object cbObj : mPlayerCallbacks) {
            VideoStreamPlayer.VideoStreamPlayerCallback callback = (VideoStreamPlayer.VideoStreamPlayerCallback) cbObj;
            voLog.i(TAG, "[IMADAI: calling onUserTextReceived(" + id3
                    + ") on player callback " + callback);
            callback.onUserTextReceived(id3);
        }
    }

    /**
     * Returns false without sending anything if there is no stream manager or no cue points yet.
     * On success the event holds eventSource, eventType, the optional contentURL, a subtitles
     * array that may be empty, and the cuePoints array.
     */
    private boolean sendMetadataToAdsMgr(String contentURL, List subtitles) {

        if (mStreamManager == null) {
            voLog.w(TAG, "mStreamManager is null");
            return false;
        }

        // Set the cache for the CuePoints, if necessary
        if (mCuePointList == null)
            mCuePointList = mStreamManager.getCuePoints();

        if (mCuePointList == null) {
            voLog.w(TAG, "mStreamManager.getCuePoints() == null");
            return false;
        }

        JSONObject streamLoadedEvent = newSDKEvent("IMADAI", "streamLoaded");

        // Set the optional contentURL
        if (contentURL != null) {
            voLog.i(TAG, "contentURL: " + contentURL);
            JSONObjectPutString(streamLoadedEvent, "contentURL", contentURL);
        }

        // Set the optional subtitles
        JSONArray subtitlesArray = new JSONArray();

        // Each subtitle entry is cast to HashMap and converted with hashStrStrToJson.
        for (Object hashMapObj : subtitles) {
            HashMap map = (HashMap) hashMapObj;
            subtitlesArray.put(hashStrStrToJson(map));
        }

        JSONObjectPutJSONArray(streamLoadedEvent, "subtitles", subtitlesArray);

        // Set the array of cue points
        dumpCuePointList(mCuePointList);
        JSONArray cuePointsArray = new JSONArray();

        // Cue points come from the cache, so a list cached earlier is reused even if the SDK has
        // since reported different points.
        for (Object cuePointObj : mCuePointList) {
            CuePoint cp = (CuePoint) cuePointObj;
            JSONObject cuePointAsJSon = getCuePointJSONObject(cp);
            cuePointsArray.put(cuePointAsJSon);
        }

        JSONObjectPutJSONArray(streamLoadedEvent, "cuePoints", cuePointsArray);

        // Only the two header keys from newSDKEvent means nothing else was added, but the event is
        // still sent.
        if (streamLoadedEvent.length() <= 2)
            voLog.w(TAG, "No metadata was received.");

        logAndSendSDKEvent(streamLoadedEvent);

        return true;
    }

    // Methods of VOOSMPTrackingAdaptorBase

    @Override
    public boolean isSDKAvailable() {
        boolean res = isIMADAISDKAvailable();
        return res;
    }

    @Override
    public boolean initializeJavaSDK() {
        // Only posts msgInit. The true result comes back before setup has run on the main thread
        // and does not show whether setup succeeded.
        init();
        return true;
    }

    @Override
    public boolean unInitializeJavaSDK() {
        // Returns true whether unInit tore everything down at once or only posted the message.
        unInit();
        return true;
    }

    @Override
    public void handleMessageOnMainThread(Message msg) {

        // Dispatch is by msg.what, and ids that match none of the four branches are ignored.
        if (msgInit == msg.what) {
            initInt();
            return;
        }

        if (msgUnInit == msg.what) {
            unInitInt();
            return;
        }

        if (msgSendID3 == msg.what) {
            sendID3Int(msg.obj);
            return;
        }

        if (msgSetAdUiContainer == msg.what) {
            voLog.i(TAG, "msgSetAdUiContainer");
            setAdUiContainerInt();
            return;
        }
    }

    // init posts a message; initInt then runs on the main thread.

    public void init() {
        voLog.i(TAG, "msgInit");
        // The handler does not read the object passed here for msgInit.
        sendMessageToMainThread(msgInit, 0, 0, this);
    }

    public void callSendID3(String id3) {
        voLog.i(TAG, "msgSendID3");
        // The ID3 string travels as msg.obj and is type-checked in sendID3Int.
        sendMessageToMainThread(msgSendID3, 0, 0, id3);
    }

    /**
     * Steps run in a fixed order. A null context aborts at once and leaves mIsInitialized false.
     * The callback list must exist before the player can receive callbacks. The display container
     * must exist before the request is built. Both listeners are registered before requestStream,
     * so load and error results reach this object.
     */
    public void initInt() {

        // Get the context used to set up the IMA SDK.
        mContext = getContextParam("context");

        if (mContext == null) {
            voLog.e(TAG, "context is null");
            return;
        }

        // Read on every initInt call, so a new session can switch between live and VOD.
        mIsLive = getBooleanParam("isLive", false);

        voLog.i(TAG, "[IMADAI: calling ImaSdkFactory.getInstance()]");
        mSdkFactory = ImaSdkFactory.getInstance();

        mPlayerCallbacks = new ArrayList();

        createAdsLoader();

        voLog.i(TAG, "[IMADAI: calling mSdkFactory.createStreamDisplayContainer()]");
        mDisplayContainer = mSdkFactory.createStreamDisplayContainer();

        voLog.i(TAG, "[IMADAI: calling mAdsLoader.addAdErrorListener()]");
        // The same object also listens to the stream manager later, so loader errors and stream
        // errors share one onAdError path.
        mAdsLoader.addAdErrorListener(this);

        voLog.i(TAG, "[IMADAI: calling mAdsLoader.addAdsLoadedListener()]");
        mAdsLoader.addAdsLoadedListener(this);

        StreamRequest request = buildStreamRequest();

        voLog.i(TAG, "[IMADAI: calling mAdsLoader.requestStream()]");
        mAdsLoader.requestStream(request);

        mIsInitialized = true;
    }

    public void unInit() {
        // If we are already in the UI thread, uninitialize now.
        final Looper currLooper = Looper.myLooper();
        // On the main thread, teardown happens at once and in this call. On any other thread it is
        // posted, and unInit returns before teardown has run.
        if (currLooper == Looper.getMainLooper()) {
            unInitInt();
            return;
        }

        voLog.i(TAG, "msgUnInit");
        sendMessageToMainThread(msgUnInit, 0, 0, this);
    }

    /**
     * Every step is null-checked, so a second call, or a call made before init, skips the SDK
     * calls and only resets the fields. Detaching the player from the display container stops the
     * SDK from calling back into this adaptor.
     */
    public void unInitInt() {
        if (mAdsLoader != null) {
            voLog.i(TAG, "[IMADAI: calling mAdsLoader.contentComplete()]");
            mAdsLoader.contentComplete();

            mAdsLoader = null;
        }

        if (mStreamManager != null) {
            voLog.i(TAG, "[IMADAI: calling mStreamManager.destroy()]");
            mStreamManager.destroy();
            mStreamManager = null;
        }

        if (mDisplayContainer != null) {
            voLog.i(TAG, "[IMADAI: calling mDisplayContainer.setVideoStreamPlayer(null)]");
            mDisplayContainer.setVideoStreamPlayer(null);
            mDisplayContainer = null;
        }

        mPlayerCallbacks = null;
        mCuePointList = null;

        mSdkFactory = null;

        mIsInitialized = false;
    }

    /**
     * Returns null when "uiElements" is unset or is not a Set. The cast checks only the Set type,
     * not the type of its elements.
     */
    public Set getUiElementsFromParam() {

        boolean isSet = isParamSet("uiElements");

        if (!isSet)
            return null;

        Set uiElements = null;

        try {
            uiElements = (Set) getParam("uiElements");
        } catch (ClassCastException e) {
            voLog.e(TAG, "Type of uiElements is not Set<UiElement>");
        }

        return uiElements;
    }

    /**
     * A missing parameter only produces a warning, and a non-ViewGroup value is logged. A valid
     * container is stored but applied only once mDisplayContainer exists. Running again through
     * msgSetAdUiContainer lets the app change the container after init.
     */
    private void setAdUiContainerInt() {

        Object objAdUiContainer = getParam("adUiContainer", null);

        if (objAdUiContainer == null) {
            voLog.w(TAG, "adUiContainer is null");

        } else {
            try {
                mAdUiContainer = (ViewGroup) objAdUiContainer;

                if (mDisplayContainer != null) {
                    voLog.i(TAG, "[IMADAI: calling mDisplayContainer.setAdContainer(" +
                            mAdUiContainer + ")]");
                    mDisplayContainer.setAdContainer(mAdUiContainer);
                }

            } catch (ClassCastException e) {
                voLog.e(TAG, "adUiContainer is not a ViewGroup: " + objAdUiContainer);
            }
        }
    }

    /**
     * Posts the change so that setAdUiContainerInt touches the views on the main thread.
     */
    public void setAdUiContainer() {
        voLog.i(TAG, "setAdUiContainer");
        sendMessageToMainThread(msgSetAdUiContainer, 0, 0, this);
    }

    @Override
    public VOOSMPAdType.VO_OSMP_AD_RETURN_CODE execSDKAction(String strAction) {

        // "setAdUiContainer" is the only supported action. ERR_NONE means the change was posted,
        // not that it was applied; any other string returns ERR_UNKNOWN.
        if (strAction.equals("setAdUiContainer")) {
            setAdUiContainer();
            return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        }

        voLog.e(TAG, "Unknown action '" + strAction + "'");
        return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN;
    }



    // Listener methods called by the IMA SDK

    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent are) {
        voLog.i(TAG, "[IMADAI: AdsManagerLoadedEvent: " + are.toString() + "]");

        // The stream manager comes only from this event. Both listeners are added before init is
        // called on it.
        mStreamManager = are.getStreamManager();

        mStreamManager.addAdErrorListener(this);
        mStreamManager.addAdEventListener(this);

        Set uiElements = getUiElementsFromParam();

        // With a "uiElements" Set, the manager is initialized with rendering settings limited to
        // those elements; otherwise it uses plain init().
        if (uiElements != null) {
            AdsRenderingSettings adsRenderingSettings = mSdkFactory
                    .createAdsRenderingSettings();
            adsRenderingSettings.setUiElements(uiElements);
            voLog.i(TAG, "[IMADAI: calling mStreamManager.init(settings)]");
            mStreamManager.init(adsRenderingSettings);
        } else {
            voLog.i(TAG, "[IMADAI: calling mStreamManager.init()]");
            mStreamManager.init();
        }
    }

    /**
     * Every event is first forwarded to the ad manager, whatever its type. The event object is
     * registered under a unique name, "extraObj#0" for the first event, "extraObj#1" for the next,
     * and so on. The JSON carries only that name, and the parameter is cleared as soon as the
     * native call returns, so the receiver can reach the object only during that call.
     */
    @Override
    public void onAdEvent(AdEvent event) {

        AdEvent.AdEventType adEventType = event.getType();

        JSONObject sdkEvent = newSDKEvent("IMADAI", "onAdEvent");

        // Call setSDKParam with the object, and pass only the key (extra obj
        // param name) via the sdkEvent JSON object.

        final String objName = "extraObj#" + mExtraObjCnt++;
        final VOOSMPAdType.VO_OSMP_SDK_ID id = VOOSMPAdType.VO_OSMP_SDK_ID.VO_OSMP_SDK_IMADAI;

        // Register the object with the ad manager
        getAdMgr().setSDKParam(id, objName, event);

        // JSONize the name of the object
        JSONObjectPutString(sdkEvent, "extraObjParName", objName);

        logAndSendSDKEvent(sdkEvent);

        // Clear the object
        getAdMgr().setSDKParam(id, objName, null);

        voLog.i(TAG,
                "[IMADAI: START onAdEvent (type: " + event.getType() + "): "
                        + event.toString() + "]");

        // The ad progress info is read only for logging.
        if (mStreamManager != null) {

            AdProgressInfo adProgressInfo = mStreamManager
                    .getAdProgressInfo();

            if (adProgressInfo == null) {
                voLog.i(TAG,
                        "[IMADAI: mStreamManager.getAdProgressInfo() returned null]");
            } else {
                voLog.i(TAG,
                        "[IMADAI: mStreamManager.getAdProgressInfo(): "
                                + "currentTime: "
                                + adProgressInfo.getCurrentTime()
                                + ", duration: "
                                + adProgressInfo.getDuration()

                                + ", adPosition: "
                                + adProgressInfo.getAdPosition()
                                + ", totalAds: "
                                + adProgressInfo.getTotalAds()

                                + ", adBreakDuration: "
                                + adProgressInfo.getAdBreakDuration()

                                + " ]");
            }
        }

        switch (adEventType) {
            // skipAfterInMS is 5000 for a skippable ad and -1 otherwise. The native ad details are
            // sent only when isLive() is false.
            case STARTED:
                Map adData = event.getAdData();

                if (adData == null)
                    voLog.i(TAG, "event.getAdData() returned null");
                else
                    dumpLabels("event.getAdData():", adData);

                Ad ad = event.getAd();

                String adId = ad.getAdId();
                String creativeId = ad.getCreativeId();
                boolean skippable = ad.isSkippable();
                int skipAfterInMS = skippable ? 5000 : -1;
                String adTitle = ad.getTitle();
                AdPodInfo adPodInfo = ad.getAdPodInfo();
                voLog.i(TAG, "AdPodInfo: " + adPodInfo);
                int position = adPodInfo.getAdPosition();
                int quartile = adPodInfo.getPodIndex();

                voLog.i(TAG,
                        "AdId: " + adId + ", CreativeId: " + creativeId
                                + ", skippable: " + skippable + ", title: "
                                + adTitle + ", podinfo.getAdPosition(): "
                                + position + ", podinfo.getPodIndex(): "
                                + quartile);

                if (!isLive()) {
                    nativeSetAdDetails(getNativeContext(),
                            quartile,
                            position,
                            skippable,
                            skipAfterInMS,
                            adId,
                            creativeId,
                            adTitle);
                }

                break;
            // New cue points are always logged, but they fill the cache only when it is still
            // empty.
            case CUEPOINTS_CHANGED: {
                if (mStreamManager != null) {
                    voLog.i(TAG, "[IMADAI: calling mStreamManager.getCuePoints()]");
                    List cuePointList = mStreamManager.getCuePoints();

                    if (cuePointList == null)
                        voLog.i(TAG, "[IMADAI: mStreamManager.getCuePoints() == null]");
                    else {
                        dumpCuePointList(cuePointList);
                        if (mCuePointList == null)
                            mCuePointList = cuePointList;
                    }
                }
            }
            break;
            // A click is reported to the app as a click-through notification with null arguments.
            case CLICKED: {
                // Forward the click to the app
                getAdMgr().onAppNotify(VOOSMPAdType.VO_OSMP_APP_NOTIFICATION_ID.VO_OSMP_APP_NOTIFICATION_CLICK_THROUGH,
                        null, null);
            }
            default:
                break;
        }

        voLog.i(TAG, "[IMADAI: END onAdEvent (type: " + event.getType() + ")]");
    }

    // Called by the IMA SDK when an ad error occurs.

    public void onAdError(AdErrorEvent adErrorEvent) {
        AdError adError = adErrorEvent.getError();
        voLog.i(TAG, "[IMADAI: got AdErrorEvent: " + adError.toString() + "]");

        JSONObject sdkEvent = newSDKEvent("IMADAI", "onAdError");

        JSONObjectPutString(sdkEvent, "adErrorType", String.valueOf(adError.getErrorType()));
        JSONObjectPutString(sdkEvent, "adErrorCodeName", String.valueOf(adError.getErrorCode().name()));
        JSONObjectPutInteger(sdkEvent, "adErrorCodeNumber", adError.getErrorCodeNumber());
        JSONObjectPutString(sdkEvent, "adErrorMessage", adError.getMessage());

        logAndSendSDKEvent(sdkEvent);
    }

    /**
     * A cue point that starts at 30.0 and ends at 45.5 gives startTime 30000.0 and endTime
     * 45500.0, kept as doubles.
     */
    public JSONObject getCuePointJSONObject(CuePoint cp) {
        // Convert values from seconds to milliseconds
        final double mult = 1000;

        final double startTime = cp.getStartTime() * mult;
        final double endTime = cp.getEndTime() * mult;
        final boolean isPlayed = cp.isPlayed();

        JSONObject res = new JSONObject();

        JSONObjectPutDouble(res, "startTime", startTime);
        JSONObjectPutDouble(res, "endTime", endTime);
        JSONObjectPutBoolean(res, "isPlayed", isPlayed);

        return res;
    }

    /**
     * Returns the same object as getCuePointJSONObject, serialized to a string.
     */
    public String getCuePointJSONStr(CuePoint cp) {
        JSONObject res = getCuePointJSONObject(cp);
        return res.toString();
    }

} // end class VOOSMPIMADAITrackingAdaptor
