package com.telvinex.OSMPUtils;

/** Stand-in for the player SDK's MIME helpers (the SDK is not available). */
public class voMimeTypes {

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    /** The part after the slash, e.g. "avc" for video/avc. */
    public static String getDefaultCodecFromMimeType(String mimeType) {
        int slash = mimeType.indexOf('/');
        return slash < 0 ? mimeType : mimeType.substring(slash + 1);
    }
}
