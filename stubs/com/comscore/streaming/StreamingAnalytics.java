package com.comscore.streaming;

import java.util.Map;

/**
 * Stand-in for the comScore streaming-analytics SDK (not served here; a measurement service, which
 * is not reached): it keeps the playback session and its asset, and sends nothing.
 */
public class StreamingAnalytics {
    private PlaybackSession mSession;

    public void setLabels(Map<String, String> labels) {
    }

    public void createPlaybackSession(Map<String, String> labels) {
        mSession = new PlaybackSession();
    }

    public PlaybackSession getPlaybackSession() {
        return mSession;
    }

    public void notifyPlay(long position, Map<String, String> labels) {
    }

    public void notifyPause(long position, Map<String, String> labels) {
    }

    public void notifyEnd(long position, Map<String, String> labels) {
    }

    public void notifyLoad(long position, Map<String, String> labels) {
    }

    public void notifyEngage(long position, Map<String, String> labels) {
    }

    public void notifySkipAd(long position, Map<String, String> labels) {
    }

    public void notifyError(long position, Map<String, String> labels) {
    }

    public void notifyCallToAction(long position, Map<String, String> labels) {
    }

    public void notifyTransferPlayback(long position, Map<String, String> labels) {
    }

    public void notifySeekStart(long position, Map<String, String> labels) {
    }

    public void notifyBufferStart(long position, Map<String, String> labels) {
    }

    public void notifyBufferStop(long position, Map<String, String> labels) {
    }

    public void notifyCustomEvent(long position, Map<String, String> labels) {
    }

    public void notifyDRMFail(long position, Map<String, String> labels) {
    }

    public void notifyDRMApprove(long position, Map<String, String> labels) {
    }

    public void notifyDRMDeny(long position, Map<String, String> labels) {
    }

    public void notifyChangeBitrate(int value, long position, Map<String, String> labels) {
    }

    public void notifyChangeVolume(int value, long position, Map<String, String> labels) {
    }

    public void notifyChangePlaybackRate(int value, long position, Map<String, String> labels) {
    }

    public void notifyChangeWindowState(String value, long position, Map<String, String> labels) {
    }

    public void notifyChangeAudioTrack(String value, long position, Map<String, String> labels) {
    }

    public void notifyChangeVideoTrack(String value, long position, Map<String, String> labels) {
    }

    public void notifyChangeSubtitleTrack(String value, long position, Map<String, String> labels) {
    }

    public void notifyChangeCDN(String value, long position, Map<String, String> labels) {
    }
}
