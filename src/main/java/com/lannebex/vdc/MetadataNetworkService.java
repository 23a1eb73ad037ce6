package com.lannebex.vdc;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.monitor.ConfigStore;
import app.monitor.EventLogger;
import app.monitor.NetworkUtils;
import app.monitor.JsonMaps;
import app.monitor.PlaybackMonitor;
import app.monitor.ReportXmlBuilder;

import com.lannebex.vdc.Monitor.IdentifiedType;
import com.lannebex.vdc.Monitor.MediaType;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Handles one intent at a time on the IntentService worker thread; network I/O here is off the
 * main thread.
 */
public final class MetadataNetworkService extends IntentService {

    public static final String TAG = MetadataNetworkService.class.getSimpleName();

    public static final int FLAG_SEND_METADATA         = 6;

    public static final String EVENT_PARAM_1   = "event_param_1";
    public static final String EVENT_PARAM_2   = "event_param_2";
    public static final String EVENT_PARAM_3   = "event_param_3";
    public static final String EVENT_PARAM_4   = "event_param_4";
    public static final String EVENT_PARAM_5   = "event_param_5";
    public static final String EVENT_PARAM_6   = "event_param_6";
    public static final String EVENT_PARAM_7   = "event_param_7";
    public static final String EVENT_TYPE      = "event_type";


    /**
     * Instantiates a new Metadata Network service.
     */
    public MetadataNetworkService() {
        super(MetadataNetworkService.class.getSimpleName());
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // The extras for FLAG_SEND_METADATA are positional: 1 JSON metadata, 2 MediaType, 3
        // IdentifiedType, 4 read and discarded, 5 user id, 6 resource id, 7 stream tag.
        int eventType = intent.getIntExtra(EVENT_TYPE, -1);
        switch (eventType) {

            case FLAG_SEND_METADATA:
                Map metadataMap = JsonMaps.fromJson(intent.getStringExtra(EVENT_PARAM_1));
                MediaType mediaType = (MediaType) intent.getSerializableExtra(EVENT_PARAM_2);
                IdentifiedType type = (IdentifiedType) intent.getSerializableExtra(EVENT_PARAM_3);
                intent.getLongExtra(EVENT_PARAM_4, 0);
                String userId = intent.getStringExtra(EVENT_PARAM_5);
                long resourceId = intent.getLongExtra(EVENT_PARAM_6, 0);
                int streamTag = intent.getIntExtra(EVENT_PARAM_7, -1);

                Context context = getBaseContext();
                ConfigStore config = MonitorAgent.getInstance().settings;

                boolean enabled = config.getBoolean("metadata_active");
                if (enabled) {
                    int size = metadataMap.size();
                    boolean serverValid = true;
                    StringBuilder serverUrl = new StringBuilder();
                    // metadata_server takes precedence; the mds_server fallback also appends
                    // "put/". A scheme is added only when absent: config.loginScheme when it is
                    // known, otherwise http.
                    String server = config.getValue("metadata_server");
                    if (!TextUtils.isEmpty(server)) {
                        if (!NetworkUtils.hasScheme(server)) {
                            if (config.hasLoginScheme()) {
                                server = config.loginScheme + "://" + server;
                            } else {
                                server = "http://" + server;
                            }
                        }
                        serverUrl.append(server);
                        if (!server.endsWith("/")) {
                            serverUrl.append("/");
                        }
                    } else {
                        server = config.getValue("mds_server");
                        // Unlike the first branch this calls isEmpty directly, so a null
                        // mds_server would throw.
                        if (server.isEmpty()) {
                            serverValid = false;
                        } else {
                            if (!NetworkUtils.hasScheme(server)) {
                                if (config.hasLoginScheme()) {
                                    server = config.loginScheme + "://" + server;
                                } else {
                                    server = "http://" + server;
                                }
                            }
                            serverUrl.append(server);
                            if (!server.endsWith("/")) {
                                serverUrl.append("/");
                            }
                            serverUrl.append("put/");
                        }
                    }

                    // serverUrl is the address of the server in which we are going to write the file.
                    if (serverValid) {
                        // On an encoding failure the user segment is left out and the request
                        // still goes to the path without it.
                        if (!TextUtils.isEmpty(userId)) {
                            try {
                                serverUrl.append(MonitorUtils.urlEncode(userId));
                                serverUrl.append("/");
                            } catch (UnsupportedEncodingException e) {
                                Log.e(TAG, "Error while encoding param 'user_id'", e);
                            }
                        }


                        // Metadata will be written in a file called vods-<resourceId>.xml or
                        // channels-<resourceId>.xml. resourceId is the VOD or Channel id
                        if (mediaType == MediaType.ON_DEMAND) {
                            serverUrl.append("vods-");
                            serverUrl.append(resourceId);
                            serverUrl.append(".xml");
                        } else if (mediaType == MediaType.LINEAR_CHANNEL ||
                                mediaType == MediaType.BROADCAST_CHANNEL ||
                                mediaType == MediaType.PVR || mediaType == MediaType.NETWORK_PVR) {
                            serverUrl.append("channels-");
                            serverUrl.append(resourceId);
                            serverUrl.append(".xml");
                        }


                        // Write the XML string to the server.
                        String result;
                        try {
                            result = ReportXmlBuilder.buildExportXml(config, metadataMap, mediaType, type);
                        } catch (Exception e) {
                            Log.e(TAG, "Error in sendEvent method. hashtableToXmlString error", e);
                            // When the XML cannot be built the request is still sent, with an
                            // empty body.
                            result = "";
                        }

                        int timeout = config.getInteger("delay_communication");
                        NetworkUtils.HttpResult httpResult = NetworkUtils.httpPost(serverUrl.toString(), timeout, result, "application/xml;charset=UTF-8");
                        switch (httpResult.statusCode) {
                            case -2:
                                // TODO: handle TRANSPORT failure
                                break;
                            case 200:
                                // Only an HTTP 200 marks the resource as sent for the stream; all
                                // other results, including -2, leave it unmarked so it can be sent
                                // again.
                                PlaybackMonitor playback = MonitorAgent.getInstance().getStream(streamTag);

                                Map<Long, Boolean> metadata;
                                if (playback != null) {
                                    metadata = playback.metadataState.sentFlags;
                                } else {
                                    metadata = null;
                                }

                                if (metadata != null) {
                                    metadata.put(resourceId, true);
                                }

                                EventLogger.logComms(context, config, "SendMetadata successful", new String[]{result});
                                break;
                            default:
                                Log.e(TAG, "Bad HTTP answer: statusCode=" + httpResult.statusCode);
                                break;
                        }
                    }
                }
                break;

            default:
                Log.e(TAG, "Unsupported event type " + eventType);
        }
    }
}
