// Stand-in for play-services-cast's MediaMetadata (not served here): the typed fields describing
// an item to cast. The stand-in receiver shows the title alone; images are not kept.
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class MediaMetadata {
    public static final int MEDIA_TYPE_GENERIC = 0;
    public static final int MEDIA_TYPE_MOVIE = 1;

    public static final String KEY_TITLE = "com.google.android.gms.cast.metadata.TITLE";
    public static final String KEY_SUBTITLE = "com.google.android.gms.cast.metadata.SUBTITLE";
    public static final String KEY_BROADCAST_DATE = "com.google.android.gms.cast.metadata.BROADCAST_DATE";

    private final Map<String, Object> mValues = new HashMap<>();

    public MediaMetadata() {
    }

    public MediaMetadata(int mediaType) {
    }

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        Object value = mValues.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putDate(String key, Calendar value) {
        mValues.put(key, value);
    }

    public void addImage(WebImage image) {
    }
}
