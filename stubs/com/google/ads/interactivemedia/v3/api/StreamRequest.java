package com.google.ads.interactivemedia.v3.api;

/** Stand-in for the IMA ad SDK (not served here; an ad service): a request for a stream with ads. */
public interface StreamRequest {
}
