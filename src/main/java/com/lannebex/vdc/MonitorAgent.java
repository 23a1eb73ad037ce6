package com.lannebex.vdc;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.CsrGenerator;
import app.monitor.DeviceBinder;
import app.monitor.EventDatabase;
import app.monitor.EventDispatcher;
import app.monitor.EventLogger;
import app.monitor.EventSender;
import app.monitor.Foreground;
import app.monitor.HeadsetStatusReporter;
import app.monitor.Heartbeat;
import app.monitor.MetadataManager;
import app.monitor.MonitorEvents;
import app.monitor.MonitorValidator;
import app.monitor.PlaybackErrorHandler;
import app.monitor.PlaybackMonitor;
import app.monitor.PlaybackTracker;
import app.monitor.PrefsStore;
import app.monitor.UrlValidator;
import app.monitor.CachedEventSender;
import app.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/**
 * The entry point to the Data Collector APIs supported by the Data Collector / Monitor Agent.
 * <p>
 * To access the Data Collector running in this process, use {@code MonitorAgent.getInstance() } to get the shared instance.
 */

public final class MonitorAgent implements Monitor {

    /**
     * The holder class defers building the singleton until the first getInstance call. Class
     * initialisation makes that creation happen once across threads.
     */
    public static final class InstanceHolder {
        public static final MonitorAgent instance = new MonitorAgent();
    }
    public static MonitorAgent getInstance() {
        return InstanceHolder.instance;
    }


    /**
     * Special parameter keys.
     */
    public static final String EXTERNAL_CHANNEL_REF = "external_channel_ref";
    public static final String EXTERNAL_PROGRAMME_REF = "external_programme_ref";

    private MonitorAgent() {
        super();

    }
    public static int bindDeviceStatus;
    public static String storeFilePath = "";
    public Context context;
    public String generatedUid;
    public Thread.UncaughtExceptionHandler defaultExceptionHandler;
    public ConfigStore settings = new ConfigStore();
    public final Object bindLock = new Object();
    public Set<Integer> streamHandles = new TreeSet<>();
    public HashMap<Integer, PlaybackMonitor> streamsByHandle = new HashMap<>();
    public PlaybackMonitor defaultStream = null; // alternative default instance

    public MonitorLogin loginManager = new MonitorLogin(this);
    public DeviceBinder registration = new DeviceBinder(this);
    /**
     * context is still null when this field initialiser runs. init supplies the real context later
     * through setContext.
     */
    public Profile profile = new Profile(context, settings);
    public Heartbeat monitorHelper = new Heartbeat(context, settings);

    /**
     * Decrypts the given token with the stored private key and binds the device to the given guid.
     *
     * @param guid device guid
     * @param jwtToken encrypted auth token
     * @return true if the device was bound
     */
    public boolean SetGuid(String guid, String jwtToken) {
        // Only a failure returns false here. On success the result of bindDevice is returned from
        // inside the branch.
        boolean bound = false;
        if (guid != null && jwtToken != null) {
            // The registration state is checked, but the method continues either way and moves the
            // state to BIND_DEVICE_INIT_IN_PROGRESS.
            if (DeviceBinder.bindStatus.code < DeviceBinder.BindStatus.REGISTRATION_SUCCESS.code) {
                Utils.newBuilder("Invalid State . Please call registration api first").append(DeviceBinder.bindStatus).toString();
            }
            DeviceBinder.bindStatus = DeviceBinder.BindStatus.BIND_DEVICE_INIT_IN_PROGRESS;
            try {
                StoreFile storeFile = new StoreFile(storeFilePath);
                StringBuilder privateKey = new StringBuilder("");
                // The order is: read the private key, decrypt the token, store the guid, store the
                // decrypted token, then bind. The first step that fails is logged, and the state
                // ends as BIND_DEVICE_FAILED.
                if (storeFile.readField("privKey", privateKey) == StoreFile.StoreFileErrorCode.Success) {
                    StringBuilder authToken = new StringBuilder();
                    if (RSACipherUtils.decryptWithPrivateKey(jwtToken, privateKey.toString(), authToken) != RSAErrorCode.OK) {
                        Log.e("n", "Failed to decrypt authToken");
                    } else if (storeFile.writeField("guid", guid) != StoreFile.StoreFileErrorCode.Success) {
                        Log.e("n", "failed to store guid in store file");
                    } else {
                        if (storeFile.writeField("token", authToken.toString()) == StoreFile.StoreFileErrorCode.Success) {
                            return registration.bindDevice(guid, authToken.toString());
                        }
                        Log.e("n", "failed to store encrypted authToken in store file");
                    }
                } else {
                    Log.e("n", "failed to read private key from the store file");
                }
                DeviceBinder.bindStatus = DeviceBinder.BindStatus.BIND_DEVICE_FAILED;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("n", "Invalid guid or jwt token");
        }
        return bound;
    }

    /**
     * Checks the bluetooth headset state and hands the result to the monitor helper.
     */
    public void reportHeadsetStatus(Context context, boolean reportNow) {
        HeadsetUtils.isHeadsetBluetoothOn(context, new HeadsetStatusReporter(monitorHelper, context, reportNow));
    }

    @Override
    @Deprecated
    public MonitorAgent.Status applicationLogPoint(int code1, int code2, int code3) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{
                Utils.concatStringInt("code1:", code1),
                Utils.concatStringInt("code2:", code2),
                Utils.concatStringInt("code3:", code3)});

        // Application log points are not tied to a stream. They use the default event parameters
        // and are sent even when no stream exists.
        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context,
                settings, 21, new long[]{ code1, code2, code3 },
                defaultEventParams()));

        return MonitorAgent.Status.OK;
    }

    @Override
    public MonitorAgent.Status applicationStatus(AreaType areaType, AppStatus appStatus, int code) {
        return applicationStatus(areaType, appStatus, code, 0L);
    }

    @Override
    public MonitorAgent.Status applicationStatus(AreaType areaType, AppStatus appStatus, int code, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{
                "areaType:" + areaType,
                "appStatus:" + appStatus,
                Utils.concatStringInt("reportCode:", code)});

        // Invalid area and status combinations are logged and rejected before any event is built.
        if (!MonitorValidator.validateAreaStatus(areaType, appStatus, code)) {
            EventLogger.logWrongParams(EventLogger.callerMethodName(),
                    "areaType:" + areaType, "appStatus:" + appStatus, Utils.concatStringInt("reportCode:", code));
            return MonitorAgent.Status.ERROR;
        }

        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNowWithOffset(context, settings,
                24, new long[]{ areaType.getValue(), appStatus.getValue(), code },
                defaultEventParams(), offset));

        return MonitorAgent.Status.OK;
    }

    /**
     * Informs the library that content is ready to be played back.
     *
     * @param expiryDate expiry time for this content in seconds
     *      (0 = expiry date unknown) representing elapsed seconds since January 1, 1970
     *      UTC.
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status contentReadyToPlay(long expiryDate) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("expiryTimeSecs:", expiryDate)});

        PlaybackMonitor sessionInstance = getStream(-1);
        // The overloads without an offset pass 0 as the offset.
        return sessionInstance != null ? sessionInstance.reportContentReady(expiryDate, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Informs the library that content is ready to be played back.
     *
     * @param expiryDate expiry time for this content in seconds
     *      (0 = expiry date unknown) representing elapsed seconds since January 1, 1970
     *      UTC.
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status contentReadyToPlay(long expiryDate, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("expiryTimeSecs:", expiryDate), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportContentReady(expiryDate, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Informs the library that content is ready to be played back.
     *
     * @param streamHandle unique stream handle
     * @param expiryDate expiry time for this content in seconds
     *      (0 = expiry date unknown) representing elapsed seconds since January 1, 1970
     *      UTC.
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status contentReadyToPlayWithStreamHandle(int streamHandle, long expiryDate) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("expiryTimeSecs:", expiryDate)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportContentReady(expiryDate, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Informs the library that content is ready to be played back.
     *
     * @param streamHandle unique stream handle
     * @param expiryDate expiry time for this content in seconds
     *      (0 = expiry date unknown) representing elapsed seconds since January 1, 1970
     *      UTC.
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status contentReadyToPlayWithStreamHandle(int streamHandle, long expiryDate, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("expiryTimeSecs:", expiryDate), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportContentReady(expiryDate, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to report that all media content was successfully
     * processed by the renderer or playback device.
     *
     * @return MonitorAgent.Status indicator
     */
    @Override
    public Status dataLoadComplete() {
        EventLogger.logInfo(context, settings, EventLogger.callerMethodName());

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportDataComplete(0L) : Status.ERROR;
    }

    /**
     * Called by the client to report that all media content was successfully
     * processed by the renderer or playback device.
     *
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public Status dataLoadComplete(long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportDataComplete(offset) : Status.ERROR;
    }

    /**
     * Called by the client to report that all media content was successfully
     * processed by the renderer or playback device.
     *
     * @param streamHandle unique stream handle
     * @return MonitorAgent.Status indicator
     */
    @Override
    public Status dataLoadCompleteWithStreamHandle(int streamHandle) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportDataComplete(0L) : Status.ERROR;
    }

    /**
     * Called by the client to report that all media content was successfully
     * processed by the renderer or playback device.
     *
     * @param streamHandle unique stream handle
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public Status dataLoadCompleteWithStreamHandle(int streamHandle, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportDataComplete(offset) : Status.ERROR;
    }

    /**
     * Called by the client to report an error during media content processing.
     *
     * @param errorType DATA LOAD error type defined in {@link LoadErrorType}
     * @param reason the reason for the error
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadError(LoadErrorType errorType, long reason) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"type:" + errorType, Utils.concatStringLong("reason:", reason)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportLoadError(errorType, reason, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to report an error during media content processing.
     *
     * @param errorType DATA LOAD error type defined in {@link LoadErrorType}
     * @param reason the reason for the error
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadError(LoadErrorType errorType, long reason, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"type:" + errorType, Utils.concatStringLong("reason:", reason), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportLoadError(errorType, reason, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to report an error during media content processing.
     *
     * @param streamHandle unique stream handle
     * @param errorType DATA LOAD error type defined in {@link LoadErrorType}
     * @param reason the reason for the error
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadErrorWithStreamHandle(int streamHandle, LoadErrorType errorType, long reason) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), "type:" + errorType, Utils.concatStringLong("reason:", reason)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportLoadError(errorType, reason, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to report an error during media content processing.
     *
     * @param streamHandle unique stream handle
     * @param errorType DATA LOAD error type defined in {@link LoadErrorType}
     * @param reason the reason for the error
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadErrorWithStreamHandle(int streamHandle, LoadErrorType errorType, long reason, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), "type:" + errorType, Utils.concatStringLong("reason:", reason), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportLoadError(errorType, reason, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the server from which the media was requested for gateway server
     * and supplied for streaming server.
     *
     * @param gateway Name of the server from where the resource is requested
     * @param streaming Name of the server to which the resource is provided
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadServer(String gateway, String streaming) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatPair("gateway:", gateway), Utils.concatPair("streaming:", streaming)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportRange(gateway, streaming, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the server from which the media was requested for gateway server
     * and supplied for streaming server.
     *
     * @param gateway Name of the server from where the resource is requested
     * @param streaming Name of the server to which the resource is provided
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadServer(String gateway, String streaming, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatPair("gateway:", gateway), Utils.concatPair("streaming:", streaming), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportRange(gateway, streaming, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the server from which the media was requested for gateway server
     * and supplied for streaming server.
     *
     * @param streamHandle unique stream handle
     * @param gateway Name of the server from where the resource is requested
     * @param streaming Name of the server to which the resource is provided
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadServerWithStreamHandle(int streamHandle, String gateway, String streaming) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatPair("gateway:", gateway), Utils.concatPair("streaming:", streaming)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportRange(gateway, streaming, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the server from which the media was requested for gateway server
     * and supplied for streaming server.
     *
     * @param streamHandle unique stream handle
     * @param gateway Name of the server from where the resource is requested
     * @param streaming Name of the server to which the resource is provided
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadServerWithStreamHandle(int streamHandle, String gateway, String streaming, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatPair("gateway:", gateway), Utils.concatPair("streaming:", streaming), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportRange(gateway, streaming, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the decision to request data.
     *
     * @param identifiedType type of the identifier
     * @param identifier content identifier
     * @param mediaType media type
     * @param recordingId recording identifier
     * @param playbackAttributes generic attributes
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadStarting(IdentifiedType identifiedType, String identifier, MediaType mediaType, String recordingId, Map playbackAttributes) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "mediaType:" + mediaType, Utils.concatPair("recordingId:", recordingId), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(playbackAttributes)) + "]"});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportSourceLoaded(identifiedType, identifier, mediaType, recordingId, playbackAttributes, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the decision to request data.
     *
     * @param identifiedType type of the identifier
     * @param identifier content identifier
     * @param mediaType media type
     * @param recordingId recording identifier
     * @param playbackAttributes generic attributes
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadStarting(IdentifiedType identifiedType, String identifier, MediaType mediaType, String recordingId, Map playbackAttributes, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "mediaType:" + mediaType, Utils.concatPair("recordingId:", recordingId), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(playbackAttributes)) + "]", Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportSourceLoaded(identifiedType, identifier, mediaType, recordingId, playbackAttributes, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the decision to request data.
     *
     * @param identifiedType type of the identifier
     * @param identifier content identifier
     * @param streamHandle unique stream handle
     * @param mediaType media type
     * @param recordingId recording identifier
     * @param playbackAttributes generic attributes
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadStartingWithStreamHandle(IdentifiedType identifiedType, String identifier, int streamHandle, MediaType mediaType, String recordingId, Map playbackAttributes) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), Utils.concatStringInt("streamHandle:", streamHandle), "mediaType:" + mediaType, Utils.concatPair("recordingId:", recordingId), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(playbackAttributes)) + "]"});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportSourceLoaded(identifiedType, identifier, mediaType, recordingId, playbackAttributes, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Reports the decision to request data.
     *
     * @param identifiedType type of the identifier
     * @param identifier content identifier
     * @param streamHandle unique stream handle
     * @param mediaType media type
     * @param recordingId recording identifier
     * @param playbackAttributes generic attributes
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status dataLoadStartingWithStreamHandle(IdentifiedType identifiedType, String identifier, int streamHandle, MediaType mediaType, String recordingId, Map playbackAttributes, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), Utils.concatStringInt("streamHandle:", streamHandle), "mediaType:" + mediaType, Utils.concatPair("recordingId:", recordingId), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(playbackAttributes)) + "]", Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportSourceLoaded(identifiedType, identifier, mediaType, recordingId, playbackAttributes, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to convey a direct event to the monitor.
     *
     * @param eventCode valid event code recognized by the service
     * @param data0 event specific data value
     * @param data1 event specific data value
     * @param data2 event specific data value
     * @param data3 event specific data value
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status directEvent(int eventCode, long data0, long data1, long data2, long data3) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("code:", eventCode), Utils.concatStringLong("data0:", data0), Utils.concatStringLong("data1:", data1), Utils.concatStringLong("data2:", data2), Utils.concatStringLong("data3:", data3)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportError(eventCode, data0, data1, data2, data3, null, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to convey a direct event to the monitor.
     *
     * @param eventCode valid event code recognized by the service
     * @param data0 event specific data value
     * @param data1 event specific data value
     * @param data2 event specific data value
     * @param data3 event specific data value
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status directEvent(int eventCode, long data0, long data1, long data2, long data3, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("code:", eventCode), Utils.concatStringLong("data0:", data0), Utils.concatStringLong("data1:", data1), Utils.concatStringLong("data2:", data2), Utils.concatStringLong("data3:", data3), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportError(eventCode, data0, data1, data2, data3, null, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to convey a direct event to the monitor.
     *
     * @param eventCode valid event code recognized by the service
     * @param data0 event specific data value
     * @param data1 event specific data value
     * @param data2 event specific data value
     * @param data3 event specific data value
     * @param severity severity of the event
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status directEvent(int eventCode, long data0, long data1, long data2, long data3, Severity severity) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("code:", eventCode), Utils.concatStringLong("data0:", data0), Utils.concatStringLong("data1:", data1), Utils.concatStringLong("data2:", data2), Utils.concatStringLong("data3:", data3), "severity:" + severity});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportError(eventCode, data0, data1, data2, data3, severity, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to convey a direct event to the monitor.
     *
     * @param eventCode valid event code recognized by the service
     * @param data0 event specific data value
     * @param data1 event specific data value
     * @param data2 event specific data value
     * @param data3 event specific data value
     * @param severity severity of the event
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status directEvent(int eventCode, long data0, long data1, long data2, long data3, Severity severity, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("code:", eventCode), Utils.concatStringLong("data0:", data0), Utils.concatStringLong("data1:", data1), Utils.concatStringLong("data2:", data2), Utils.concatStringLong("data3:", data3), "severity:" + severity, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(-1);
        return sessionInstance != null ? sessionInstance.reportError(eventCode, data0, data1, data2, data3, severity, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to convey a direct event to the monitor.
     *
     * @param streamHandle unique stream handle
     * @param eventCode valid event code recognized by the service
     * @param data0 event specific data value
     * @param data1 event specific data value
     * @param data2 event specific data value
     * @param data3 event specific data value
     * @param severity severity of the event
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status directEventWithStreamHandle(int streamHandle, int eventCode, long data0, long data1, long data2, long data3, Severity severity) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringInt("code:", eventCode), Utils.concatStringLong("data0:", data0), Utils.concatStringLong("data1:", data1), Utils.concatStringLong("data2:", data2), Utils.concatStringLong("data3:", data3), "severity:" + severity});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportError(eventCode, data0, data1, data2, data3, severity, 0L) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to convey a direct event to the monitor.
     *
     * @param streamHandle unique stream handle
     * @param eventCode valid event code recognized by the service
     * @param data0 event specific data value
     * @param data1 event specific data value
     * @param data2 event specific data value
     * @param data3 event specific data value
     * @param severity severity of the event
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status directEventWithStreamHandle(int streamHandle, int eventCode, long data0, long data1, long data2, long data3, Severity severity, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringInt("code:", eventCode), Utils.concatStringLong("data0:", data0), Utils.concatStringLong("data1:", data1), Utils.concatStringLong("data2:", data2), Utils.concatStringLong("data3:", data3), "severity:" + severity, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor sessionInstance = getStream(streamHandle);
        return sessionInstance != null ? sessionInstance.reportError(eventCode, data0, data1, data2, data3, severity, offset) : MonitorAgent.Status.ERROR;
    }

    /**
     * Called by the client to encrypt a clear key identifier.
     *
     * @param clearText text to be encrypted
     * @return encoded text, an empty string if the input is empty or the encryption failed,
     * or null if no stream is available
     */
    @Override
    public String encode(String clearText) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatPair("input:", clearText)});

        PlaybackMonitor sessionInstance = getStream(-1);
        // The encode result has three cases: null when no stream is available, "" for empty input
        // or a failed encryption, and the encoded text otherwise.
        if (sessionInstance != null) {
            boolean empty = TextUtils.isEmpty(clearText);
            String encoded = "";
            if (!empty) {
                // The key and IV are read from the stream's session config on every call, so a
                // config change takes effect on the next encode.
                byte[] key = AESCryptoUtils.hexStringToByteArray(sessionInstance.sessionConfig.getValue("encrypt_key"));
                byte[] iv = AESCryptoUtils.hexStringToByteArray(sessionInstance.sessionConfig.getValue("encrypt_iv"));
                try {
                    encoded = new AESCryptoUtils(key, iv).encode(clearText);
                } catch (Exception e) {
                    Log.e("c0", "Error constructing AESCryptoUtils");
                }
                // The clear text and its encoded form are logged together for each non-empty
                // input.
                EventLogger.logInfo(sessionInstance.context, sessionInstance.sessionConfig, "encode",
                        new String[]{Utils.concatPair("input=", clearText), Utils.concatPair("encoded_string=", encoded)});
            }
            return encoded;
        }
        return null;
    }

    /**
     * Clears the sent metadata map of every stream, so that the same metadata
     * is sent again after a new login.
     */
    public void cleanAllStreamsSentMetadataMap() {
        for (Map.Entry<Integer, PlaybackMonitor> m : streamsByHandle.entrySet()) {
            PlaybackMonitor streamInstance = m.getValue();
            if (streamInstance != null)
                streamInstance.metadataState.sentMetadata.clear();
        }
        if (defaultStream != null)
            defaultStream.metadataState.sentMetadata.clear();
    }

    /**
     * Called when the client completes the data load process.
     *
     * @param deliveryType Delivery type defined in {@link DeliveryType}.
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataComplete(DeliveryType deliveryType) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"method:" + deliveryType});

        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            EventSender dataSender = session.dataState;
            // A null deliveryType is sent as 0.
            long method = deliveryType != null ? deliveryType.getValue() : 0L;
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(dataSender.context, dataSender.session.sessionConfig, 142,
                    new long[]{method, 0L, dataSender.getUrlId()}, dataSender.session.getStateParams()));
            // The data-loading flag is cleared even though the event is only dispatched. There is
            // no wait for delivery.
            dataSender.session.active = false;
            return Status.OK;
        }
        return Status.ERROR;
    }

    /**
     * Called when the client detects an unrecoverable error when loading the
     * video.
     *
     * @param errorCode error code
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataError(int errorCode) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("code:", errorCode)});

        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            EventSender dataSender = session.dataState;
            PlaybackMonitor stream = dataSender.session;
            // While the stream is in error, the data error event is suppressed, but the call still
            // returns OK.
            if (!stream.playbackState.inError) {
                EventLogger.logInfo(dataSender.context, stream.sessionConfig, "Event add: data_error", new String[]{Utils.concatStringInt("reason=", errorCode)});
                EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(dataSender.context, dataSender.session.sessionConfig, 145,
                        new long[]{errorCode, 0L, dataSender.getUrlId()}, dataSender.session.getStateParams()));
            }
            return Status.OK;
        }
        return Status.ERROR;
    }

    /**
     * The client should call this method when the download of media content is started.
     *
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataLoadStarting() {
        EventLogger.logInfo(context, settings, EventLogger.callerMethodName());

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.dataState.sendStartEvent(session.playbackState.sourceUrl, session.playbackState.deliveryType, 0L) : Status.ERROR;
    }

    /**
     * The client should call this method when the download of media content is started.
     *
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataLoadStarting(long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.dataState.sendStartEvent(session.playbackState.sourceUrl, session.playbackState.deliveryType, offset) : Status.ERROR;
    }


    /**
     * Called by the client to report a buffer overrun event.
     *
     * @param deliveryType Delivery type defined in {@link DeliveryType}.
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataOverrun(DeliveryType deliveryType) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"method:" + deliveryType});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.dataState.sendDeliveryEvent(deliveryType, 0L) : Status.ERROR;
    }

    /**
     * Called by the client to report a buffer overrun event.
     *
     * @param deliveryType Delivery type defined in {@link DeliveryType}
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataOverrun(DeliveryType deliveryType, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"method:" + deliveryType, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.dataState.sendDeliveryEvent(deliveryType, offset) : Status.ERROR;
    }

    /**
     * Called by the client to report that data processing has started.
     *
     * @param url URL that identifies the content being processed.
     * @param deliveryType Delivery type defined in {@link DeliveryType}
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataStarting(String url, DeliveryType deliveryType) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatPair("url:", url), "method:" + deliveryType});
        EventLogger.logInfo(context, settings, "Event add: data_starting", new String[]{Utils.concatPair("url=", url), "method=" + deliveryType});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.dataState.sendStartEvent(url, deliveryType, 0L) : Status.ERROR;
    }

    /**
     * Called by the client to report a DATA_UNDERRUN event.
     *
     * @param deliveryType Delivery type defined in {@link DeliveryType}.
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataUnderrun(DeliveryType deliveryType) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"method:" + deliveryType});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.dataState.sendUnderrunEvent(deliveryType, 0L) : Status.ERROR;
    }

    /**
     * Called by the client to report a DATA_UNDERRUN event.
     *
     * @param deliveryType Delivery type defined in {@link DeliveryType}
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status dataUnderrun(DeliveryType deliveryType, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"method:" + deliveryType, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.dataState.sendUnderrunEvent(deliveryType, offset) : Status.ERROR;
    }

    /**
     * Called by the client to free the stream handle for use with the agent in the future.
     *
     * @param streamHandle unique stream handle
     */
    @Override
    public void freeStreamHandle(int streamHandle) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle)});

        // An unknown handle skips the reset but is still released from streamHandles below.
        // Freeing the same handle twice is therefore harmless.
        if (streamsByHandle.containsKey(streamHandle)) {

            PlaybackMonitor sessionInstance = streamsByHandle.get(streamHandle);

            PlaybackTracker playbackTracker = sessionInstance.playbackState;
            playbackTracker.mediaType = MediaType.UNKNOWN;
            playbackTracker.startCause = StartCause.UNKNOWN;
            playbackTracker.streamType = StreamType.AUDIO;
            playbackTracker.sourceOffset = -2L;
            playbackTracker.sourceName = "UNKNOWN";
            playbackTracker.identifiedType = IdentifiedType.UNKNOWN;
            playbackTracker.sourceUrl = "UNKNOWN";
            playbackTracker.deliveryType = DeliveryType.UNKNOWN;
            playbackTracker.baseTime = 0L;
            playbackTracker.lastMediaTime = -1L;
            playbackTracker.startOffsetMs = 0L;
            playbackTracker.playbackSpeed = 1.0f;
            playbackTracker.lastSampleTime = 0L;
            playbackTracker.replayTime = 0L;
            playbackTracker.stallStartTime = 0L;
            playbackTracker.pauseCount = 0L;
            playbackTracker.languageCodes = new long[]{0L, 0L};

            playbackTracker.started = false;
            playbackTracker.playing = false;
            playbackTracker.seeking = false;
            playbackTracker.audioStalled = false;
            playbackTracker.videoStalled = false;
            playbackTracker.settling = false;
            playbackTracker.bufferingStarted = false;
            playbackTracker.maxPlayTime = 0L;
            playbackTracker.lastPosition = 0L;
            playbackTracker.lastProgressTime = 0L;
            playbackTracker.positionOffset = 0L;
            playbackTracker.observedBitrate = 0;

            playbackTracker.audioRate = new Rate();
            playbackTracker.observedAudioRate = new Rate();
            playbackTracker.indicatedVideoRate = new Rate();
            playbackTracker.observedVideoRate = new Rate();
            playbackTracker.nominalRate = new Rate();
            playbackTracker.observedNominalRate = new Rate();

            playbackTracker.referenceCode = null;
            playbackTracker.recordingId = null;
            playbackTracker.started = false;
            // setActive(false) runs before the pending settle callback is removed. Anything it
            // triggers sees the stream already marked as not started and not playing.
            playbackTracker.setActive(false);
            playbackTracker.inError = false;
            // The settle task is removed from the handler so that it cannot fire later against a
            // stream whose state has just been cleared.
            PlaybackTracker.SettleTask timeoutTask = playbackTracker.settleTask;
            if (timeoutTask != null) {
                playbackTracker.settleHandler.removeCallbacks(timeoutTask);
            }
            playbackTracker.inError = false;

            PlaybackErrorHandler errorHandler = sessionInstance.errorState;
            errorHandler.lastStartMillis = 0L;
            errorHandler.errorTotal = 0L;
            errorHandler.cancelSlowStart();
            errorHandler.slowStartTimer = null;
            errorHandler.slowStarting = false;
            errorHandler.lastEventTime = 0L;
            errorHandler.errorCount = 0;
            errorHandler.audioErrorCount = 0;
            errorHandler.videoErrorCount = 0;
            errorHandler.frameCount = 0;
            errorHandler.stallCount = 0;
            errorHandler.lastPosition = 0L;

            // Only the replay task reference is nulled after cancelling. The exit and runtime task
            // references stay set, but their callbacks are cancelled.
            PlaybackErrorHandler.RetryErrorTask replayTask = errorHandler.retryTask;
            if (replayTask != null) {
                errorHandler.cancelCallback(replayTask);
                errorHandler.retryTask = null;
            }

            PlaybackErrorHandler.ExitErrorTask exitTask = errorHandler.exitTask;
            if (exitTask != null) {
                errorHandler.cancelCallback(exitTask);
            }

            PlaybackErrorHandler.ContinueErrorTask runtimeTask = errorHandler.continueTask;
            if (runtimeTask != null) {
                errorHandler.cancelCallback(runtimeTask);
            }
            errorHandler.recovering = false;
            errorHandler.startTime = 0L;

            MetadataManager metadataManager = sessionInstance.metadataState;
            metadataManager.pendingMetadata.clear();
            metadataManager.sentFlags.clear();
            metadataManager.sentMetadata.clear();

            sessionInstance.dataState.lastUrl = null;

            sessionInstance.requestTimeMs = 0L;

            // The map entry is removed only after all the resets above. getStream can still see
            // the stream while it is being reset, but never a half-removed one.
            streamsByHandle.remove(Integer.valueOf(streamHandle));
        }

        // Releasing the handle makes it the lowest free number again, so the next
        // allocateStreamHandle call can hand it out.
        releaseStreamHandle(Integer.valueOf(streamHandle));

    }

    /**
     * Initializes the SDK with the calling {@link Application} instance
     *
     * @param application running application instance which invokes SDK init
     */
    @Override
    public void init(Application application) {

        if (application != null) {
            context = application;
            loginManager.setContext(application);
            registration.context = application;
            // Only the login manager, registration and profile receive the context here.
            // monitorHelper keeps the context it was given at field initialisation.
            profile.setContext(application);
            // Get default exception handler
            if (null == defaultExceptionHandler)
                defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            // storeFilePath is static and set only here. StoreFile users such as SetGuid and
            // readIuid read from an empty path until init has run with a non-null application.
            storeFilePath = context.getFilesDir().getAbsolutePath();
            StoreFile objStoreFile = new StoreFile(storeFilePath);
            objStoreFile.createStore();
            StringBuilder str = new StringBuilder();
            StoreFile.StoreFileErrorCode ret = objStoreFile.readPrivacyKey(str);

            // When no key is stored yet, legacy mode is switched on and the key is written. Later
            // inits compare the stored value with the same Base64 encoding, so legacy mode stays
            // on only while the stored key equals the built-in one.
            if(StoreFile.StoreFileErrorCode.Success!=ret)
            {
                // No key stored yet: enable legacy mode and store the key
                DynamicConfiguration.legacyVrtServerFlag = true;
                ret = objStoreFile.writeField("key",Base64.encodeToString((AESCryptoUtils.getKey().getBytes()),Base64.NO_WRAP));
                if(StoreFile.StoreFileErrorCode.Success != ret)
                    Log.e("MonitorAgent","Error in storing spk in store file" + ret);
            }else{
                DynamicConfiguration.legacyVrtServerFlag = str.toString().equals(Base64.encodeToString((AESCryptoUtils.getKey().getBytes()), Base64.NO_WRAP))? true:false;
            }

            // bindDeviceStatus only records whether a consentLevel field exists in the store file:
            // 1 if it does, 0 otherwise. The value of the field is not checked.
            if(objStoreFile.readField("consentLevel",str)== StoreFile.StoreFileErrorCode.Success)
            {
                bindDeviceStatus = 1;
            }else{
                bindDeviceStatus = 0;
            }

            // Register listener to detect foreground/background change
            Foreground.init(application);

            // Set new uncaught exception handler
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable throwable) {

                    // The crash flag is written with apply() before the previous handler runs.
                    // That handler may end the process.
                    SharedPreferences.Editor editor = PrefsStore.getInstance(application).prefs.edit();
                    editor.putBoolean("finished_with_crash", true);
                    editor.apply();

                    // If no default handler was installed before init, defaultExceptionHandler is
                    // null here.
                    MonitorAgent.this.defaultExceptionHandler.uncaughtException(thread, throwable);
                }
            });

            PrefsStore.getInstance(application).setSendingInProgress(false);

            EventDatabase.init(application);

            MonitorEvents.noop();

            // generatedUid starts as the raw device id. A legacy login without an IUID later
            // overwrites it with an MD5 hash.
            generatedUid = MonitorUtils.getDeviceId(application);

            EventLogger.logInfo(application, settings,EventLogger.callerMethodName());
        } else {
            Log.w("MonitorAgent", "Provided context is null, please init SDK again before use");
        }
    }

    /**
     * Login using the given attributes.
     *
     * @param parameters values for configuration parameters
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status login(Map parameters) {

        String[] paramArr;
        if(parameters != null && !parameters.isEmpty())
        {
            paramArr = new String[parameters.size()];

            int keyCount=0;
            // Every key must be a LoginAttribute. Any other key type throws ClassCastException
            // here, before anything is logged or reset.
            for (Object objParam : parameters.entrySet())
            {
                Map.Entry pair = (Map.Entry) objParam;
                String paramString = String.format("%s:%s",((LoginAttribute) pair.getKey()).name(),pair.getValue());
                paramArr[keyCount] = paramString;
                ++keyCount;
            }
        }
        else
        {
            paramArr = new String[0];
        }

        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(),paramArr);

        Boolean encode_user_id = false;
        Boolean debug_mode = false;
        String iuid = null;
        String subscriber_id = null;
        String player_type = null;
        String player_version = null;
        String app_version = null;
        String user_id = null;
        String gdpr_consent = null;

        String app_id = null;
        String user_type = null;
        long gd_operator_code = 0L;
        // Reset streams' sent metadata map
        cleanAllStreamsSentMetadataMap();
        settings.initFields();

        if(parameters != null)
        {
            // Both flags are parsed from the value's text. Only "true", in any case, yields true.
            // Anything else, including a missing key, yields false.
            encode_user_id = parameters.containsKey(LoginAttribute.ENCODE_USER_ID) ? Boolean.parseBoolean(""+parameters.get(LoginAttribute.ENCODE_USER_ID)) : false;
            settings.enabled = encode_user_id;
            debug_mode = parameters.containsKey(LoginAttribute.ENCODE_SUBSCRIBER_ID) ? Boolean.parseBoolean(""+parameters.get(LoginAttribute.ENCODE_SUBSCRIBER_ID)) : false;
            settings.debugMode = debug_mode;
            if(parameters.containsKey(LoginAttribute.SUBSCRIBER_ID))
            {
                subscriber_id = parameters.get(LoginAttribute.SUBSCRIBER_ID)!=null ? "" + parameters.get(LoginAttribute.SUBSCRIBER_ID) : null;
                // When subscriber-ID encoding is on, settings stores an empty subscriber id. The
                // raw value is still passed to the login manager.
                settings.subscriberId = !settings.debugMode ? subscriber_id : "";
            }
            player_type = parameters.containsKey(LoginAttribute.PLAYER_TYPE) && parameters.get(LoginAttribute.PLAYER_TYPE)!=null ? "" + parameters.get(LoginAttribute.PLAYER_TYPE) : null;
            player_version = parameters.containsKey(LoginAttribute.PLAYER_VERSION) && parameters.get(LoginAttribute.PLAYER_VERSION)!=null ? "" + parameters.get(LoginAttribute.PLAYER_VERSION) : null;
            if(parameters.containsKey(LoginAttribute.APP_VERSION))
            {
                app_version = parameters.get(LoginAttribute.APP_VERSION)!=null ? "" + parameters.get(LoginAttribute.APP_VERSION) : null;
                settings.minorVersion = app_version;
            }
            if(parameters.containsKey(LoginAttribute.GD_OPERATOR_CODE))
            {
                try{
                    // A malformed operator code is logged and left at 0. Login still continues.
                    gd_operator_code = Long.parseLong(String.valueOf(parameters.get(LoginAttribute.GD_OPERATOR_CODE)));
                }
                catch(NumberFormatException e)
                {
                    Log.e("MonitorAgent", "Provided GD_OPERATOR_CODE has wrong format", e);
                }
            }

            // If either the mirimon url or the mirimon server is invalid, log error.
            if(!UrlValidator.isValidUrl(String.valueOf(parameters.get(LoginAttribute.MIRIMON_URL))) || !UrlValidator.isValidUrl(String.valueOf(parameters.get(LoginAttribute.MIRIMON_SERVER)))){
                Log.e("MonitorAgent", "Invalid server url");
                return Status.ERROR;
            }

            // Check for the presence of MIRIMON_URL/MIRIMON_SERVER key and then check for its value as well, if key and values is available then only call setValue method.
            LoginAttribute serverObj = parameters.containsKey(LoginAttribute.MIRIMON_URL) && parameters.get(LoginAttribute.MIRIMON_URL) != null && !TextUtils.isEmpty(String.valueOf(parameters.get(LoginAttribute.MIRIMON_URL)))? LoginAttribute.MIRIMON_URL : parameters.containsKey(LoginAttribute.MIRIMON_SERVER) && parameters.get(LoginAttribute.MIRIMON_SERVER) != null && !TextUtils.isEmpty(String.valueOf(parameters.get(LoginAttribute.MIRIMON_SERVER)))? LoginAttribute.MIRIMON_SERVER : null;
            if(null != serverObj)
            {
                String url = String.valueOf(parameters.get(serverObj));
                settings.setValue("monitor_server", url);
                // The IP is cleared before fetchAndStore, so a previous server's IP is never kept
                // with the new URL.
                settings.setValue("monitor_server_ip", "");
                settings.fetchAndStore("monitor_server", "monitor_server_ip", url);
            }
            // Check for the presence of MDS_SERVER key and then check for its value as well, if key and values is available then only call setValue method.
            if(parameters.containsKey(LoginAttribute.MDS_SERVER) && parameters.get(LoginAttribute.MDS_SERVER) != null && !TextUtils.isEmpty(String.valueOf(parameters.get(LoginAttribute.MDS_SERVER)))){
                settings.setValue("mds_server", String.valueOf(parameters.get(LoginAttribute.MDS_SERVER)));

            }
            if(parameters.containsKey(LoginAttribute.USER_ID))
            {
                user_id = parameters.get(LoginAttribute.USER_ID)!=null ? "" + parameters.get(LoginAttribute.USER_ID) : null;
                // This works like the subscriber id: with encodeUserId set, the stored label is
                // empty while the raw user id still goes to the login manager.
                settings.deviceLabel = !settings.enabled ? user_id : "";
            }

            if(parameters.containsKey(LoginAttribute.APP_ID)){

                app_id = parameters.get(LoginAttribute.APP_ID)!=null ? "" + parameters.get(LoginAttribute.APP_ID) : null;
                settings.status = app_id;
            }else{
                app_id = null;
            }

            // A USER_TYPE or GDPR_CONSENT key that is present with a null value becomes the text
            // "null" rather than null.
            user_type = parameters.containsKey(LoginAttribute.USER_TYPE) ? "" + parameters.get(LoginAttribute.USER_TYPE) : null;

            gdpr_consent = parameters.containsKey(LoginAttribute.GDPR_CONSENT) ? "" + parameters.get(LoginAttribute.GDPR_CONSENT) : null;

            iuid = readIuid();
            // readIuid returns an empty string, never null, when the store has no iuid. Without
            // legacy mode that is a hard ERROR.
            if(iuid.isEmpty())
            {
                // iuid is missing and legacy mode is not enabled, return Error
                if(!DynamicConfiguration.legacyVrtServerFlag)
                {
                    Log.e("MonitorAgent", " No IUID provided");
                    return Status.ERROR;
                }
                // Legacy fallback: hash the provided DEVICE_ID, or else the SDK device ID.
                if(parameters.containsKey(LoginAttribute.DEVICE_ID) && !String.valueOf(parameters.get(LoginAttribute.DEVICE_ID)).isEmpty())
                {
                    try{
                        iuid = AESCryptoUtils.md5Hash(String.valueOf(parameters.get(LoginAttribute.DEVICE_ID)));
                    }catch(Exception e){
                        e.getMessage();
                        return Status.ERROR;
                    }
                }
                else
                {
                    if(String.valueOf(MonitorUtils.getDeviceId(context)).isEmpty())
                    {
                        Log.e("MonitorAgent", " No device ID or IUID provided");
                        return Status.ERROR;
                    }
                    try{
                        iuid = AESCryptoUtils.md5Hash(String.valueOf(MonitorUtils.getDeviceId(context)));
                    }catch(Exception e){
                        e.getMessage();
                        return Status.ERROR;
                    }
                }

                // Store the generated uid.
                generatedUid = iuid;
            }

        }

        String eventTitle = "event login(" + parameters + ')';

        EventLogger.logEvent(context, settings, "Attempting login...");

        // When parameters is null, as in login(), every value passed here is null, false or 0, and
        // no URL check is made.
        loginManager.login(settings, subscriber_id, player_type, player_version, app_version, user_id, encode_user_id, debug_mode, app_id, user_type, gdpr_consent , iuid , gd_operator_code);

        return MonitorAgent.Status.OK;
    }

    @Override
    public MonitorAgent.Status login() {
        return login(null);
    }

    /**
     * Logs out the current login session
     *
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status logout() {

        EventLogger.logInfo( context, settings, EventLogger.callerMethodName());

        MonitorEvents.stopMonitoringService(context);

        LocationService.cancelUpdates(context);

        PrefsStore.getInstance(context).setSendingInProgress(false);

        // Try sending cached events first
        CachedEventSender.sendCachedEvents(context);

        // Cached events are sent before the logout call, and the streams are freed only after it.
        // Logout events can therefore still find their streams.
        loginManager.logout(settings);

        freeAllStreamHandles();
        return MonitorAgent.Status.OK;
    }

    /**
     * @return Generated uid.
     */
    @Override
    public String getGeneratedUid(){
        return generatedUid;
    }

    public MonitorLogin getLoginManager() {
        return loginManager;
    }

    /**
     * Reports the metadata information about the media content.
     *
     * @param url source URL
     * @param referenceCode content identifier
     * @param channel content description
     * @param title title of the video
     * @param episode episode number
     * @param season season number
     * @param category content category
     * @param language language of the selected track
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status metadataDetails(String url, String referenceCode, String channel, String title, String episode, String season, String category, String language) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatPair("url:", url), Utils.concatPair("reference:", referenceCode), Utils.concatPair("description:", channel), Utils.concatPair("title:", title), Utils.concatPair("episode:", episode), Utils.concatPair("season:", season), Utils.concatPair("category:", category), Utils.concatPair("language:", language)});

        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            MetadataManager metadataManager = session.metadataState;
            metadataManager.putPendingMetadata("title", title);
            metadataManager.putPendingMetadata("category", category);
            metadataManager.putPendingMetadata("description", channel);
            metadataManager.putPendingMetadata("season", season);
            metadataManager.putPendingMetadata("episode", episode);
            metadataManager.putPendingMetadata("catalogue_reference", referenceCode);
            metadataManager.putPendingMetadata("language", language);
            metadataManager.sendMetadataUpdate(metadataManager.context);
            return Status.OK;
        }
        return Status.ERROR;
    }

    /**
     * Called by the client to report media dimensions.
     *
     * @param width Width of the video
     * @param height Height of the video
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status metadataDimensions(int width, int height) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("width:", width), Utils.concatStringInt("height:", height)});

        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            MetadataManager metadataManager = session.metadataState;
            metadataManager.putPendingMetadata("width", String.valueOf(width));
            metadataManager.putPendingMetadata("height", String.valueOf(height));
            metadataManager.sendMetadataUpdate(metadataManager.context);
            return Status.OK;
        }
        return Status.ERROR;
    }

    /**
     * The client should call this method to inform the monitor about the duration of the current media.
     *
     * @param duration the media duration in milliseconds
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status metadataDuration(long duration) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", duration)});
        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            MetadataManager metadataManager = session.metadataState;
            metadataManager.putPendingMetadata("run_time", String.valueOf(MonitorUtils.formatRunTime(duration)));
            metadataManager.sendMetadataUpdate(metadataManager.context);
            // The duration is stored raw in milliseconds on the tracker, while run_time is sent in
            // the MonitorUtils format.
            metadataManager.session.playbackState.duration = duration;
            return Status.OK;
        }
        return Status.ERROR;
    }

    /**
     * Called by the client to inform the monitor about a change in the content
     * identifier.
     *
     * @param referenceCode content identifier
     * @param mediaType type of the identifier
     * @param includesAudio if the current identifier contains audio data
     * @param includesVideo if the current identifier contains video data
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status metadataIdentity(String referenceCode, MediaType mediaType, boolean includesAudio, boolean includesVideo) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatPair("referenceCode:", referenceCode), "type:" + mediaType, Utils.concatStringBoolean("audioExpected:", includesAudio), Utils.concatStringBoolean("videoExpected:", includesVideo)});

        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            MetadataManager metadataManager = session.metadataState;
            MonitorAgent.Status status;
            if (!MonitorValidator.validateReferenceType(referenceCode, mediaType)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatPair("referenceCode:", referenceCode), "type:" + mediaType, Utils.concatStringBoolean("audioExpected:", includesAudio), Utils.concatStringBoolean("videoExpected:", includesVideo));
                status = Status.ERROR;
            } else {
                // The metadata is reset before the new identity is set. The URL and recording id
                // are cleared so that values from the previous content are not carried over.
                metadataManager.clearMetadata();
                PlaybackMonitor stream = metadataManager.session;
                PlaybackTracker playbackTracker = stream.playbackState;
                playbackTracker.mediaType = mediaType;
                playbackTracker.sourceUrl = null;
                playbackTracker.referenceCode = referenceCode;
                playbackTracker.recordingId = null;
                EventLogger.logInfo(metadataManager.context, stream.sessionConfig, "metadata_identity (local)",
                        new String[]{Utils.concatPair("referenceCode=", referenceCode),
                        "mediaType=" + metadataManager.session.playbackState.mediaType, Utils.concatStringBoolean("audioExpected=", includesAudio),
                        Utils.concatStringBoolean("videoExpected=", includesVideo)});
                status = Status.OK;
            }
            return status;
        }
        return Status.ERROR;
    }

    /**
     * The client should call this method to initialize the playback progress
     * information at the beginning of playback.
     */
    @Override
    @Deprecated
    public void metadataInitialise( ) {
        EventLogger.logInfo( context, settings, EventLogger.callerMethodName());
        PlaybackMonitor session = getStream(-1);
        // This does nothing when no stream is available.
        if(session != null)
            session.metadataState.clearMetadata();
    }

    /**
     * The client will call this method periodically to inform the monitor of the
     * current playback position.
     *
     * @param playTime the media playback position in milliseconds
     * @param expectedPlayTime the expected playback position in milliseconds
     * @param isPlaying playback is in progress
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status playbackProgress( long playTime, long expectedPlayTime, boolean isPlaying) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", playTime), Utils.concatStringLong("expectedPlayTime:", expectedPlayTime), Utils.concatStringBoolean("isPlaying:", isPlaying)});

        PlaybackMonitor session = getStream(-1);
        // The legacy progress call sends zero for all rate fields. It reuses the tracker's last
        // stream type and observed bitrate.
        return session != null ? session.playbackState.reportProgress( now, playTime, expectedPlayTime, isPlaying, 0L, 0L, 0L, 0L, session.playbackState.streamType, 0L, session.playbackState.observedBitrate, 0L) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has requested playback.
     *
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status playbackStartRequested() {
        long now = System.currentTimeMillis();
        IdentifiedType identifiedType = IdentifiedType.REFERENCE;
        String sourceId = "";
        EventLogger.logInfo( context, settings, EventLogger.callerMethodName());
        PlaybackMonitor session = getStream(-1);
        if(session != null) {
            PlaybackTracker playbackTracker = session.playbackState;
            // The slow-start timer is only armed before the first start. A repeated request on a
            // started stream does not rearm it.
            if (!playbackTracker.started) {
                playbackTracker.session.errorState.startSlowStart();
            }

            return playbackTracker.reportSourceStatus( now,  0L, identifiedType, sourceId, null, null, null);
        }
        else
            return Status.ERROR;
    }

    /**
     * Reports that playback has actually started.
     *
     * @param timeMs position in milliseconds from the start of the playlist
     * @param startCause pass one of the {@link StartCause} values
     * @param width Initial horizontal size of a video. Set to {@literal 0} if unknown
     * @param height Initial vertical size of a video. Set to {@literal 0} if unknown
     * @param language Audio language
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackStarted(long timeMs, StartCause startCause, int width, int height, String language) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), "startCause:" + startCause, Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height), Utils.concatPair("audioLanguage:", language)});
        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            PlaybackTracker playbackTracker = session.playbackState;
            MonitorAgent.Status status;
            // Validation failure leaves all tracker state untouched.
            if (!MonitorValidator.validateStartCause(startCause, width, height)) {
                EventLogger.logWrongParams(EventLogger.callerMethodName(), Utils.concatStringLong("timeMs:", timeMs), "startCause:" + startCause, Utils.concatStringInt("playbackHeight:", height),
                        Utils.concatStringInt("playbackWidth:", width), Utils.concatPair("audioLanguage:", language));
                status = Status.ERROR;
            } else {
                // The language codes are parsed before the events are built, because the first
                // event reads both codes.
                playbackTracker.setActive(true);
                playbackTracker.languageCodes = MonitorUtils.packLanguageCode(language);
                EventLogger.logInfo(playbackTracker.context, playbackTracker.session.sessionConfig, "Event add: playback_started",
                        new String[]{Utils.concatStringLong("time_ms=", timeMs), "start_cause=" + startCause,
                        Utils.concatStringInt("playback_width=", width), Utils.concatStringInt("playback_height=", height),
                        Utils.concatPair("language=", language)});
                playbackTracker.session.errorState.cancelSlowStart();
                // The start delay is measured from the tracker's base time to now. For example, a
                // base time of 1000 and a now of 3500 give 2500 ms.
                long startDelay = now - playbackTracker.baseTime;
                EventDispatcher dispatcher = EventDispatcher.getInstance();
                PlaybackMonitor stream = playbackTracker.session;
                long[] languageData = new long[3];
                languageData[0] = startDelay;
                languageData[1] = playbackTracker.languageCodes[0];
                languageData[2] = playbackTracker.languageCodes[1];
                // Three events share one timestamp, now. The first carries the delay and two
                // language codes, the second the delay and dimensions, and the third depends on
                // the media type.
                dispatcher.dispatch(EventsFactory.createEventAtTime(playbackTracker.context, stream.sessionConfig, 128, now, languageData, stream.getStateParams()));
                EventDispatcher.InstanceHolder.INSTANCE.dispatch(EventsFactory.createEventAtTime(playbackTracker.context, playbackTracker.session.sessionConfig, 127, now,
                        new long[]{startDelay, width, height}, playbackTracker.session.getStateParams()));
                // The start event code depends on the media type
                SendEvent event;
                // The choice follows MediaType ordinal positions, so reordering that enum changes
                // which code is sent. Ordinals 3 and 5 share one code, and all other ordinals
                // share the default code.
                switch (playbackTracker.mediaType.ordinal()) {
                    case 1:
                        event = EventsFactory.createEventAtTime(playbackTracker.context, playbackTracker.session.sessionConfig, 162, now,
                                new long[]{startDelay, 0L, 0L, startCause.getValue()}, playbackTracker.session.getStateParams());
                        break;
                    case 2:
                        event = EventsFactory.createEventAtTime(playbackTracker.context, playbackTracker.session.sessionConfig, 254, now,
                                new long[]{startDelay, 0L, 0L, startCause.getValue()}, playbackTracker.session.getStateParams());
                        break;
                    case 3:
                        event = EventsFactory.createEventAtTime(playbackTracker.context, playbackTracker.session.sessionConfig, 307, now,
                                new long[]{startDelay, 0L, 0L, startCause.getValue()}, playbackTracker.session.getStateParams());
                        break;
                    case 5:
                        event = EventsFactory.createEventAtTime(playbackTracker.context, playbackTracker.session.sessionConfig, 307, now,
                                new long[]{startDelay, 0L, 0L, startCause.getValue()}, playbackTracker.session.getStateParams());
                        break;
                    case 6:
                        event = EventsFactory.createEventAtTime(playbackTracker.context, playbackTracker.session.sessionConfig, 162, now,
                                new long[]{startDelay, 0L, 0L, startCause.getValue()}, playbackTracker.session.getStateParams());
                        break;
                    default:
                        event = EventsFactory.createEventAtTime(playbackTracker.context, playbackTracker.session.sessionConfig, 162, now,
                                new long[]{startDelay, 0L, 0L, startCause.getValue()}, playbackTracker.session.getStateParams());
                        break;
                }
                EventDispatcher.InstanceHolder.INSTANCE.dispatch(event);
                // startReported, playPosition and the times are only set after dispatching. The
                // events are built from the state as it was before this start.
                playbackTracker.started = true;
                playbackTracker.session.errorState.lastStartMillis = 0L;
                playbackTracker.lastMediaTime = timeMs;
                playbackTracker.lastProgressTime = playbackTracker.lastSampleTime = now;
                playbackTracker.pauseCount = 0L;
                playbackTracker.started = true;
                status = Status.OK;
            }
            return status;
        }
        return Status.ERROR;
    }

    /**
     * Generates the CSR used for registration.
     *
     * @param keysize RSA key size
     * @param deviceId device ID, or null/empty to use the SDK device ID
     * @return CSR data, or null on failure
     */
    public JSONObject register(RSAKeyGenUtils.KeySize keysize, String deviceId) {
        JSONObject object = null;
        String message;
        if (RSAKeyGenUtils.KeySize.INVALID != keysize) {
            // An empty or null deviceId falls back to the SDK device id. The REGISTRATION_SUCCESS
            // state is set as soon as generateCsr returns, whatever it returned.
            if (deviceId != null && !deviceId.isEmpty() || !(deviceId = String.valueOf(MonitorUtils.getDeviceId(registration.context))).isEmpty()) {
                DeviceBinder.bindStatus = DeviceBinder.BindStatus.REGISTRATION_IN_PROGRESS;
                object = new CsrGenerator().generateCsr(keysize, deviceId);
                DeviceBinder.bindStatus = DeviceBinder.BindStatus.REGISTRATION_SUCCESS;
                return object;
            }
            message = "Device-Idis Invalid, so failed to generate CSR for this device";
        } else {
            message = "key size is Invalid, so failed to generate CSR for this device";
        }
        Log.e("n", message);
        return object;
    }

    /**
     * Resets the bind status.
     */
    public void resetBindDeviceStatus()
    {
        // bindDeviceStatus is static and also written without this lock in init. The lock only
        // orders these three accessors against each other.
        synchronized (bindLock)
        {
            bindDeviceStatus = 0;
        }

    }
    /**
     * Returns the binding status.
     */
    public int getBindDeviceStatus()
    {
        int status;
        synchronized (bindLock)
        {
            status = bindDeviceStatus;
        }
        return status;
    }

    public void setBindDeviceStatus(int status) {
        synchronized (bindLock) {
            MonitorAgent.bindDeviceStatus = status;
        }
    }

    /**
     * Starts the monitoring service.
     *
     * @param context context to obtain the preferences
     */
    public void startMonitoringServices(Context context) {

        // When the monitor server is inactive, the service and any location updates are stopped
        // instead. The version event and the request-queue drain below still run in both cases.
        boolean active = settings.getBoolean("monitor_server_active");
        if (active)
        {
            MonitorEvents.startChecks(context,settings);

            active = settings.getBoolean("location_active");
            if (active)
            {
                long timeout = settings.getLong("location_interval");
                // A location_interval above zero schedules periodic updates, and exactly zero
                // takes a single reading now. A negative value does neither.
                if (0L < timeout) {
                    //
                    // Periodic location collection
                    //
                    EventLogger.logEvent(context, settings, Utils.concatStringLongString("Periodic location check (", timeout, " ms)"));
                    LocationService.scheduleUpdate(context, timeout);
                }
                else if (0L == timeout) {
                    //
                    // Single location collection
                    //
                    EventLogger.logEvent(context, settings, "Single location check");
                    getInstance().logLocation(context);
                }
            }
        }
        else
        {
            MonitorEvents.stopMonitoringService(context);
            LocationService.cancelUpdates(context);
        }


        long versionMajor = 0L;
        long versionMinor = 0L;
        long versionSubminor = 0L;
        String versionString = Build.VERSION.RELEASE;
        // The release string is split on dots, and each of up to three parts is parsed separately.
        // For example, "8.1.0" gives 8, 1, 0, and "13" gives 13, 0, 0. A part that is not a
        // number, such as "4.4W", gives 0 for that part only.
        String[] versionString_list = versionString.split("\\.");
        if (0 < versionString_list.length)
        {
            try
            {
                versionMajor = Long.parseLong(versionString_list[0]);
            }
            catch(NumberFormatException e)
            {
                versionMajor = 0L;
            }
        }
        if (1 < versionString_list.length)
        {
            try
            {
                versionMinor = Long.parseLong(versionString_list[1]);
            }
            catch(NumberFormatException e)
            {
                versionMinor = 0L;
            }
        }
        if (2 < versionString_list.length)
        {
            try
            {
                versionSubminor = Long.parseLong(versionString_list[2]);
            }
            catch(NumberFormatException e)
            {
                versionSubminor = 0L;
            }
        }
        // This parses the same release string again through MonitorUtils. The result is sent as
        // the fourth value next to the three parts parsed above.
        long versionSdk = MonitorUtils.parseVersion(Build.VERSION.RELEASE, MonitorUtils.VersionLevel.APPLICATION);

        EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, settings,
                377, new long[]{ versionMajor, versionMinor, versionSubminor, versionSdk },
                defaultEventParams()));

        // request queue
        RequestQueue requestQueue = RequestQueue.getInstance();

        // Requests queued while a login was in progress are replayed here in FIFO order. The queue
        // is drained completely.
        if (0 != requestQueue.requests.size())
        {
            while(0 < requestQueue.requests.size())
            {
                RequestQueue.Request request = requestQueue.requests.poll(); // oldest request first
                // Each request has its own try block, so a failing request is logged and the
                // remaining requests still run.
                try
                {
                    switch (request.type)
                    {
                        case 0: {
                            RequestQueue.ProfileSetRequest profileSetRequest = (RequestQueue.ProfileSetRequest) request;
                            // A request whose profile or target is null is dropped silently.
                            if (null != profileSetRequest.profile) {
                                profileSetRequest.profile.setProfile(profileSetRequest.name, profileSetRequest.value, profileSetRequest.setType, profileSetRequest.dataType, profileSetRequest.privacyType, null);
                            }
                        }
                        break;
                        case 1: {
                            RequestQueue.ProfileGetRequest profileGetRequest = (RequestQueue.ProfileGetRequest) request;
                            if (null != profileGetRequest.profile) {
                                profileGetRequest.profile.getProfile(profileGetRequest.profileName, profileGetRequest.listener);
                            }
                        }
                        break;
                        case 2: {
                            RequestQueue.MetadataRequest metadataRequest = (RequestQueue.MetadataRequest) request;
                            if (null != metadataRequest.target) {
                                metadataRequest.target.metadataState.submitMetadata(metadataRequest.metadata,metadataRequest.mediaType);
                            }
                        }
                        break;
                        case 3: {
                            RequestQueue.DebugRequest debugRequest = (RequestQueue.DebugRequest) request;
                            ConfigStore settings = MonitorAgent.getInstance().settings;
                            boolean debug = settings.getBoolean("debug_active");
                            // Debug requests are only sent when debug_active is set at the time of
                            // draining. Otherwise they are discarded, not kept for later.
                            if (debug) {
                                CachedEventSender.send(context, debugRequest.tag, debugRequest.message, settings, Long.valueOf(debugRequest.currentTime));
                            }
                        }
                        break;

                        default:
                            Log.e("RequestQueue", "Unsupported queued request");
                            break;
                    }
                }
                catch (Exception e)
                {
                    Log.e("RequestQueue", "Error while executing queued request", e);
                }
            }
        }

    }


    /**
     * Called by the client to convey the current bitrates.
     *
     * @param indicatedBitRate indicated video bitrate
     * @param observedBitRate observed video bitrate
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status statisticsBitrate(int indicatedBitRate, int observedBitRate) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("indicated:", indicatedBitRate), Utils.concatStringInt("observed:", observedBitRate)});

        PlaybackMonitor session = getStream(-1);
        if (session != null) {
            PlaybackTracker playbackTracker = session.playbackState;
            playbackTracker.indicatedBitrate = indicatedBitRate;
            playbackTracker.observedBitrate = observedBitRate;
            return Status.OK;
        }
        return Status.ERROR;
    }

    /**
     * Notifies the monitor about the number of frame errors in the last few video
     * frames.
     *
     * @param errorCount number of frame errors
     * @return MonitorAgent.Status indicator
     */
    @Override
    @Deprecated
    public MonitorAgent.Status statisticsFrameErrors(int errorCount) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("numberOfFrames:", errorCount)});

        PlaybackMonitor session = getStream(-1);
        if(session != null) {
            MonitorAgent.Status status = Status.ERROR;
            // Frame errors are only accumulated after playback has started. Before that the call
            // returns ERROR and the count is dropped.
            if (session.playbackState.started) {
                EventLogger.logInfo( session.context, session.sessionConfig, "statistics_frame_errors (local)",
                        new String[]{Utils.concatStringInt("number_of_frames=", errorCount)});

                // This adds to the running total; it does not replace it. The total goes back to 0
                // only in freeStreamHandle.
                session.errorState.errorTotal += (long) errorCount;
                status = Status.OK;
            }
            return status;
        }
        else
            return Status.ERROR;
    }

    // ------------------------------------------------------------------------------------------------------------
    // Stream Handle Monitor Methods
    // ------------------------------------------------------------------------------------------------------------

    /**
     * Method to allow the user of the SDK to obtain a unique
     * stream handle.
     *
     * @param streamFunction Stream function defined in {@link StreamFunction}.
     *
     * @return unique stream handle, or {@literal -1} if a default stream is in use
     */
    @Override
    public int getStreamHandle(StreamFunction streamFunction) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"streamFunction:" + streamFunction});

        int streamHandle;
        // Once the default stream has been created through a -1 call, handles can no longer be
        // issued. The call is logged as wrong parameters and -1 is returned, so the caller keeps
        // using the default-stream methods.
        if (hasDefaultStream()) {
            EventLogger.logWrongParams(EventLogger.callerMethodName(), "streamFunction:" + streamFunction);
            streamHandle = -1;
        }
        else {
            streamHandle = allocateStreamHandle(streamFunction);
            // A PlaybackMonitor is only created when the handle has no stream yet. A handle reused
            // after freeStreamHandle gets a fresh monitor, because freeStreamHandle removes the
            // map entry.
            if(!streamsByHandle.containsKey(streamHandle))
                streamsByHandle.put(streamHandle, new PlaybackMonitor(context, streamHandle, streamFunction, settings, profile));
            EventLogger.logEvent(context, settings, "STEAM_HANDLE = " + streamHandle);
        }
        return streamHandle;
    }

    /**
     * Destroys the streams and frees the stream handles.
     */
    public void freeAllStreamHandles() {
        // The keys are copied first because freeStreamHandle removes entries from streamsByHandle.
        // Iterating the live key set while doing that would throw ConcurrentModificationException.
        for (Integer streamHandle : new ArrayList<>(streamsByHandle.keySet())) {
            freeStreamHandle(streamHandle);
        }
        // Both maps are replaced and the default stream is dropped. After logout the next call can
        // choose either mode again: -1 or a fresh handle.
        streamsByHandle = new HashMap<>();
        defaultStream = null;
    }

    /**
     * Flushes the statistics of the given stream.
     *
     * @return true if the stream was stopped
     */
    public final boolean stopStream(int instanceId) {

        PlaybackMonitor monitor = getStream(instanceId);
        boolean stopped = false;

        if (monitor != null) {
            int instance = monitor.instanceId;
            // Instance ids -1 and 0 are the default-stream forms. They are always flushed with
            // true. Handle-based streams are only flushed with false, and only while playback is
            // active. An inactive handle stream returns false without flushing.
            if (instance != -1 && instance != 0) {
                if (!monitor.playbackState.active) {
                    return stopped;
                }
                monitor.flushStats(false);
            } else {
                monitor.flushStats(true);
            }
            stopped = true;
        }
        return stopped;
    }

    @Override
    public MonitorAgent.Status genericAttributesChange(Map genericAttributes) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(genericAttributes)) + "]"});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportGenericAttributes(genericAttributes) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status genericAttributesChangeWithStreamHandle(int streamHandle, Map genericAttributes) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(genericAttributes)) + "]"});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportGenericAttributes(genericAttributes) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackAccelerated(long timeMs, float replayRate) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), "replayRate:" + replayRate});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackAccelerated(now, timeMs, replayRate, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackAccelerated(long timeMs, float replayRate, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), "replayRate:" + replayRate, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackAccelerated(now, timeMs, replayRate, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackAcceleratedWithStreamHandle(int streamHandle, long timeMs, float replayRate) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), "replayRate:" + replayRate});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackAccelerated(now, timeMs, replayRate, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackAcceleratedWithStreamHandle(int streamHandle, long timeMs, float replayRate, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), "replayRate:" + replayRate, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackAccelerated(now, timeMs, replayRate, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackConsumptionMethodChange(long timeMs, String consumptionMethod) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("consumptionMethod:", consumptionMethod)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportConsumptionMethod(timeMs, consumptionMethod, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackConsumptionMethodChange(long timeMs, String consumptionMethod, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("consumptionMethod:", consumptionMethod), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportConsumptionMethod(timeMs, consumptionMethod, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackConsumptionMethodChangeWithStreamHandle(int streamHandle, long timeMs, String consumptionMethod) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("consumptionMethod:", consumptionMethod)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportConsumptionMethod(timeMs, consumptionMethod, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackConsumptionMethodChangeWithStreamHandle(int streamHandle, long timeMs, String consumptionMethod, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("consumptionMethod:", consumptionMethod), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportConsumptionMethod(timeMs, consumptionMethod, offset) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has reported playback error.
     *
     * @param errorType error type
     */
    @Override
    @Deprecated
    public MonitorAgent.Status playbackError(int errorType) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("errorType:", errorType)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackError( errorType, null, null, 0, 0L) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has reported a playback error.
     *
     * @param errorCode error code
     * @param streamType stream type to which this error applies
     * @param errorType type of playback error that is reported
     * @param count error count
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackErrorReport(int errorCode, StreamType streamType, PlaybackErrorType errorType, int count) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("reason:", errorCode), "streamType:" + streamType, "playbackErrorType:" + errorType, Utils.concatStringInt("count:", count)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackError( errorCode, streamType, errorType, count,  0L) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has reported a playback error.
     *
     * @param errorCode error code
     * @param streamType stream type to which this error applies
     * @param errorType type of playback error that is reported
     * @param count error count
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackErrorReport(int errorCode, StreamType streamType, PlaybackErrorType errorType, int count, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("reason:", errorCode), "streamType:" + streamType, "playbackErrorType:" + errorType, Utils.concatStringInt("count:", count), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackError( errorCode, streamType,errorType, count, offset) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has reported a playback error.
     *
     * @param streamHandle unique stream handle
     * @param errorCode error code
     * @param streamType stream type to which this error applies
     * @param errorType type of error reported
     * @param count error count
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackErrorReportWithStreamHandle(int streamHandle, int errorCode, StreamType streamType, PlaybackErrorType errorType, int count) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringInt("reason:", errorCode), "streamType:" + streamType, "playbackErrorType:" + errorType, Utils.concatStringInt("count:", count)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackError( errorCode, streamType,errorType, count,  0L) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has reported a playback error.
     *
     * @param streamHandle unique stream handle
     * @param errorCode error code
     * @param streamType stream type to which this error applies
     * @param errorType type of error reported
     * @param count error count
     * @param offset offset in milliseconds from epoch time when this event occurred
     */
    @Override
    public MonitorAgent.Status playbackErrorReportWithStreamHandle(int streamHandle, int errorCode, StreamType streamType, PlaybackErrorType errorType, int count, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringInt("reason:", errorCode), "streamType:" + streamType, "playbackErrorType:" + errorType, Utils.concatStringInt("count:", count), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackError( errorCode, streamType, errorType, count, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackLanguageChange(long timeMs, String language) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportAudioTrack(timeMs, language, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackLanguageChange(long timeMs, String language, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportAudioTrack(timeMs, language, offset) : Status.ERROR;
    }

    /**
     * Called by the client to send audio changed details.
     *
     * @param streamHandle unique stream handle
     * @param timeMs playback position in milliseconds
     * @param language indicator of the audio stream language
     */
    @Override
    public MonitorAgent.Status playbackLanguageChangeWithStreamHandle(int streamHandle, long timeMs, String language) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportAudioTrack( timeMs, language, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackLanguageChangeWithStreamHandle(int streamHandle, long timeMs, String language, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportAudioTrack( timeMs, language, offset) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has reported playback metadata change.
     *
     * @param timeMs playback position in milliseconds
     * @param metadata changed metadata
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackMetadataChange(long timeMs, Map metadata) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs) , "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]"});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportMetadata( timeMs, metadata) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has reported playback metadata change.
     *
     * @param streamHandle unique stream handle
     * @param timeMs playback position in milliseconds
     * @param metadata changed metadata
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackMetadataChangeWithStreamHandle(int streamHandle, long timeMs, Map metadata) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs) , "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]"});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportMetadata( timeMs, metadata) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackPaused(long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackPaused(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackPaused(long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackPaused(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackPausedWithStreamHandle(int streamHandle, long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackPaused(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackPausedWithStreamHandle(int streamHandle, long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackPaused(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackProgress(long timeMs, long expectedPlayTime, boolean isPlaying, long indicatedAudioRate, long observedAudioRate, long indicatedVideoRate, long observedVideoRate, StreamType streamType, long nominal, long observed) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("expectedPlayTime:", expectedPlayTime), Utils.concatStringBoolean("isPlaying:", isPlaying), Utils.concatStringLong("indicatedAudioRate:", indicatedAudioRate), Utils.concatStringLong("observedAudioRate:", observedAudioRate), Utils.concatStringLong("indicatedVideoRate:", indicatedVideoRate), Utils.concatStringLong("observedVideoRate:", observedVideoRate), "streamType:" + streamType, Utils.concatStringLong("nominal:", nominal), Utils.concatStringLong("observed:", observed)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportProgress(now, timeMs, expectedPlayTime, isPlaying, indicatedAudioRate, observedAudioRate, indicatedVideoRate, observedVideoRate, streamType, nominal, observed, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackProgress(long timeMs, long expectedPlayTime, boolean isPlaying, long indicatedAudioRate, long observedAudioRate, long indicatedVideoRate, long observedVideoRate, StreamType streamType, long nominal, long observed, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("expectedPlayTime:", expectedPlayTime), Utils.concatStringBoolean("isPlaying:", isPlaying), Utils.concatStringLong("indicatedAudioRate:", indicatedAudioRate), Utils.concatStringLong("observedAudioRate:", observedAudioRate), Utils.concatStringLong("indicatedVideoRate:", indicatedVideoRate), Utils.concatStringLong("observedVideoRate:", observedVideoRate), "streamType:" + streamType, Utils.concatStringLong("nominal:", nominal), Utils.concatStringLong("observed:", observed), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportProgress(now, timeMs, expectedPlayTime, isPlaying, indicatedAudioRate, observedAudioRate, indicatedVideoRate, observedVideoRate, streamType, nominal, observed, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackProgressWithStreamHandle(int streamHandle, long timeMs, long expectedPlayTime, boolean isPlaying, long indicatedAudioRate, long observedAudioRate, long indicatedVideoRate, long observedVideoRate, StreamType streamType, long nominal, long observed) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("expectedPlayTime:", expectedPlayTime), Utils.concatStringBoolean("isPlaying:", isPlaying), Utils.concatStringLong("indicatedAudioRate:", indicatedAudioRate), Utils.concatStringLong("observedAudioRate:", observedAudioRate), Utils.concatStringLong("indicatedVideoRate:", indicatedVideoRate), Utils.concatStringLong("observedVideoRate:", observedVideoRate), "streamType:" + streamType, Utils.concatStringLong("nominal:", nominal), Utils.concatStringLong("observed:", observed)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportProgress(now, timeMs, expectedPlayTime, isPlaying, indicatedAudioRate, observedAudioRate, indicatedVideoRate, observedVideoRate, streamType, nominal, observed, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackProgressWithStreamHandle(int streamHandle, long timeMs, long expectedPlayTime, boolean isPlaying, long indicatedAudioRate, long observedAudioRate, long indicatedVideoRate, long observedVideoRate, StreamType streamType, long nominal, long observed, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("expectedPlayTime:", expectedPlayTime), Utils.concatStringBoolean("isPlaying:", isPlaying), Utils.concatStringLong("indicatedAudioRate:", indicatedAudioRate), Utils.concatStringLong("observedAudioRate:", observedAudioRate), Utils.concatStringLong("indicatedVideoRate:", indicatedVideoRate), Utils.concatStringLong("observedVideoRate:", observedVideoRate), "streamType:" + streamType, Utils.concatStringLong("nominal:", nominal), Utils.concatStringLong("observed:", observed), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportProgress(now, timeMs, expectedPlayTime, isPlaying, indicatedAudioRate, observedAudioRate, indicatedVideoRate, observedVideoRate, streamType, nominal, observed, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackRequest(IdentifiedType identifiedType, String identifier, DeliveryType deliveryType, MediaType mediaType, StreamType streamType, StartCause startCause, String recordingId, String consumptionMethod, Map genericAttributes, Map metadata) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "method:" + deliveryType, "mediaType:" + mediaType, "streamType:" + streamType, "startCause:" + startCause, Utils.concatPair("recordingId:", recordingId), Utils.concatPair("consumptionMethod:", consumptionMethod), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(genericAttributes)) + "]", "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]"});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackRequest(now, identifiedType, identifier, deliveryType, mediaType, streamType, startCause, recordingId, consumptionMethod, genericAttributes, metadata, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackRequest(IdentifiedType identifiedType, String identifier, DeliveryType deliveryType, MediaType mediaType, StreamType streamType, StartCause startCause, String recordingId, String consumptionMethod, Map genericAttributes, Map metadata, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "method:" + deliveryType, "mediaType:" + mediaType, "streamType:" + streamType, "startCause:" + startCause, Utils.concatPair("recordingId:", recordingId), Utils.concatPair("consumptionMethod:", consumptionMethod), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(genericAttributes)) + "]", "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]", Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackRequest(now, identifiedType, identifier, deliveryType, mediaType, streamType, startCause, recordingId, consumptionMethod, genericAttributes, metadata, offset) : Status.ERROR;
    }

    @Override
    @Deprecated
    public MonitorAgent.Status playbackRequest(IdentifiedType identifiedType, String identifier, DeliveryType deliveryType, MediaType mediaType, StreamType streamType, StartCause startCause, Map metadata) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "method:" + deliveryType, "mediaType:" + mediaType, "streamType:" + streamType, "startCause:" + startCause, "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]"});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackRequest(now, identifiedType, identifier, deliveryType, mediaType, streamType, startCause, null, null, null, metadata, 0L) : Status.ERROR;
    }

    @Override
    @Deprecated
    public MonitorAgent.Status playbackRequest(IdentifiedType identifiedType, String identifier, DeliveryType deliveryType, MediaType mediaType, StreamType streamType, StartCause startCause, Map metadata, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), "method:" + deliveryType, "mediaType:" + mediaType, "streamType:" + streamType, "startCause:" + startCause, "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]", Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackRequest(now, identifiedType, identifier, deliveryType, mediaType, streamType, startCause, null, null, null, metadata, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackRequestWithStreamHandle(IdentifiedType identifiedType, String identifier, int streamHandle, DeliveryType deliveryType, MediaType mediaType, StreamType streamType, StartCause startCause, String recordingId, String consumptionMethod, Map genericAttributes, Map metadata) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), Utils.concatStringInt("streamHandle:", streamHandle), "method:" + deliveryType, "mediaType:" + mediaType, "streamType:" + streamType, "startCause:" + startCause, Utils.concatPair("recordingId:", recordingId), Utils.concatPair("consumptionMethod:", consumptionMethod), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(genericAttributes)) + "]", "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]"});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackRequest(now, identifiedType, identifier, deliveryType, mediaType, streamType, startCause, recordingId, consumptionMethod, genericAttributes, metadata, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackRequestWithStreamHandle(IdentifiedType identifiedType, String identifier, int streamHandle, DeliveryType deliveryType, MediaType mediaType, StreamType streamType, StartCause startCause, String recordingId, String consumptionMethod, Map genericAttributes, Map metadata, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{"identifiedType:" + identifiedType, Utils.concatPair("identifier:", identifier), Utils.concatStringInt("streamHandle:", streamHandle), "method:" + deliveryType, "mediaType:" + mediaType, "streamType:" + streamType, "startCause:" + startCause, Utils.concatPair("recordingId:", recordingId), Utils.concatPair("consumptionMethod:", consumptionMethod), "genericAttributes:[" + TextUtils.join(", ", EventLogger.formatProperties(genericAttributes)) + "]", "metadata:[" + TextUtils.join(", ", EventLogger.formatProperties(metadata)) + "]", Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackRequest(now, identifiedType, identifier, deliveryType, mediaType, streamType, startCause, recordingId, consumptionMethod, genericAttributes, metadata, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResolutionChange(long timeMs, int width, int height) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportResolution(timeMs, width, height, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResolutionChange(long timeMs, int width, int height, Long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height), "offset:" + offset});

        PlaybackMonitor session = getStream(-1);
        // offset is a boxed Long here and is unboxed. A null offset throws NullPointerException
        // once a stream exists.
        return session != null ? session.reportResolution(timeMs, width, height, offset.longValue()) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResolutionChangeWithStreamHandle(int streamHandle, long timeMs, int width, int height) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportResolution(timeMs, width, height, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResolutionChangeWithStreamHandle(int streamHandle, long timeMs, int width, int height, Long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height), "offset:" + offset});

        PlaybackMonitor session = getStream(streamHandle);
        // Same rule as above: offset must be non-null.
        return session != null ? session.reportResolution(timeMs, width, height, offset.longValue()) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumed(long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackResumed(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumed(long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackResumed(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedAudio(long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportAudioResumed(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedAudio(long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportAudioResumed(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedAudioWithStreamHandle(int streamHandle, long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportAudioResumed(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedAudioWithStreamHandle(int streamHandle, long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportAudioResumed(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedVideo(long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportVideoResumed(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedVideo(long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportVideoResumed(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedVideoWithStreamHandle(int streamHandle, long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportVideoResumed(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedVideoWithStreamHandle(int streamHandle, long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportVideoResumed(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedWithStreamHandle(int streamHandle, long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackResumed(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackResumedWithStreamHandle(int streamHandle, long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackResumed(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackSeek(long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportSeek(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackSeek(long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportSeek(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackSeekWithStreamHandle(int streamHandle, long timeMs) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportSeek(now, timeMs, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackSeekWithStreamHandle(int streamHandle, long timeMs, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportSeek(now, timeMs, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedAudio(long timeMs, String language) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportAudioStarted(now, timeMs, language, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedAudio(long timeMs, String language, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportAudioStarted(now, timeMs, language, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedAudioWithStreamHandle(int streamHandle, long timeMs, String language) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportAudioStarted(now, timeMs, language, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedAudioWithStreamHandle(int streamHandle, long timeMs, String language, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatPair("audioLanguage:", language), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportAudioStarted(now, timeMs, language, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedVideo(long timeMs, int width, int height) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportVideoStarted(now, timeMs, width, height, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedVideo(long timeMs, int width, int height, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportVideoStarted(now, timeMs, width, height, offset) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedVideoWithStreamHandle(int streamHandle, long timeMs, int width, int height) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportVideoStarted(now, timeMs, width, height, 0L) : Status.ERROR;
    }

    @Override
    public MonitorAgent.Status playbackStartedVideoWithStreamHandle(int streamHandle, long timeMs, int width, int height, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), Utils.concatStringInt("playbackWidth:", width), Utils.concatStringInt("playbackHeight:", height), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportVideoStarted(now, timeMs, width, height, offset) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has requested to stop playback.
     *
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackStopRequested() {
        EventLogger.logInfo(context, settings, EventLogger.callerMethodName());

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportStopRequested( 0L) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has requested to stop playback.
     *
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackStopRequested(long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportStopRequested( offset) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has requested to stop playback.
     *
     * @param streamHandle unique stream handle
     */
    @Override
    public MonitorAgent.Status playbackStopRequestedWithStreamHandle(int streamHandle) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportStopRequested(0L) : Status.ERROR;
    }

    /**
     * Notifies the monitor that the client has requested to stop playback.
     *
     * @param streamHandle unique stream handle
     * @param offset offset in milliseconds from epoch time when this event occurred
     */
    @Override
    public MonitorAgent.Status playbackStopRequestedWithStreamHandle(int streamHandle, long offset) {
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportStopRequested( offset) : Status.ERROR;
    }

    /**
     * Reports the reason for stopping playback.
     *
     * @param timeMs playback position in milliseconds
     * @param endCause end cause as defined in {@link EndCause}
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackStopped(long timeMs, EndCause endCause) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), "endCause:" + endCause});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackStopped(now, timeMs, endCause, 0L) : Status.ERROR;
    }

    /**
     * Reports the reason for stopping playback.
     *
     * @param timeMs playback position in milliseconds
     * @param endCause end cause as defined in {@link EndCause}
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackStopped(long timeMs, EndCause endCause, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringLong("timeMs:", timeMs), "endCause:" + endCause, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(-1);
        return session != null ? session.reportPlaybackStopped(now, timeMs, endCause, offset) : Status.ERROR;
    }

    /**
     * Reports the reason for stopping playback.
     *
     * @param streamHandle unique stream handle
     * @param timeMs playback position in milliseconds
     * @param endCause end cause as defined in {@link EndCause}
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackStoppedWithStreamHandle(int streamHandle, long timeMs, EndCause endCause) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), "endCause:" + endCause});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackStopped(now, timeMs, endCause, 0L) : Status.ERROR;
    }

    /**
     * Reports the reason for stopping playback.
     *
     * @param streamHandle unique stream handle
     * @param timeMs playback position in milliseconds
     * @param endCause end cause as defined in {@link EndCause}
     * @param offset offset in milliseconds from epoch time when this event occurred
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status playbackStoppedWithStreamHandle(int streamHandle, long timeMs, EndCause endCause, long offset) {
        long now = System.currentTimeMillis();
        EventLogger.logApiCall(context, settings, EventLogger.callerMethodName(), new String[]{Utils.concatStringInt("streamHandle:", streamHandle), Utils.concatStringLong("timeMs:", timeMs), "endCause:" + endCause, Utils.concatStringLong("offset:", offset)});

        PlaybackMonitor session = getStream(streamHandle);
        return session != null ? session.reportPlaybackStopped(now, timeMs, endCause, offset) : Status.ERROR;
    }

    /**
     * Sets the profile value with the specified name. Associates the key-value pair with the logged in user.
     *
     * @param key name for specifying profile under which the profile data is stored on server
     * @param value data is the value for the exact profile
     * @return MonitorAgent.Status indicator
     */
    @Override
    public MonitorAgent.Status profileSet(String key, String value) {

        // While logged in, the profile call goes out at once. While a login is in progress, it is
        // queued and reported as OK, then sent when startMonitoringServices drains the queue. In
        // any other state it is rejected with ERROR.
        if (loginManager.isLoggedIn())
        {
            return profile.setProfile(key, value, ProfileSetType.KEEP_HISTORY, ProfileDataType.STRING, ProfilePrivacyType.PRIVATE, null);
        }
        else if (loginManager.isAttemptingLogon())
        {
            RequestQueue requestQueue = RequestQueue.getInstance();
            // The queued form always uses KEEP_HISTORY, STRING and PRIVATE, the same as the
            // immediate call above.
            requestQueue.enqueue(new RequestQueue.ProfileSetRequest(profile, key, value, ProfileSetType.KEEP_HISTORY, ProfileDataType.STRING, ProfilePrivacyType.PRIVATE));
            return Status.OK;
        }
        // Neither logged in nor attempting a login.
        return Status.ERROR;
    }

    /**
     * Sets the profile value with the specified properties. Associates the key-value pair with the logged in user.
     *
     * @param key name for specifying profile under which the profile data is stored on service
     * @param value data is the value for the exact profile
     * @param setType Defines the way the data sent and combined, and at what scope it applies:
     *                KEEP_HISTORY,
     *                OVERWRITE_KEY,
     *                REPLACE_ALL.
     * @param dataType Specifies the type of the data: STRING, INTEGER, OBJECT.
     * @param privacyType Privacy setting: PRIVATE, SHARED.
     * @return operation status
     */
    @Override
    public MonitorAgent.Status profileSet(final String key, String value, ProfileSetType setType, ProfileDataType dataType,
                                          final ProfilePrivacyType privacyType) {
        if (loginManager.isLoggedIn())
        {
            return profile.setProfile(key, value, setType, dataType, privacyType, null);
        }
        else if (loginManager.isAttemptingLogon())
        {
            RequestQueue requestQueue = RequestQueue.getInstance();
            requestQueue.enqueue(new RequestQueue.ProfileSetRequest(profile, key, value, setType, dataType, privacyType));
            return Status.OK;
        }
        // Neither logged in nor attempting a login.
        return Status.ERROR;
    }

    /**
     * @param key request to get stored value for specified name
     * @param listener listener providing notifications about operation completeness
     * @return operation status
     */
    @Override
    public MonitorAgent.Status profileGet(String key, Monitor.OnProfileGetListener listener) {

        if (loginManager.isLoggedIn())
        {
            return profile.getProfile(key, listener);
        }
        else if (loginManager.isAttemptingLogon())
        {
            // The listener is stored with the queued request. It is only notified when the queue
            // is drained after login.
            RequestQueue requestQueue = RequestQueue.getInstance();
            requestQueue.enqueue(new RequestQueue.ProfileGetRequest(profile, key, listener));
            return Status.OK;
        }
        // Neither logged in nor attempting a login.
        return Status.ERROR;
    }

    // Helper Methods

    /**
     * Reports the last known location, or that no location is available.
     *
     * @param context context used to access the location service
     */
    public void logLocation(Context context) {
        // The literals "location", "gps" and "network" match the platform's
        // Context.LOCATION_SERVICE and LocationManager provider names.
        LocationManager locationManager = (LocationManager) context.getSystemService("location");
        Location location = MonitorUtils.getLastKnownLocation(locationManager, "gps");
        Location networkLocation = MonitorUtils.getLastKnownLocation(locationManager, "network");
        // Use the newer of the gps and network locations
        if (location == null || networkLocation != null && location.getTime() <= networkLocation.getTime()) {
            location = networkLocation;
        }
        // A latitude or longitude of exactly 0.0 is treated as no location. A fix on the equator
        // or the prime meridian is therefore reported as unavailable.
        if (location != null && Double.compare(0.0, location.getLatitude()) != 0
                && Double.compare(0.0, location.getLongitude()) != 0) {
            // Coordinates are sent as degrees times 10^7, truncated toward zero. For example, 51.5
            // degrees becomes 515000000.
            long latitude = (long) (location.getLatitude() * 1E07);
            // Negative values are shifted by 3600000000, which is 360 degrees at the same scale,
            // so that only non-negative numbers are sent. For example, -33.5 becomes -335000000,
            // which is sent as 3265000000.
            long latitudeValue = latitude < 0L ? latitude + 3600000000L : latitude;
            long longitude = (long) (location.getLongitude() * 1E07);
            long longitudeValue = longitude < 0L ? longitude + 3600000000L : longitude;
            // Speed and bearing are sent in tenths, truncated. A speed of 2.57 becomes 25, and a
            // bearing of 90.0 becomes 900.
            long speed = (long) (location.getSpeed() * 10.0F);
            long bearing = (long) (location.getBearing() * 10.0F);
            EventLogger.logInfo(context, monitorHelper.config, "Location",
                    new String[]{"lat=" + location.getLatitude(),
                    "lon=" + location.getLongitude(),
                    "speed=" + location.getSpeed(),
                    "bearing=" + location.getBearing()});
            EventDispatcher.getInstance().dispatch(EventsFactory.createEventNow(context, monitorHelper.config, 90, new long[]{latitudeValue, longitudeValue, speed, bearing}, monitorHelper.getSessionData()));
        } else {
            EventLogger.logInfo(context, monitorHelper.config, "Location", new String[]{"unavailable"});
        }
    }

    /**
     * Allocate new valid stream handle.
     *
     * @param streamFunction stream function
     * @return unique stream handle
     */
    public final synchronized int allocateStreamHandle(StreamFunction streamFunction) {

        // Handle numbering starts at 1 for the first StreamFunction constant and at 0 for every
        // other one. So with handles {0, 1} in use, a DOWNLOAD_AND_PLAYBACK-style request (ordinal
        // 0) gets 2, and any other function also gets 2.
        int base = streamFunction.ordinal() == 0 ? 1 : 0;
        int next = base;

        // streamHandles is a TreeSet, so it iterates in ascending order. That ordering lets this
        // loop find the lowest free handle at or above base. For example, with base 1 and handles
        // {0, 1, 2, 4}: 0 is skipped, 1 and 2 bump next to 3, and 4 breaks the loop, so 3 is
        // returned.
        for (int handle : streamHandles) {
            if (handle < next)
                continue;
            if (handle!= next)
                break;
            ++next;
        }

        // The handle is reserved here, under the method lock, so two concurrent callers can never
        // receive the same handle.
        streamHandles.add(next);
        return next;
    }

    /**
     * Release previously allocated stream handle.
     *
     * @param streamHandle unique stream handle
     */
    public final synchronized void releaseStreamHandle(Integer streamHandle) {
        streamHandles.remove( streamHandle);
    }

    /**
     * @return true if the default stream is in use
     */
    public final boolean hasDefaultStream() {
        return defaultStream != null;
    }

    /**
     * Returns the SHA-256 hash of the device ID, or an empty string on failure.
     */
    public String GetDeviceIdHashedValue(){
        String hashedTempUID = "";
        try
        {
            // The device id is passed through String.valueOf, so a null id is hashed as the text
            // "null". Any hashing exception yields "".
            hashedTempUID = AESCryptoUtils.sha256Hash(String.valueOf(MonitorUtils.getDeviceId(this.context)));
        }
        catch (Exception e)
        {
            e.getMessage();
            return hashedTempUID;
        }
        return hashedTempUID;
    }

    /**
     * Reads the iuid from the store file.
     */
    public String readIuid()
    {
        StoreFile storeFile = new StoreFile(storeFilePath);
        StringBuilder iuid = new StringBuilder("");
        // Any read failure, including a missing field, is reported as an empty string.
        if(storeFile.readField("iuid",iuid)!= StoreFile.StoreFileErrorCode.Success)
        {
            return "";
        }
        return iuid.toString();
    }


    /**
     * Default data parameters supplied when no stream is involved.
     * @return {@code long[]{-1L,-1L,MediaType.IDLE.getValue(),-1L}}
     */
    public final long[] defaultEventParams() {
        // The stream id fields are -1 with the IDLE media type. These events are not tied to any
        // stream.
        return new long[]{ -1L, -1L, MediaType.IDLE.getValue(), -1L, };
    }

    /**
     * Returns the stream for the given handle. Handle {@literal -1} selects the default stream,
     * which is created on first use while no handle-based streams exist.
     * @param streamHandle unique stream handle or {@literal -1}
     * @return the stream, or null if none is available
     */
    public final PlaybackMonitor getStream(int streamHandle) {
        // Handle -1 and real handles are mutually exclusive. The default stream is only created or
        // returned while no handle-based stream exists, and a handle-based stream is only returned
        // while no default stream exists. Mixing the two modes therefore yields null, and callers
        // turn that into Status.ERROR.
        boolean useDefault = streamHandle == -1;
        PlaybackMonitor stream = null;

        if (useDefault)
        {
            if (streamsByHandle.isEmpty()) {
                if (!hasDefaultStream()) {
                    // The default stream is created lazily with instance id 0 on the first -1
                    // call. It stays until freeAllStreamHandles clears it.
                    defaultStream = new PlaybackMonitor(context, 0, StreamFunction.DOWNLOAD_AND_PLAYBACK, settings, profile);
                }
                stream= defaultStream;
            }
        }
        else if (!hasDefaultStream() && streamsByHandle.containsKey(streamHandle))
        {
            stream = streamsByHandle.get(streamHandle);
        }
        return stream;
    }

}
