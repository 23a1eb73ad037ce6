package com.google.ads.interactivemedia.v3.api;

import java.util.List;

/** Stand-in for the IMA ad SDK (not served here; an ad service): the ads of a loaded ad request. */
public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init(AdsRenderingSettings settings);

    void start();

    void pause();

    void resume();

    void skip();

    void destroy();

    List<Float> getAdCuePoints();

    Ad getCurrentAd();
}
