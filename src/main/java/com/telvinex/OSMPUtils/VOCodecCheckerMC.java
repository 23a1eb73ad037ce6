/*
 * Answers whether the device's decoders can play a given audio or video format. supportCodecA and
 * supportCodecV parse a Parcel into a format object, log it and pass it to a private
 * supportsFormat overload. That overload looks up decoder info for the MIME type, then checks
 * sample rate and channel count for audio, or codec, size and frame rate for video. A missing
 * format is replaced by a default one built from the MIME type, and a MIME type of the wrong kind
 * or without a decoder gives false.
 */
package com.telvinex.OSMPUtils;

import android.os.Build;
import android.os.Parcel;

import app.util.Utils;

import com.telvinex.AppPlayerCommonFeatures.voLog;

public class VOCodecCheckerMC {
    public static final String TAG = "@@@VOCodecCheckerMC";

    /**
     * Construction only logs, and only when logging is enabled; the class holds no instance state,
     * so one checker can serve any number of checks.
     */
    public VOCodecCheckerMC() {
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "Construct!");
        }
    }

    /**
     * Below API 21 no audio parameter is checked, so any audio type that has a decoder is reported
     * supported.
     */
    private boolean supportsFormat(String mimeType, VOAFormat a_f) throws voMediaCodecUtil.DecoderQueryException {
        if (!voMimeTypes.isAudio(mimeType)) {
            return false;
        }

        if (mimeType.equals("audio/x-unknown")) {
            // Unknown audio types are reported as supported.
            return true;
        }

        // Plain AAC is looked up under the LATM MIME type.
        if (mimeType.equals("audio/mp4a")) {
            // The rewritten type is also the one used for the default format and for the log line
            // below.
            mimeType = "audio/mp4a-latm";
        }

        voMediaCodecInfo decoderInfo = voMediaCodecUtil.getDecoderInfo(mimeType, false);
        if (decoderInfo == null) {
            voLog.i(TAG, "could not find valid codec info, return false.");
            return false;
        }

        if (a_f == null) {
            voLog.i(TAG, "new a format by mimeType to check codec.");
            // A default format has sample rate and channel count 0, which makes the checks below
            // skip both, so only the decoder lookup decides.
            a_f = new VOAFormat(voMimeTypes.getDefaultCodecFromMimeType(mimeType), 0, 0);
        }

        boolean result = true;

        if (a_f != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The two checks are exclusive branches: a failed rate decides the result at once,
                // and only a passing or zero rate leads on to the channel check.
                if (a_f.sampleRate != 0
                        && decoderInfo.isAudioSampleRateSupportedV21(a_f.sampleRate) == false) {
                    result = false;
                } else if (a_f.channelCount != 0) {
                    if (decoderInfo.isAudioChannelCountSupportedV21(a_f.channelCount) == false) {
                        result = false;
                    }
                }
            }

            voLog.i(TAG, Utils.newBuilderWithStrings("check ", mimeType, " with ").append(a_f.codec).append(" ").append(a_f.sampleRate).append(" ").append(a_f.channelCount).append(", get result ").append(result).toString());
            return result;
        }

        return false;
    }

    /**
     * Unlike the audio check, the codec string itself is tested on every API level before any size
     * check.
     */
    private boolean supportsFormat(String mimeType, VOVFormat v_f) throws voMediaCodecUtil.DecoderQueryException {
        if (!voMimeTypes.isVideo(mimeType)) {
            // Not a video mimeType.
            return false;
        }

        if (mimeType.equals("video/x-unknown")) {
            // Unknown video types are reported as supported.
            return true;
        }

        voMediaCodecInfo decoderInfo = voMediaCodecUtil.getDecoderInfo(mimeType, false);
        if (decoderInfo == null) {
            // Codec not available.
            voLog.i(TAG, "could not find valid codec info, return false.");
            return false;
        }

        if (v_f == null) {
            voLog.i(TAG, "new a format by mimeType to check codec.");
            v_f = new VOVFormat(voMimeTypes.getDefaultCodecFromMimeType(mimeType), 0, 0, 0.0);
        }

        boolean supported = true;

        if (v_f != null) {
            supported = decoderInfo.isCodecSupported(v_f.codec);
            if (supported) {
                // A width or height of 0, as in a default format, skips the size check and keeps
                // the codec result.
                if (v_f.width > 0 && v_f.height > 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // On API 21 and above, width, height and frame rate are checked together.
                        supported = decoderInfo.isVideoSizeAndRateSupportedV21(v_f.width, v_f.height, v_f.frameRate);
                    } else {
                        // Before API 21 only the total frame size is checked.
                        supported = v_f.width * v_f.height <= voMediaCodecUtil.maxH264DecodableFrameSize();
                        // The pixel product is compared with the H.264 limit whatever the codec,
                        // e.g. 1920x1080 gives 2,073,600 pixels; a failure is logged at debug
                        // level with the size and device details.
                        if (!supported) {
                            voLog.d(TAG, Utils.appendIntString(Utils.newBuilderWithString("FalseCheck [legacyFrameSize, ").append(v_f.width).append("x").append(v_f.height).append("] [").append(Build.DEVICE).append(", ").append(Build.MODEL).append(", ").append(Build.MANUFACTURER).append(", "), Build.VERSION.SDK_INT, "]"));
                        }
                    }
                }
            }

            voLog.i(TAG, Utils.newBuilderWithStrings("check ", mimeType, " with ").append(v_f.codec).append(", get result ").append(supported).toString());
            return supported;
        }

        return false;
    }

    /**
     * val must be a Parcel or the cast throws ClassCastException; a null result from parse reaches
     * supportsFormat, which then builds a default format.
     */
    public boolean supportCodecA(String mimeType, Object val) throws voMediaCodecUtil.DecoderQueryException {
        VOAFormat s_af;

        voLog.i(TAG, Utils.concatPair("supportCodecA!", mimeType));
        s_af = VOAFormat.parse((Parcel) val);
        if (s_af != null) {
            voLog.i(TAG, Utils.newBuilderWithString("VOAFormat:").append(s_af.codec).append(s_af.channelCount).toString());
        }

        return supportsFormat(mimeType, s_af);
    }

    public boolean supportCodecV(String mimeType, Object val) throws voMediaCodecUtil.DecoderQueryException {
        VOVFormat s_vf;

        voLog.i(TAG, Utils.concatPair("supportCodecV!", mimeType));
        // As with audio, a null parse result is only logged around and handed on to
        // supportsFormat.
        s_vf = VOVFormat.parse((Parcel) val);
        if (s_vf != null) {
            voLog.i(TAG, Utils.newBuilderWithString("VOVFormat:").append(s_vf.codec).append(s_vf.frameRate).toString());
        }

        return supportsFormat(mimeType, s_vf);
    }
}
