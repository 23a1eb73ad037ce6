/*
 * Connects the player's ad and content state to Adobe video heartbeat tracking.
 * setAdobeHBTrackingDataWithHashMap reads the stream and ad-call URLs from a Parcel, applies a
 * nested settings map, then builds the video-player, analytics and heartbeat plugins and the
 * Heartbeat that holds them. The track* methods and the metadata hand-off use those plugin fields,
 * so that setup has to run first. The public getters each take the ads-manager lock and turn the
 * current period into an Adobe info object, converting millisecond values to seconds. The Adobe
 * Mobile Config class is reached only through reflection, and execSDKAction maps "onPause" and
 * "onResume" to its lifecycle calls.
 */
package com.telvinex.OSMPAdMgr;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import com.adobe.primetime.core.ICallback;
import com.adobe.primetime.va.Heartbeat;
import com.adobe.primetime.va.HeartbeatConfig;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPlugin;
import com.adobe.primetime.va.plugins.aa.AdobeAnalyticsPluginConfig;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPlugin;
import com.adobe.primetime.va.plugins.ah.AdobeHeartbeatPluginConfig;
import com.adobe.primetime.va.plugins.videoplayer.AdBreakInfo;
import com.adobe.primetime.va.plugins.videoplayer.AdInfo;
import com.adobe.primetime.va.plugins.videoplayer.ChapterInfo;
import com.adobe.primetime.va.plugins.videoplayer.QoSInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoInfo;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPlugin;
import com.adobe.primetime.va.plugins.videoplayer.VideoPlayerPluginConfig;
import com.telvinex.AppPlayerCommonFeatures.voLog;

import app.util.Utils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Handle heartbeats API calls
 */
public class VOOSMPAdobeHBTrackingController extends VOOSMPTrackingAdaptorBase {

    /** Current module TAG for voLog */
    public final static String TAG = "@@@VOOSMPAdobeHBTrackingController";
    /**
     * Log tag for setup, getter and track messages, while TAG is used for lifecycle and reflection
     * errors.
     */
    public final static String HB_TRACK_TAG = "HBTEST";

    /**
     * Looked up by name in setContext; the class field below stays null until that lookup
     * succeeds, and pause and resume do nothing while it is null.
     */
    public static final String mAdobeMobileConfigClassName = "com.adobe.mobile.Config";
    public Class mAdobeMobileConfigClass = null;
    //Heartbeats variables
    public Heartbeat _heartbeat = null;
    /**
     * Set by setAdobeHBTrackingDataWithHashMap; each setup call replaces all three plugins and the
     * Heartbeat with new objects.
     */
    public VideoPlayerPlugin _playerPlugin = null;
    public AdobeAnalyticsPlugin _aaPlugin = null;
    public AdobeHeartbeatPlugin _ahPlugin = null;
    /**
     * Built once by initVideoInfo and then reused; getVideoInfo refreshes only streamType and
     * playhead on later calls.
     */
    public VideoInfo _videoInfo = null;
    /**
     * Replaced by a new object on each getter call; the field keeps the last one returned.
     */
    public AdBreakInfo _adBreakInfo = null;
    public AdInfo _adInfo = null;
    public ChapterInfo _chapterInfo = null;
    public QoSInfo _qosInfo = null;

    /**
     * Stored as the same map object found under the matching top-level key, not a copy; stays null
     * if that key was absent or its value was not a HashMap.
     */
    public HashMap _videoMetadata;
    public HashMap _adMetadata;
    public HashMap _chapterMetadata;

    /**
     * Set by setContext; pauseAction and resumeAction return early while it is null, and
     * resumeAction passes it as the Activity argument.
     */
    public Object _playerContext = null;
    /**
     * Read from the Parcel during setup; setVideoId falls back to these when no video id was
     * configured.
     */
    public String _streamUrl = null;
    public String _adCallUrl = null;
    /**
     * Filled from the "configuration" map by setConfiguration.
     */
    public String _playerName = null;
    public String _videoId = null;
    public String _videoName = null;


    //Heartbeats config variables
    public String _trackingServer = "heartbeats.omtrdc.net";
    /**
     * Defaults that setConfiguration may overwrite; the plugin configs take these values at setup
     * time, so changes made after setup do not reach the plugins.
     */
    public String _publisher = "examplepublisher";
    public String _channel = "Example News";
    public String _ovp = "Native Android Player";
    public String _sdk = "1.5.1.0";

    //Heartbeats vars
    public static final String CONFIGSTR = "configuration";
    /**
     * Keys looked up inside the "configuration" map; matching is exact and case-sensitive, and
     * unknown keys are ignored.
     */
    public static final String PLAYERNAMESTR = "playerName";
    public static final String VIDEOIDSTR = "videoID";
    public static final String VIDEONAMESTR = "videoName";
    /**
     * Top-level key whose value is the player context; it is handled before any HashMap cast
     * because it is not a map.
     */
    public static final String CONTEXT = "context";
    public static final String TRACKINGSERVERSTR = "trackingServer";
    public static final String PUBLISHERSTR = "publisher";
    public static final String CHANNELSTR = "channel";
    public static final String OVPSTR = "ovp";
    public static final String SDKSTR = "sdk";

    /**
     * Top-level keys whose values must be HashMaps; they are stored and handed to the analytics
     * plugin at video load, ad start and chapter start.
     */
    public static final String VIDEOMETASTR = "videoMetaData";
    public static final String ADMETASTR = "adMetaData";
    public static final String CHAPTERMETASTR = "chapterMetaData";

    public String GetTagString() {
        return TAG;
    }

    private String GetHBTrackTag() {
        return HB_TRACK_TAG;
    }


    /**
     * Reads the log setting anew on each call; setup calls it once per plugin config and once for
     * the Heartbeat config, logging the result each time.
     */
    private boolean isDebug() {
        boolean debug = voLog.enablePrintLog();
        voLog.i(GetTagString(), Utils.concatPair("Heartbeats debug is ", debug ? "on" : "off"));
        return debug;
    }

    /**
     * Has an effect only on the first call, so later changes to the name, id or duration are not
     * picked up. The stream URLs must already be read, because setVideoId may fall back to them.
     * The "live" type and zero playhead are replaced by getVideoInfo right after this returns.
     */
    private void initVideoInfo() {
        voLog.i(GetTagString(), "start initVideoInfo");
        if (_videoInfo == null) {
            _videoInfo = new VideoInfo();
            setVideoId();
            setVideoName();
            _videoInfo.playerName = _playerName;
            // Duration is in milliseconds; for example 90000 becomes 90.0 seconds.
            _videoInfo.length = getContentDuration() / 1000.0;
            _videoInfo.streamType = "live";
            _videoInfo.playhead = 0;
        }
        voLog.i(GetTagString(), "end initVideoInfo");
    }

    /**
     * Calls the static, argument-free pauseCollectingLifecycleData through reflection, so invoke
     * gets a null target. The context is not passed, but it still has to be set. Every failure is
     * only logged.
     */
    private void pauseAction () {
        String methodName = "pauseCollectingLifecycleData";

        if (_playerContext == null) {
            voLog.e(TAG, "Player context is not set");

            return;
        }
        if (mAdobeMobileConfigClass != null) {
            try {
                java.lang.reflect.Method configMethod = mAdobeMobileConfigClass.getMethod(methodName);
                configMethod.invoke(null);
            } catch (NoSuchMethodException nsme) {

                voLog.e(TAG, String.format("Cannot get Method %s", methodName));
            } catch (java.lang.reflect.InvocationTargetException ite) {

                voLog.e(TAG, String.format("Invoke %s fails", methodName));
            } catch (IllegalAccessException iae) {

                voLog.e(TAG, String.format("Access %s fails", methodName));
            }
        }
    }

    /**
     * Calls the static collectLifecycleData through reflection with the stored context. Nothing
     * happens if no context was set or the Config class was not found.
     */
    private void resumeAction () {
        String methodName = "collectLifecycleData";

        if (_playerContext == null) {
            voLog.e(TAG, "Player context is not set");

            return;
        }
        if (mAdobeMobileConfigClass != null) {
            try {
                // collectLifecycleData takes an Activity, so a context that is not an Activity
                // makes the invoke fail; that failure is logged.
                java.lang.reflect.Method configMethod = mAdobeMobileConfigClass.getMethod(methodName, Activity.class);
                configMethod.invoke(null, _playerContext);
            } catch (NoSuchMethodException nsme) {

                voLog.e(TAG, String.format("Cannot get Method %s", methodName));
            } catch (java.lang.reflect.InvocationTargetException ite) {

                voLog.e(TAG, String.format("Invoke %s fails", methodName));
            } catch (IllegalAccessException iae) {

                voLog.e(TAG, String.format("Access %s fails", methodName));
            } catch (IllegalArgumentException iare) {

                voLog.e(TAG, String.format("Invoke %s fails", methodName));
            }
        }
    }

    /**
     * Pass the configuration via parcel and put data into a hashmap
     * @param stream Parcel data stream
     */
    private void setAdobeHBTrackingData(final Parcel stream) {
        setAdobeHBTrackingDataWithHashMap(stream, getParams());
    }

    /**
     * Pass the configuration with hashmap and set up the heartbeat plugins
     * @param stream Parcel data stream
     * @param params configuration hashmap
     */
    private void setAdobeHBTrackingDataWithHashMap(final Parcel stream, HashMap params) {
        voLog.i(GetHBTrackTag(), "start setAdobeHBTrackingData");

        // Rewinds the parcel so that the reads start at the first string wherever the writer left
        // the position. The writer must put the stream URL first and the ad-call URL second.
        stream.setDataPosition(0);

        _streamUrl = stream.readString();
        _adCallUrl = stream.readString();

        // Must come before the plugins are built, because their configs read _channel,
        // _trackingServer, _publisher, _ovp and _sdk.
        setConfigurationMetaData(params);

        ArrayList plugins = new ArrayList<>();

        // The delegate is given this controller.
        _playerPlugin =
                new VideoPlayerPlugin(new VOOSMPVideoPlayerPluginDelegate(this));
        VideoPlayerPluginConfig vpConfig = new VideoPlayerPluginConfig();
        vpConfig.debugLogging = isDebug();
        _playerPlugin.configure(vpConfig);
        plugins.add(_playerPlugin);

        _aaPlugin = new AdobeAnalyticsPlugin(new VOOSMPAdobeAnalyticsPluginDelegate());
        AdobeAnalyticsPluginConfig aaConfig = new AdobeAnalyticsPluginConfig();
        aaConfig.channel = _channel;
        aaConfig.debugLogging = isDebug();
        _aaPlugin.configure(aaConfig);
        plugins.add(_aaPlugin);

        _ahPlugin =
                new AdobeHeartbeatPlugin(new VOOSMPAdobeHeartbeatPluginDelegate());
        // Tracking server and publisher go into the constructor, while ovp, sdk and debug logging
        // are set as fields afterwards.
        AdobeHeartbeatPluginConfig ahConfig = new AdobeHeartbeatPluginConfig(_trackingServer, _publisher);
        ahConfig.ovp = _ovp;
        ahConfig.sdk = _sdk;
        ahConfig.debugLogging = isDebug();
        _ahPlugin.configure(ahConfig);
        plugins.add(_ahPlugin);

        // One Heartbeat drives all three plugins from the list, in the order they were added.
        _heartbeat = new Heartbeat(new VOOSMPHeartbeatDelegate(), plugins);
        HeartbeatConfig heartbeatConfig = new HeartbeatConfig();
        heartbeatConfig.debugLogging = isDebug();
        _heartbeat.configure(heartbeatConfig);

        voLog.i(GetHBTrackTag(), "end setAdobeHBTrackingData");
    }

    /**
     * Copies recognised entries into the string fields using toString, so a non-string value such
     * as the Integer 7 under "videoID" becomes "7". Entries with a null key or null value are
     * skipped, and the old value or default is kept.
     */
    private void setConfiguration(HashMap params) {

        if (params == null) {
            return;
        }

        Set set = params.entrySet();
        Iterator i = set.iterator();

        while(i != null && i.hasNext())
        {
            HashMap.Entry entry = (HashMap.Entry)i.next();
            Object value = entry.getValue();
            Object key = entry.getKey();

            if (null == key || null == value) {
                continue;
            }

            try {
                String keyStr = key.toString();
                String valueStr = value.toString();

                if(0 == keyStr.compareTo(PLAYERNAMESTR)) {
                    _playerName = valueStr;
                } else if (0 == keyStr.compareTo(VIDEOIDSTR)) {
                    _videoId = valueStr;
                } else if(0 == keyStr.compareTo(VIDEONAMESTR)) {
                    _videoName = valueStr;
                } else if(0 == keyStr.compareTo(TRACKINGSERVERSTR)) {
                    _trackingServer = valueStr;
                } else if(0 == keyStr.compareTo(PUBLISHERSTR)) {
                    _publisher = valueStr;
                } else if(0 == keyStr.compareTo(CHANNELSTR)) {
                    _channel = valueStr;
                } else if(0 == keyStr.compareTo(OVPSTR)) {
                    _ovp = valueStr;
                } else if(0 == keyStr.compareTo(SDKSTR)) {
                    _sdk = valueStr;
                }
            } catch (ClassCastException e) {
                voLog.i(GetTagString(), "Type of key or value is not correct");
            }
        }
    }

    /**
     * Splits the top-level map: "context" goes to setContext, "configuration" to setConfiguration,
     * and the three metadata keys to their fields. HashMap order is unspecified, so no entry can
     * rely on another being processed first.
     */
    @SuppressWarnings("unchecked")
    private void setConfigurationMetaData(HashMap params) {

        if (params == null) {
            return;
        }

        Set set = params.entrySet();
        Iterator i = set.iterator();

        while(i != null && i.hasNext())
        {
            HashMap.Entry entry = (HashMap.Entry)i.next();
            Object value = entry.getValue();
            String keyStr = (String) entry.getKey();

            if (null == keyStr || null == value ) {
                continue;
            }

            // Skips the cast below, which would fail for a non-map context.
            if(0 == keyStr.compareTo(CONTEXT)) {
                setContext(value);

                continue;
            }

            try {
                voLog.i(GetTagString(), "setConfigurationMetaData key: " + keyStr);
                // The cast runs before the key is checked, so any non-map value under a key other
                // than "context" is logged and skipped, even an unknown one.
                HashMap valueStr = (HashMap) value;

                if(0 == keyStr.compareTo(CONFIGSTR)) {
                    setConfiguration(valueStr);
                } else if (0 == keyStr.compareTo(VIDEOMETASTR)) {
                    _videoMetadata = valueStr;
                } else if (0 == keyStr.compareTo(ADMETASTR)) {
                    _adMetadata = valueStr;
                } else if (0 == keyStr.compareTo(CHAPTERMETASTR)) {
                    _chapterMetadata = valueStr;
                }
            } catch (ClassCastException e) {

                voLog.i(GetTagString(), "Type of key or value is not correct");
            }
        }
    }

    /**
     * Stores the context before the reflective call, so pause and resume see a context even when
     * the Config class cannot be found. It then loads the class and calls its static
     * setContext(Context). If the lookup fails, the class field keeps its earlier value, which is
     * null at first.
     */
    private void setContext (Object context) {
        String methodName = "setContext";

        if (context == null) {
            voLog.e(TAG, "Player context is null");
            return;
        }
        _playerContext = context;
        try {
            mAdobeMobileConfigClass = Class.forName(mAdobeMobileConfigClassName);
            java.lang.reflect.Method configMethod = mAdobeMobileConfigClass.getMethod(methodName, Context.class);

            configMethod.invoke(null, _playerContext);
        } catch (ClassNotFoundException e) {
            voLog.e(TAG, String.format("Could not find class %s",mAdobeMobileConfigClassName));
        } catch (NoSuchMethodException nsme) {
            voLog.e(TAG, String.format("Cannot get Method %s",methodName));
        } catch (java.lang.reflect.InvocationTargetException ite) {
            voLog.e(TAG, String.format("Invoke %s fails",methodName));
        } catch (IllegalAccessException iae) {
            voLog.e(TAG, String.format("Access %s fails",methodName));
        }
    }


    /**
     * Chooses the id in order: configured video id, then stream URL, then ad-call URL. For
     * example, with no configured id and both URLs set, the stream URL is used. If all three are
     * null, the id is left as it was.
     */
    private void setVideoId() {

        if (_videoId != null) {
            _videoInfo.id = _videoId;
            voLog.i(GetTagString(), Utils.newBuilderWithString("Configuration video id is taken: ").append(_videoId).toString());
        } else if (_streamUrl != null) {
            _videoInfo.id = _streamUrl;
            voLog.i(GetTagString(), Utils.newBuilderWithString("Content url is taken: ").append(_streamUrl).toString());
        } else if (_adCallUrl != null) {
            _videoInfo.id = _adCallUrl;
            voLog.i(GetTagString(), Utils.newBuilderWithString("Ad url is taken: ").append(_adCallUrl).toString());
        } else {
            voLog.i(GetTagString(), "Video Id is not available");
        }
    }

    private void setVideoName() {
        _videoInfo.name = _videoName;
    }

    /**
     * Reports "live" or "vod" from isLive, replacing the "live" placeholder set in initVideoInfo.
     */
    private String getCurrStreamType() {

        if (isLive()) {
            return "live";
        } else {
            return "vod";
        }
    }

    /**
     * Builds a new break info under the ads-manager lock, and the finally block releases the lock
     * on every return or exception. During an ad, the name is the ad title. During content, the
     * name stays unset and the position is the break index plus one; for example, index 2 becomes
     * position 3.
     */
    public AdBreakInfo getAdBreakInfo() {
        try {
            voLog.i(GetHBTrackTag(), "start getAdBreakInfo");
            lockAdsMgr();

            _adBreakInfo = new AdBreakInfo();
            _adBreakInfo.playerName = _playerName;
            _adBreakInfo.position = getCurrAdBreakIdx();

            boolean isAd = false;
            isAd = currPeriodIsAd();
            if (isAd) {
                _adBreakInfo.name = getCurrAdTitle();
            } else {
                _adBreakInfo.position++;
            }

            voLog.i(GetHBTrackTag(), "getAdBreakInfo: position = " + _adBreakInfo.position + " _adBreakInfo.name = " + (isAd ? _adBreakInfo.name:"N/A (Content)"));

            return _adBreakInfo;

        } finally {
            unlockAdsMgr();
            voLog.i(GetHBTrackTag(), "end getAdBreakInfo");
        }
    }

    /**
     * Returns null during content. During an ad, an empty id or title becomes "N/A", and the
     * duration is converted from milliseconds, so 15000 becomes 15.0 seconds.
     */
    public AdInfo getAdInfo() {
        try {
            voLog.i(GetHBTrackTag(), "start getAdInfo");
            lockAdsMgr();

            if (currPeriodIsAd()) {
                _adInfo = new AdInfo();
                _adInfo.id = getCurrAdID();
                if (_adInfo.id.isEmpty()) {
                    _adInfo.id = "N/A";
                }
                _adInfo.length = getCurrAdDuration() / 1000.0;
                _adInfo.position = getCurrAdPosInPod();
                _adInfo.name = getCurrAdTitle();
                if (_adInfo.name.isEmpty()) {
                    _adInfo.name = "N/A";
                }
                voLog.i(GetHBTrackTag(), "getAdInfo: length = " + _adInfo.length + " position = " + _adInfo.position + " period title = " + _adInfo.name);

                return _adInfo;
            } else {

                return null;
            }
        } finally {
            unlockAdsMgr();
            voLog.i(GetHBTrackTag(), "end getAdInfo");
        }
    }

    /**
     * Returns null while an ad is playing. Otherwise the length and start time are converted from
     * milliseconds; for example, a start of 300000 becomes 300.0 seconds.
     */
    public ChapterInfo getChapterInfo() {
        try {
            voLog.i(GetHBTrackTag(), "start getChapterInfo");
            lockAdsMgr();

            if (!currPeriodIsAd()) {
                _chapterInfo = new ChapterInfo();
                _chapterInfo.length = getCurrContentPeriodDuration() / 1000.0;
                _chapterInfo.position = getCurrPartNumber();
                _chapterInfo.startTime = getCurrContentPeriodStartPos() / 1000.0;
                voLog.i(GetHBTrackTag(), "getChapterInfo: length = " + _chapterInfo.length + " position = " + _chapterInfo.position + " startTime = " + _chapterInfo.startTime);

                return _chapterInfo;
            } else {

                return null;
            }
        } finally {
            unlockAdsMgr();
            voLog.i(GetHBTrackTag(), "end getChapterInfo");
        }
    }

    /**
     * Always returns null, so no quality-of-service values are reported.
     */
    public QoSInfo getQosInfo() {
        voLog.i(GetHBTrackTag(), "getQosInfo");

        return null;
    }

    /**
     * Runs initVideoInfo under the lock, so the first call also builds the object. The playhead
     * uses the content position only, so 12345 ms becomes 12.345. The log also shows the
     * ad-or-content position for comparison.
     */
    public VideoInfo getVideoInfo() {

        try {
            voLog.i(GetHBTrackTag(), "start getVideoInfo");
            lockAdsMgr();

            initVideoInfo();
            _videoInfo.streamType = getCurrStreamType();
            _videoInfo.playhead = getCurrContentPos() / 1000.0;

            voLog.i(GetHBTrackTag(), "getVideoInfo: streamType = " + _videoInfo.streamType + " playerName = " + _videoInfo.playerName + " getPlayingTime = " + getCurrAdOrContentPos() + " playhead = " + _videoInfo.playhead + " id = " + _videoInfo.id);

            return _videoInfo;
        } finally {
            unlockAdsMgr();
            voLog.i(GetHBTrackTag(), "end getVideoInfo");
        }
    }

    /**
     * Matches "onPause" and "onResume" exactly and case-sensitively. Both return ERR_NONE even
     * when the reflective call failed, since those failures are only logged. Null, empty and any
     * other action return ERR_UNKNOWN.
     */
    @Override
    public VOOSMPAdType.VO_OSMP_AD_RETURN_CODE execSDKAction(String type) {

        if (type == null || type.isEmpty()) {
            voLog.e(TAG, "Action is null or empty");
        } else if (0 == type.compareTo("onPause")) {
            pauseAction();

            return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        } else if (0 == type.compareTo("onResume")) {
            resumeAction();

            return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_NONE;
        } else {

            voLog.e(TAG, Utils.concatTriple("Unknown action '", type, "'"));
        }

        return VOOSMPAdType.VO_OSMP_AD_RETURN_CODE.VO_OSMP_AD_ERR_UNKNOWN;
    }

    //trackEvent

   

    private void trackVideoUnload() {
        String methodName = "trackVideoUnload()";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        // Uses the player plugin created during setup.
        _playerPlugin.trackVideoUnload();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }

    private void trackVideoLoad() {
        String methodName = "trackVideoLoad()";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        // The video metadata goes to the analytics plugin before the load is tracked, so the load
        // carries it; if the metadata is null, it is passed as null.
        _aaPlugin.setVideoMetadata(_videoMetadata);
        _playerPlugin.trackVideoLoad();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }
    private void trackAdStart() {
        String methodName = "trackAdStart";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        // The ad metadata is set before the ad start is tracked.
        _aaPlugin.setAdMetadata(_adMetadata);
        _playerPlugin.trackAdStart();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }

    private void trackAdComplete() {
        String methodName = "trackAdComplete";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackAdComplete();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }
    private void trackChapterStart() {
        String methodName = "trackChapterStart";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        // The chapter metadata is set before the chapter start is tracked.
        _aaPlugin.setChapterMetadata(_chapterMetadata);
        _playerPlugin.trackChapterStart();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }

    private void trackChapterComplete() {
        String methodName = "trackChapterComplete";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackChapterComplete();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }

    private void trackPlay() {
        String methodName = "trackPlay";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackPlay();


        voLog.i(GetHBTrackTag(), "end " + methodName);
    }
    private void trackPause() {
        String methodName = "trackPause";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackPause();


        voLog.i(GetHBTrackTag(), "end " + methodName);
    }
    private void trackComplete() {
        // trackComplete takes a callback, and this one does nothing and returns null.
        ICallback callback = new ICallback() {
            @Override
            public Object call(Object data) {

                return null;
            }
        };
        String methodName = "trackComplete";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackComplete(callback);


        voLog.i(GetHBTrackTag(), "end " + methodName);
    }
    private void trackSeekStart() {
        String methodName = "trackSeekStart";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackSeekStart();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }

    private void trackSeekComplete() {
        String methodName = "trackSeekComplete";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackSeekComplete();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }

    private void trackBufferStart() {
        String methodName = "trackBufferStart";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackBufferStart();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }

    private void trackBufferComplete() {
        String methodName = "trackBufferComplete";

        voLog.i(GetHBTrackTag(), "start " + methodName);

        _playerPlugin.trackBufferComplete();

        voLog.i(GetHBTrackTag(), "end " + methodName);
    }
}
