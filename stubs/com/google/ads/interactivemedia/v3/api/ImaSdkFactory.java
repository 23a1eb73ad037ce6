package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

/** Stand-in for the IMA ad SDK (not served here; an ad service): the factory of its objects. */
public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    /** A stream request; no ad server reads it. */
    private static final class Request implements StreamRequest {
    }

    /** A loader with no ad server behind it: requests load nothing. */
    private static final class Loader implements AdsLoader {
        @Override
        public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        }

        @Override
        public void addAdsLoadedListener(AdsLoadedListener listener) {
        }

        @Override
        public void requestAds(AdsRequest request) {
        }

        @Override
        public void requestStream(StreamRequest request) {
        }

        @Override
        public void contentComplete() {
        }
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings();
    }

    public AdsLoader createAdsLoader(Context context) {
        return new Loader();
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public StreamDisplayContainer createStreamDisplayContainer() {
        return new StreamDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }

    public AdsRenderingSettings createAdsRenderingSettings() {
        return new AdsRenderingSettings();
    }

    public StreamRequest createLiveStreamRequest(String assetKey, String apiKey, StreamDisplayContainer container) {
        return new Request();
    }

    public StreamRequest createVodStreamRequest(String contentSourceId, String videoId, String apiKey,
                                                StreamDisplayContainer container) {
        return new Request();
    }
}
