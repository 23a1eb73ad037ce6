// Stand-in for play-services-cast-framework's RemoteMediaClient (not served here): the media
// channel to the stand-in cast device. It records the media it is asked to load (getMediaInfo)
// and plays it when the request asks for autoplay; callbacks run on the calling thread.
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;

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

    /** Loads at once; the app reads no result of the request. */
    public void load(MediaLoadRequestData request) {
        if (request == null || request.getMediaInfo() == null) {
            throw new IllegalArgumentException("the request must carry a MediaInfo");
        }
        mMediaInfo = request.getMediaInfo();
        mPlaying = !Boolean.FALSE.equals(request.getAutoplay());
        for (Callback callback : mCallbacks) {
            callback.onStatusUpdated();
        }
    }

    /** The media last loaded, or null. */
    public MediaInfo getMediaInfo() {
        return mMediaInfo;
    }

    public boolean isPlaying() {
        return mPlaying;
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }
    }
}
