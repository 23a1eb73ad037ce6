package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/** Stand-in for the IMA ad SDK (not served here; an ad service): an ad request; no ad server reads it. */
public class AdsRequest {

    public void setAdTagUrl(String url) {
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
    }
}
