package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

/** Stand-in for the IMA ad SDK (not served here; an ad service): an ad request. */
public class AdsRequest {
    private String mAdTagUrl;
    private AdDisplayContainer mContainer;
    private ContentProgressProvider mProgressProvider;

    public void setAdTagUrl(String url) {
        mAdTagUrl = url;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        mContainer = container;
    }

    public void setContentProgressProvider(ContentProgressProvider provider) {
        mProgressProvider = provider;
    }
}
