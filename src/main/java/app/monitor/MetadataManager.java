/*
 * Collects programme metadata for one playback session and pushes changes to
 * MetadataNetworkService. sendMetadata submits immediately when logged in, queues a request while
 * a logon is in progress, and otherwise returns ERROR. submitMetadata checks mandatory fields,
 * keeps only keys allowed for the media type, adds the session's source reference and merges the
 * result into pendingMetadata before calling sendMetadataUpdate. The service is started only when
 * the source offset is non-negative, some pending value differs from what was last sent, and
 * CachedEventSender allows sending. On success, pending values move into sentMetadata and pending
 * is cleared.
 */
package app.monitor;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lannebex.vdc.MetadataNetworkService;
import com.lannebex.vdc.Monitor;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.RequestQueue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public final class MetadataManager {


    public PlaybackMonitor session;
    /**
     * Values waiting to be sent. Every value added through putPendingMetadata is non-empty.
     */
    public Map pendingMetadata = new HashMap();
    /**
     * Values from the last successful send, used to detect changes.
     */
    public Map sentMetadata = new HashMap();
    /**
     * Keyed by source offset; set to false each time a send is attempted.
     */
    public Map sentFlags = new HashMap();
    public Context context;



    public MetadataManager(final Context context, final PlaybackMonitor playbackMonitor) {
        this.context = context;
        session = playbackMonitor;
    }

    /**
     * Setting sourceOffset to -2 stops sendMetadataUpdate from sending until a non-negative offset
     * is set again. sentFlags is not reset.
     */
    @Deprecated
    public void clearMetadata() {
        session.playbackState.metadataTimestamp = -1L;
        session.errorState.lastReportTime = 0L;
        session.playbackState.sourceOffset = -2L;
        pendingMetadata = new Hashtable();
        sentMetadata = new Hashtable();
        EventLogger.logInfo(context, session.sessionConfig, "Event add: metadata_initialise (local)", new String[] {"metadata has been cleared"});
    }

    public void putPendingMetadata(final String key, final String value) {
        // Null or empty values are dropped, so an existing value for the key is kept rather than
        // erased.
        if (!TextUtils.isEmpty(value)) {
            pendingMetadata.put(key, value);
        }
    }


    public Monitor.Status sendMetadata(final Map metadataMap, final Monitor.MediaType mediaType) {
        Monitor.Status res = Monitor.Status.ERROR;
        if (MonitorAgent.getInstance().getLoginManager().isLoggedIn()) {
            res = submitMetadata(metadataMap, mediaType);
        } else if (MonitorAgent.getInstance().getLoginManager().isAttemptingLogon()) {
            // OK here means queued, not sent.
            RequestQueue.getInstance().enqueue(new RequestQueue.MetadataRequest(session, metadataMap, mediaType));
            res = Monitor.Status.OK;
        }
        // ERROR when neither logged in nor attempting logon.
        return res;
    }

    public Monitor.Status submitMetadata(Map map, Monitor.MediaType mediaType) {
        boolean valid = false;

        // A null map or disabled metadata reporting fails before any validation.
        if (map == null || !session.sessionConfig.getBoolean("metadata_active")) {
            return Monitor.Status.ERROR;
        }

        // The mandatory fields are checked against the session's media type, but the key filter
        // below uses the mediaType argument, so the two types can disagree.
        if (session.playbackState.mediaType == Monitor.MediaType.ON_DEMAND) {
            valid = Monitor.MetadataType1.hasMandatoryFields(map);
        } else if ((session.playbackState.mediaType == Monitor.MediaType.LINEAR_CHANNEL) || (session.playbackState.mediaType == Monitor.MediaType.PVR) ||
                (session.playbackState.mediaType == Monitor.MediaType.BROADCAST_CHANNEL) || (session.playbackState.mediaType == Monitor.MediaType.NETWORK_PVR)) {
            valid = Monitor.MetadataType2.hasMandatoryFields(map);
        }


        // Any other session media type, for example IDLE, leaves valid false and fails here.
        if (!valid) {
            EventLogger.logInfo(context, session.sessionConfig, "Error. Metadata map do not has all mandatory fields", new String[] {""});
            return Monitor.Status.ERROR;
        }

        final Map filteredMetadata = new HashMap();

        // Keys and values are converted with String.valueOf, so a null value becomes the string
        // "null". That is non-empty and passes putPendingMetadata.
        for (final Object o: map.entrySet()) {
            final String key = String.valueOf(((Map.Entry) o).getKey());
            final String value = String.valueOf(((Map.Entry) o).getValue());

            if (
                    (mediaType == Monitor.MediaType.ON_DEMAND && Monitor.MetadataType1.containKey(key))
                            || (
                            (mediaType == Monitor.MediaType.LINEAR_CHANNEL ||
                                    mediaType == Monitor.MediaType.PVR ||
                                    mediaType == Monitor.MediaType.NETWORK_PVR ||
                                    mediaType == Monitor.MediaType.BROADCAST_CHANNEL) &&
                                    Monitor.MetadataType2.containKey(key))) {
                filteredMetadata.put(key, value);
            }
        }
        // The source reference overwrites any same-named key taken from the map.
        if (mediaType == Monitor.MediaType.ON_DEMAND) {
            filteredMetadata.put("external_programme_ref", session.playbackState.sourceName);

            if (Monitor.IdentifiedType.URL == session.playbackState.identifiedType) {
                filteredMetadata.put("URL", session.playbackState.sourceName);
            }
        } else if (mediaType == Monitor.MediaType.LINEAR_CHANNEL || mediaType == Monitor.MediaType.PVR ||
                mediaType == Monitor.MediaType.BROADCAST_CHANNEL || mediaType == Monitor.MediaType.NETWORK_PVR) {
            filteredMetadata.put("external_channel_ref", session.playbackState.sourceName);
        }

        // Merged into pending, overwriting matching keys. Pending keys absent from this map
        // remain.
        for (final Object o: filteredMetadata.entrySet()) {
            final String key = String.valueOf(((Map.Entry) o).getKey());
            final String value = String.valueOf(((Map.Entry) o).getValue());

            putPendingMetadata(key, value);
        }

        // OK is returned even if sendMetadataUpdate decides not to send.
        sendMetadataUpdate(context);
        return Monitor.Status.OK;
    }


    /**
     * Send the updated metadata to the server
     *
     * @param context - the current context
     */
    public void sendMetadataUpdate(Context context) {
        boolean sendStatus = false;
        boolean differentMetadata = false;

        // A negative offset, such as -2 after clearMetadata, skips comparison and is logged as
        // unchanged.
        if (session.playbackState.sourceOffset >= 0) {
            for (Object key : pendingMetadata.keySet()) {
                // A key counts as changed if its non-empty value is missing from sentMetadata or
                // differs there. For example, sent {title: A} and pending {title: A, genre: B}
                // differ on genre. The whole pending map is then sent, not just that key.
                if (!TextUtils.isEmpty((String) pendingMetadata.get(key)) && !(sentMetadata.containsKey(key) && ((String)sentMetadata.get(key)).equals(pendingMetadata.get(key)))) {
                    differentMetadata = true;
                    break;
                }
            }
        }
        if (differentMetadata) {
            final String sessionStatusSent = session.sessionConfig.status;
            final long sourceOffsetSent = session.playbackState.sourceOffset;
            sentFlags.put(sourceOffsetSent, false);
            final int instanceIdSent = session.instanceId;
            // This is the same map object, not a copy. It is serialized to JSON below before the
            // clear, so the intent keeps the values.
            final Map pendingMetadataSent = pendingMetadata;
            final Monitor.MediaType contentTypeSent = session.playbackState.mediaType;
            final Monitor.IdentifiedType identifiedTypeSent = session.playbackState.identifiedType;
            final long requestTimeSent = session.requestTimeMs;

            // When sending is not allowed, pending values are kept, so a later call retries them.
            if (CachedEventSender.canSend()) {
                final Intent i = new Intent(context, MetadataNetworkService.class);
                i.putExtra("event_type", MetadataNetworkService.FLAG_SEND_METADATA);
                i.putExtra("event_param_1", JsonMaps.toJson(pendingMetadataSent).toString());
                i.putExtra("event_param_2", contentTypeSent);
                i.putExtra("event_param_3", identifiedTypeSent);
                i.putExtra("event_param_4", requestTimeSent);
                i.putExtra("event_param_5", sessionStatusSent);
                i.putExtra("event_param_6", sourceOffsetSent);
                i.putExtra("event_param_7", instanceIdSent);
                context.startService(i);
                sendStatus = true;
            }

            if (sendStatus) {

                // Only non-empty values are recorded as sent, matching the change check above.
                for (Object key : pendingMetadata.keySet()) {
                    if (!TextUtils.isEmpty((String) pendingMetadata.get(key))) {
                        sentMetadata.put(key, pendingMetadata.get(key));
                    }
                }

                pendingMetadata.clear();
                EventLogger.logEvent(context, session.sessionConfig, "updateServerMetadata Metadata send");
            } else {
                EventLogger.logEvent(context, session.sessionConfig, "updateServerMetadata Metadata not send");
            }
        } else {
            EventLogger.logEvent(context, session.sessionConfig, "updateServerMetadata Metadata is not changed");
        }
    }
}
