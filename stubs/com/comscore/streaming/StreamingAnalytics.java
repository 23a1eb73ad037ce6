package com.comscore.streaming;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the comScore streaming-analytics SDK (not served here; a measurement service, which
 * is not reached): it keeps the labels, the playback session and the last event it was told of,
 * and sends nothing.
 */
public class StreamingAnalytics {
    private final Map<String, String> mLabels = new HashMap<>();
    private PlaybackSession mSession;
    private String mLastEvent;

    public void setLabels(Map<String, String> labels) {
        if (labels != null) {
            mLabels.putAll(labels);
        }
    }

    public void createPlaybackSession(Map<String, String> labels) {
        mSession = new PlaybackSession(labels);
    }

    public PlaybackSession getPlaybackSession() {
        return mSession;
    }

    public void notifyPlay(long position, Map<String, String> labels) {
        mLastEvent = "Play";
    }

    public void notifyPause(long position, Map<String, String> labels) {
        mLastEvent = "Pause";
    }

    public void notifyEnd(long position, Map<String, String> labels) {
        mLastEvent = "End";
    }

    public void notifyLoad(long position, Map<String, String> labels) {
        mLastEvent = "Load";
    }

    public void notifyEngage(long position, Map<String, String> labels) {
        mLastEvent = "Engage";
    }

    public void notifySkipAd(long position, Map<String, String> labels) {
        mLastEvent = "SkipAd";
    }

    public void notifyError(long position, Map<String, String> labels) {
        mLastEvent = "Error";
    }

    public void notifyCallToAction(long position, Map<String, String> labels) {
        mLastEvent = "CallToAction";
    }

    public void notifyTransferPlayback(long position, Map<String, String> labels) {
        mLastEvent = "TransferPlayback";
    }

    public void notifySeekStart(long position, Map<String, String> labels) {
        mLastEvent = "SeekStart";
    }

    public void notifyBufferStart(long position, Map<String, String> labels) {
        mLastEvent = "BufferStart";
    }

    public void notifyBufferStop(long position, Map<String, String> labels) {
        mLastEvent = "BufferStop";
    }

    public void notifyCustomEvent(long position, Map<String, String> labels) {
        mLastEvent = "CustomEvent";
    }

    public void notifyDRMFail(long position, Map<String, String> labels) {
        mLastEvent = "DRMFail";
    }

    public void notifyDRMApprove(long position, Map<String, String> labels) {
        mLastEvent = "DRMApprove";
    }

    public void notifyDRMDeny(long position, Map<String, String> labels) {
        mLastEvent = "DRMDeny";
    }

    public void notifyChangeBitrate(int value, long position, Map<String, String> labels) {
        mLastEvent = "ChangeBitrate";
    }

    public void notifyChangeVolume(int value, long position, Map<String, String> labels) {
        mLastEvent = "ChangeVolume";
    }

    public void notifyChangePlaybackRate(int value, long position, Map<String, String> labels) {
        mLastEvent = "ChangePlaybackRate";
    }

    public void notifyChangeWindowState(String value, long position, Map<String, String> labels) {
        mLastEvent = "ChangeWindowState";
    }

    public void notifyChangeAudioTrack(String value, long position, Map<String, String> labels) {
        mLastEvent = "ChangeAudioTrack";
    }

    public void notifyChangeVideoTrack(String value, long position, Map<String, String> labels) {
        mLastEvent = "ChangeVideoTrack";
    }

    public void notifyChangeSubtitleTrack(String value, long position, Map<String, String> labels) {
        mLastEvent = "ChangeSubtitleTrack";
    }

    public void notifyChangeCDN(String value, long position, Map<String, String> labels) {
        mLastEvent = "ChangeCDN";
    }
}
