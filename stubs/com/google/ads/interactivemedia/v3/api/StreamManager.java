package com.google.ads.interactivemedia.v3.api;

import java.util.List;

/** Stand-in for the IMA ad SDK (not served here; an ad service): the ads of a loaded stream request. */
public interface StreamManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void init(AdsRenderingSettings settings);

    void destroy();

    AdProgressInfo getAdProgressInfo();

    List<CuePoint> getCuePoints();
}
