package com.google.ads.interactivemedia.v3.api.player;

import java.util.List;

/** Stand-in for the IMA ad SDK (not served here; an ad service): the app's player of a stream with ads. */
public interface VideoStreamPlayer {

    interface VideoStreamPlayerCallback {
        void onUserTextReceived(String text);
    }

    void loadUrl(String url, List subtitles);

    void addCallback(VideoStreamPlayerCallback callback);

    void removeCallback(VideoStreamPlayerCallback callback);

    VideoProgressUpdate getContentProgress();

    int getVolume();

    void seek(long position);
}
