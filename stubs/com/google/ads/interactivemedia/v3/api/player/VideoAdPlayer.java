package com.google.ads.interactivemedia.v3.api.player;

/** Stand-in for the IMA ad SDK (not served here; an ad service): the app's player of linear ads. */
public interface VideoAdPlayer {

    interface VideoAdPlayerCallback {
        void onPlay();

        void onResume();

        void onPause();

        void onEnded();

        void onError();
    }

    void loadAd(String url);

    void playAd();

    void resumeAd();

    void pauseAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    VideoProgressUpdate getAdProgress();

    int getVolume();
}
