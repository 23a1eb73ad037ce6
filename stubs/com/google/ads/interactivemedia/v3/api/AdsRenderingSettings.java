package com.google.ads.interactivemedia.v3.api;

import java.util.List;
import java.util.Set;

/** Stand-in for the IMA ad SDK (not served here; an ad service): how ads are rendered; no ad is rendered here. */
public class AdsRenderingSettings {

    public void setMimeTypes(List<String> mimeTypes) {
    }

    public void setUiElements(Set<UiElement> uiElements) {
    }
}
