package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): an ad error event. */
public interface AdErrorEvent {

    interface AdErrorListener {
        void onAdError(AdErrorEvent event);
    }

    AdError getError();
}
