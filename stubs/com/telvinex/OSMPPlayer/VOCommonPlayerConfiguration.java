package com.telvinex.OSMPPlayer;

import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_HDCP_POLICY;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RENDER_TYPE;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;

/** Stand-in for the player SDK's configuration view of the player (the SDK is not available). */
public interface VOCommonPlayerConfiguration {
    VO_OSMP_RETURN_CODE addConfiguration(String config);

    VO_OSMP_RETURN_CODE enableAntiMirror(boolean enable);

    VO_OSMP_RETURN_CODE enableAudioEffect(boolean enable);

    VO_OSMP_RETURN_CODE enableAudioOnlyAdaptation(boolean enable);

    VO_OSMP_RETURN_CODE enableCPUAdaptation(boolean enable);

    VO_OSMP_RETURN_CODE enableDSPClock(boolean enable);

    VO_OSMP_RETURN_CODE enableDeblock(boolean enable);

    VO_OSMP_RETURN_CODE enableLowLatencyMode(boolean enable);

    VO_OSMP_RETURN_CODE enableLowLatencyVideo(boolean enable);

    VO_OSMP_RETURN_CODE enableRecording(boolean enable);

    VO_OSMP_RETURN_CODE enableSEIPostProcessVideo(boolean enable);

    VO_OSMP_RETURN_CODE enableTunneling(boolean enable);

    VO_OSMP_RETURN_CODE enableVOAdaptivePlayback(boolean enable);

    VO_OSMP_RETURN_CODE setAudioDolbyFeatures(VOOSMPAudioDolbyFeatures features);

    VO_OSMP_RETURN_CODE setAudioEffectEndpointType(VO_OSMP_AUDIO_EFFECT_ENDPOINT_TYPE type);

    VO_OSMP_RETURN_CODE setAudioPlaybackSpeed(float speed);

    VO_OSMP_RETURN_CODE setBitrateThreshold(int upper, int lower);

    VO_OSMP_RETURN_CODE setDRMAdapter(Object adapter, boolean verify);

    VO_OSMP_RETURN_CODE setDRMFilePath(String path);

    VO_OSMP_RETURN_CODE setDRMVerificationInfo(VOOSMPVerificationInfo info);

    VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String path);

    VO_OSMP_RETURN_CODE setHDCPPolicy(VO_OSMP_HDCP_POLICY policy);

    VO_OSMP_RETURN_CODE setHWDecoderMaxResolution(int maxWidth, int maxHeight);

    VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);

    VO_OSMP_RETURN_CODE setInitialBufferingTime(int time);

    VO_OSMP_RETURN_CODE setLicenseContent(byte[] content);

    VO_OSMP_RETURN_CODE setMaxBufferingTime(int time);

    VO_OSMP_RETURN_CODE setPDConnectionRetryCount(int count);

    VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time);

    VO_OSMP_RETURN_CODE setPresentationDelay(int time);

    VO_OSMP_RETURN_CODE setRenderType(VO_OSMP_RENDER_TYPE type);

    VO_OSMP_RETURN_CODE setURLQueryString(String query);
}
