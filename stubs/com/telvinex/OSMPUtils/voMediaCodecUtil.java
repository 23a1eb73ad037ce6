package com.telvinex.OSMPUtils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Stand-in for the player SDK's decoder lookup (the SDK is not available): the device's codec list. */
public class voMediaCodecUtil {

    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super(cause);
        }
    }

    /** The first decoder for the MIME type (a secure one if asked), or null. */
    public static voMediaCodecInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        try {
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase(mimeType)) {
                        MediaCodecInfo.CodecCapabilities caps = info.getCapabilitiesForType(type);
                        if (!secure || caps.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback)) {
                            return new voMediaCodecInfo(caps);
                        }
                    }
                }
            }
            return null;
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
    }

    /** Width x height of the largest AVC picture a decoder takes, 0 when there is none. */
    public static int maxH264DecodableFrameSize() {
        try {
            voMediaCodecInfo info = getDecoderInfo("video/avc", false);
            if (info == null) {
                return 0;
            }
            MediaCodecInfo.VideoCapabilities video = info.getVideoCapabilities();
            return video.getSupportedWidths().getUpper() * video.getSupportedHeights().getUpper();
        } catch (DecoderQueryException e) {
            return 0;
        }
    }
}
