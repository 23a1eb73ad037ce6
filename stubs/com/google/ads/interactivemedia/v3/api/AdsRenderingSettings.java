package com.google.ads.interactivemedia.v3.api;

import java.util.List;
import java.util.Set;

/** Stand-in for the IMA ad SDK (not served here; an ad service): how ads are rendered. */
public class AdsRenderingSettings {
    private List<String> mMimeTypes;
    private Set<UiElement> mUiElements;

    public void setMimeTypes(List<String> mimeTypes) {
        mMimeTypes = mimeTypes;
    }

    public void setUiElements(Set<UiElement> uiElements) {
        mUiElements = uiElements;
    }
}
