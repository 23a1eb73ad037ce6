// Stand-in for play-services-cast-framework's RemoteMediaClient (not served here): the media
// channel to the stand-in cast device. It records the media it is asked to load (getMediaInfo)
// and plays it when the request asks for autoplay; callbacks run on the calling thread.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RemoteMediaClient {
    private final List<Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private MediaInfo mMediaInfo;
    private boolean mPlaying;

    public void registerCallback(Callback callback) {
        if (callback != null && !mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void unregisterCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        if (request == null || request.getMediaInfo() == null) {
            throw new IllegalArgumentException("the request must carry a MediaInfo");
        }
        for (Callback callback : mCallbacks) {
            callback.onSendingRemoteMediaRequest();
        }
        mMediaInfo = request.getMediaInfo();
        mPlaying = !Boolean.FALSE.equals(request.getAutoplay());
        for (Callback callback : mCallbacks) {
            callback.onMetadataUpdated();
            callback.onStatusUpdated();
        }
        final Status status = Status.RESULT_SUCCESS;
        return PendingResults.immediatePendingResult((MediaChannelResult) () -> status);
    }

    /** The media last loaded, or null. */
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean hasMediaSession() {
        return mMediaInfo != null;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public interface MediaChannelResult extends Result {
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }
    }
}
