package com.lannebex.vdc;

import app.monitor.PlaybackMonitor;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Calls made while a login is being attempted, kept in arrival order until
 * MonitorAgent.startMonitoringServices replays them.
 */
public class RequestQueue {
    public static final RequestQueue instance = new RequestQueue();

    public final Queue<Request> requests = new ConcurrentLinkedQueue<>();

    public static RequestQueue getInstance() {
        return instance;
    }

    public void enqueue(Request request) {
        requests.add(request);
    }

    public static class Request {
        /** 0 profile set, 1 profile get, 2 metadata, 3 debug log */
        public final int type;

        public Request(int type) {
            this.type = type;
        }
    }

    public static class ProfileSetRequest extends Request {
        public final Profile profile;
        public final String name, value;
        public final Monitor.ProfileSetType setType;
        public final Monitor.ProfileDataType dataType;
        public final Monitor.ProfilePrivacyType privacyType;

        public ProfileSetRequest(Profile profile, String name, String value, Monitor.ProfileSetType setType,
                                 Monitor.ProfileDataType dataType, Monitor.ProfilePrivacyType privacyType) {
            super(0);
            this.profile = profile;
            this.name = name;
            this.value = value;
            this.setType = setType;
            this.dataType = dataType;
            this.privacyType = privacyType;
        }
    }

    public static class ProfileGetRequest extends Request {
        public final Profile profile;
        public final String profileName;
        public final Monitor.OnProfileGetListener listener;

        public ProfileGetRequest(Profile profile, String profileName, Monitor.OnProfileGetListener listener) {
            super(1);
            this.profile = profile;
            this.profileName = profileName;
            this.listener = listener;
        }
    }

    public static class MetadataRequest extends Request {
        public final PlaybackMonitor target;
        public final Map metadata;
        public final Monitor.MediaType mediaType;

        public MetadataRequest(PlaybackMonitor target, Map metadata, Monitor.MediaType mediaType) {
            super(2);
            this.target = target;
            this.metadata = metadata;
            this.mediaType = mediaType;
        }
    }

    public static class DebugRequest extends Request {
        public final String tag, message;
        public final long currentTime = System.currentTimeMillis();

        public DebugRequest(String tag, String message) {
            super(3);
            this.tag = tag;
            this.message = message;
        }
    }
}
