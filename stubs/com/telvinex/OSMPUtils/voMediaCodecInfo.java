package com.telvinex.OSMPUtils;

import android.media.MediaCodecInfo;

/** Stand-in for the player SDK's decoder description (the SDK is not available): the checks of one device decoder. */
public class voMediaCodecInfo {
    private final MediaCodecInfo.CodecCapabilities mCapabilities;

    voMediaCodecInfo(MediaCodecInfo.CodecCapabilities capabilities) {
        mCapabilities = capabilities;
    }

    MediaCodecInfo.VideoCapabilities getVideoCapabilities() {
        return mCapabilities.getVideoCapabilities();
    }

    /** Any codec string is taken: the decoder was found for its MIME type. */
    public boolean isCodecSupported(String codec) {
        return true;
    }

    public boolean isAudioSampleRateSupportedV21(int sampleRate) {
        MediaCodecInfo.AudioCapabilities audio = mCapabilities.getAudioCapabilities();
        return audio != null && audio.isSampleRateSupported(sampleRate);
    }

    public boolean isAudioChannelCountSupportedV21(int channelCount) {
        MediaCodecInfo.AudioCapabilities audio = mCapabilities.getAudioCapabilities();
        return audio != null && audio.getMaxInputChannelCount() >= channelCount;
    }

    public boolean isVideoSizeAndRateSupportedV21(int width, int height, double frameRate) {
        MediaCodecInfo.VideoCapabilities video = mCapabilities.getVideoCapabilities();
        if (video == null) {
            return false;
        }
        return frameRate > 0 ? video.areSizeAndRateSupported(width, height, frameRate) : video.isSizeSupported(width, height);
    }
}
